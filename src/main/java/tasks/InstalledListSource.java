/*
 * Collects the package name, version code and label of every installed package into a JSON array.
 * It sends the array to the /installed path of the market.server system property, or of a built-in
 * default when that property is unset. It then emits the reply once and completes. The work blocks
 * and should be subscribed off the main thread.
 */
package tasks;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.drarelin.market.utils.OKHttpUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reports this box's installed packages to the market server and emits its reply.
 */
public final class InstalledListSource implements ObservableOnSubscribe<String> {
    private final Context context;

    public InstalledListSource(Context context) {
        this.context = context;
    }

    @Override
    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
        PackageManager pm = context.getPackageManager();
        JSONArray array = new JSONArray();
        // Flag 0 asks for the basic package information only, which is enough for the three fields
        // read here.
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            JSONObject json = new JSONObject();
            json.put("packageName", info.packageName);
            json.put("version", info.versionCode);
            json.put("name", info.applicationInfo.loadLabel(pm).toString());
            array.put(json);
        }
        String url = System.getProperty("market.server", "http://127.0.0.1:8080") + "/installed";
        String reply = OKHttpUtils.getIns().getJsonUrlStr(url, array.toString());
        // A null reply is turned into an IOException, so the observer gets onError and not an
        // empty value.
        if (reply == null) {
            throw new IOException("no answer from " + url);
        }
        emitter.onNext(reply);
        emitter.onComplete();
    }
}
