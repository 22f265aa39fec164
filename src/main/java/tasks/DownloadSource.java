/*
 * Downloads one item's APK into the app's files folder on the subscribing thread and reports its
 * state as new MarketItem copies. The states go 2, then 3 for each new whole percentage, then 4
 * with the file path, and then completion. The loop stops once the subscriber disposes, and then
 * no state 4 or completion is sent. An exception thrown from subscribe reaches the observer as an
 * error through Observable.create.
 */
package tasks;

import android.content.Context;

import com.drarelin.market.datas.MarketItem;
import com.drarelin.market.utils.OKHttpUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/**
 * Downloads an item's APK into the files folder, emitting the item's state as it goes: 2 before
 * the first byte, 3 with each new percentage, then 4 with the file.
 */
public final class DownloadSource implements ObservableOnSubscribe<MarketItem> {
    private final MarketItem item;
    private final Context context;

    public DownloadSource(TaskManager taskManager, MarketItem item, Context context) {
        this.item = item;
        this.context = context;
    }

    @Override
    public void subscribe(ObservableEmitter<MarketItem> emitter) throws Exception {
        emit(emitter, 2, 0, null);
        // This call blocks, so the stream must run off the main thread, for example with
        // runOn(Runners.io).
        ResponseBody body = OKHttpUtils.getIns().getUrlBoby(item.url);
        if (body == null) {
            throw new IOException("no body for " + item.url);
        }
        // The file name comes from the package name, so downloading the same package again writes
        // over the same file.
        File file = new File(context.getFilesDir(), item.packageName + ".apk");
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            long total = body.contentLength();
            long done = 0;
            // Starting at -1 makes the first chunk always emit a state 3, even at 0%.
            int percent = -1;
            byte[] buffer = new byte[8192];
            // Disposal is checked before each read, so cancelling stops the copy after at most one
            // more 8 KB chunk.
            for (int n; !emitter.isDisposed() && (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                // For example, with a total of 20000 and reads of 8192 bytes this gives 40, 81 and
                // then 100; done * 100 is computed as a long, so large files do not overflow; an
                // unknown length gives 0 every time, so only one state 3 is sent.
                int now = total > 0 ? (int) (done * 100 / total) : 0;
                if (now != percent) {
                    percent = now;
                    emit(emitter, 3, now, null);
                }
            }
        } finally {
            // try-with-resources closes both streams first; the body is then closed on every path,
            // including failed reads.
            body.close();
        }
        if (!emitter.isDisposed()) {
            emit(emitter, 4, 100, file.getPath());
            emitter.onComplete();
        }
    }

    /** Emits a copy, so the main thread sees each state as it was. */
    private void emit(ObservableEmitter<MarketItem> emitter, int status, int progress, String filePath) {
        MarketItem state = new MarketItem();
        state.packageName = item.packageName;
        state.setStatus(status);
        state.progress = progress;
        state.filePath = filePath;
        emitter.onNext(state);
    }
}
