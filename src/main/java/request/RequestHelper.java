/*
 * Asks an Activity for runtime permissions and can first show a rationale dialog. The positive
 * button sends the system request; the negative button sends an all-denied result straight to
 * Permissions.dispatchResult, so the host hears about the refusal without a system request.
 */
package request;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.Arrays;

import permission.Permissions;

public final class RequestHelper {
    public final Activity host;

    private RequestHelper(Activity host) {
        this.host = host;
    }

    public static RequestHelper create(Activity activity) {
        return new RequestHelper(activity);
    }

    public Context getContext() {
        return host;
    }

    public boolean shouldShowRationale(String perm) {
        return ActivityCompat.shouldShowRequestPermissionRationale(host, perm);
    }

    /**
     * Explains the request; the positive button asks the system, the negative one reports the
     * permissions denied. A theme of -1 takes the default dialog theme.
     */
    public void showRationale(String rationale, String positive, String negative, int theme, int requestCode, String[] perms) {
        // The dialog cannot be cancelled, so it is closed only through one of its two buttons and
        // every rationale ends in a request or a denial.
        new AlertDialog.Builder(host, theme == -1 ? 0 : theme)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(positive, (dialog, which) -> requestPermissions(requestCode, perms))
                .setNegativeButton(negative, (dialog, which) -> {
                    int[] results = new int[perms.length];
                    // Every permission is marked denied, so dispatchResult reports them all
                    // through onPermissionsDenied and runs no annotated method.
                    Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                    Permissions.dispatchResult(requestCode, perms, results, host);
                })
                .show();
    }

    public void requestPermissions(int requestCode, String[] perms) {
        ActivityCompat.requestPermissions(host, perms, requestCode);
    }
}
