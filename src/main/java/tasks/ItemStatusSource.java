/*
 * Turns the platform's package broadcasts into an RxJava stream of MarketItem updates. Each
 * subscription registers its own receiver for added, replaced and removed packages. It unregisters
 * that receiver when the subscription is disposed, so the receiver lives exactly as long as its
 * subscriber.
 */
package tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.drarelin.market.datas.MarketItem;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Emits an item for each package added, replaced (status 1) or removed (status 0).
 */
public final class ItemStatusSource implements ObservableOnSubscribe<MarketItem> {
    private final Context context;

    public ItemStatusSource(TaskManager taskManager, Context context) {
        this.context = context;
    }

    @Override
    public void subscribe(ObservableEmitter<MarketItem> emitter) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                MarketItem item = new MarketItem();
                // "package:com.example.big" yields "com.example.big"; only the package name and
                // the status are filled in.
                item.packageName = intent.getData().getSchemeSpecificPart();
                // A replaced package counts as present, like an added one.
                item.setStatus(Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()) ? 0 : 1);
                emitter.onNext(item);
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so without this scheme the filter would match
        // none of them.
        filter.addDataScheme("package");
        context.registerReceiver(receiver, filter);
        emitter.setCancellable(() -> context.unregisterReceiver(receiver));
    }
}
