/*
 * Fetches the market's catalog once per subscription, emits it as a single list and completes. The
 * server base comes from the market.server system property, with a local default, and "/list" is
 * appended. Any exception thrown here, including a missing reply or malformed JSON, ends the
 * stream with onError instead of an emission.
 */
package tasks;

import android.content.Context;

import com.drarelin.market.datas.MarketItem;
import com.drarelin.market.utils.OKHttpUtils;
import com.drarelin.market.utils.Utils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The market server's list, each item marked installed (1) when this box has its version or a
 * newer one, else 0.
 */
public final class OnlineListSource implements ObservableOnSubscribe<ArrayList<MarketItem>> {
    private final Context context;

    public OnlineListSource(Context context) {
        this.context = context;
    }

    @Override
    public void subscribe(ObservableEmitter<ArrayList<MarketItem>> emitter) throws Exception {
        String url = System.getProperty("market.server", "http://127.0.0.1:8080") + "/list";
        String body = OKHttpUtils.getIns().getUrlStr(url);
        // The HTTP helper answers null when the server cannot be reached, so that case becomes an
        // error rather than a parse of null.
        if (body == null) {
            throw new IOException("no answer from " + url);
        }
        JSONArray array = new JSONArray(body);
        ArrayList<MarketItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            MarketItem item = new MarketItem();
            item.name = json.optString("name");
            item.packageName = json.optString("packageName");
            item.url = json.optString("url");
            item.icon = json.optString("icon");
            item.version = json.optInt("version");
            // getVerCode gives -1 for an absent package. For example, catalog Old at version 5
            // with 5 installed gives 5 >= 5, so status 1. Big at version 2, not installed, gives
            // -1 >= 2, so status 0.
            item.setStatus(Utils.getVerCode(context, item.packageName) >= item.version ? 1 : 0);
            items.add(item);
        }
        emitter.onNext(items);
        emitter.onComplete();
    }
}
