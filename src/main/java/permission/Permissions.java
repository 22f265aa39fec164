/*
 * Checks whether permissions are held and sends a request's results to its host. dispatchResult
 * splits the results, tells a Callbacks host about each non-empty group, and then, only if nothing
 * was denied, calls the host's public no-argument methods marked with the same request code.
 * RequestHelper also calls it with all-denied results when a rationale is turned down.
 */
package permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class Permissions {

    public interface Callbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    /**
     * Stops at the first permission that is missing; with no permissions given it returns true.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reports the granted and the denied permissions to a host that is a Callbacks, then, when
     * all are granted, runs the host's methods annotated with this request code.
     */
    public static void dispatchResult(int requestCode, String[] perms, int[] results, Object host) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // perms and results are paired by index, so results must be at least as long as perms.
        for (int i = 0; i < perms.length; i++) {
            (results[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(perms[i]);
        }
        if (host instanceof Callbacks) {
            if (!granted.isEmpty()) {
                ((Callbacks) host).onPermissionsGranted(requestCode, granted);
            }
            if (!denied.isEmpty()) {
                ((Callbacks) host).onPermissionsDenied(requestCode, denied);
            }
        }
        // For example, results of granted and denied for two permissions call both callbacks but
        // no annotated method; an empty perms array calls nothing.
        if (!granted.isEmpty() && denied.isEmpty()) {
            // getMethods() covers only public methods, inherited ones included, so a private
            // annotated method is never found.
            for (Method method : host.getClass().getMethods()) {
                OnPermissionGranted mark = method.getAnnotation(OnPermissionGranted.class);
                if (mark != null && mark.value() == requestCode && method.getParameterTypes().length == 0) {
                    try {
                        method.invoke(host);
                    } catch (ReflectiveOperationException e) {
                        // An exception thrown inside the annotated method also arrives here,
                        // wrapped in InvocationTargetException, and is rethrown unchecked.
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
