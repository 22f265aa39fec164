/*
 * Runs the market app end to end inside Robolectric as a manual run rather than a check. It starts
 * a MarketServer over a catalog folder and points the app at it. It then grants the permission,
 * types a key sequence and waits for the first cell to take focus. It prints the title's
 * visibility and each cell's name, status and focus, then saves a screenshot under target. The
 * folder and the keys come from the catalog and keys system properties.
 */
package com.drarelin.market;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.MarketServer;

/**
 * The start: plays the TV box and its remote around MainActivity, with the market server
 * stand-in over a catalog folder. Run it with `mvn -q test -Dtest=MarketLauncher`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class MarketLauncher {

    @Test
    public void start() throws Exception {
        // The catalog folder can be chosen with -Dcatalog.
        MarketServer server = new MarketServer(0, new File(System.getProperty("catalog", "stubs/catalog")));
        System.setProperty("market.server", server.url());
        // All three market.dns properties are set to the loopback address.
        for (int i = 1; i <= 3; i++) {
            System.setProperty("market.dns." + i, "127.0.0.1");
        }
        // A TV box has no touch screen: its windows are never in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The user taps Allow on the permission request.
        String[] perms = {Manifest.permission.READ_PHONE_STATE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        // 0 is PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(10086, perms, new int[]{0});

        for (char digit : System.getProperty("keys", "1818").toCharArray()) {
            // KEYCODE_0 to KEYCODE_9 are consecutive, so for example '8' maps to KEYCODE_0 + 8,
            // which is KEYCODE_8.
            int key = KeyEvent.KEYCODE_0 + digit - '0';
            activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // Bounded to 250 rounds of 20 ms, about five seconds. Retry delays here run on real
        // schedulers, and on timeout the run just prints whatever is shown.
        for (int i = 0; i < 250 && (grid.getChildCount() == 0 || !grid.getChildAt(0).hasFocus()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        TextView title = activity.findViewById(R.id.title_txt);
        System.out.println("title shown: " + (title.getVisibility() == View.VISIBLE));
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            System.out.println("cell " + i + ": " + ((TextView) cell.findViewById(R.id.name_txt)).getText()
                    + " - " + ((TextView) cell.findViewById(R.id.status_txt)).getText()
                    + (cell.hasFocus() ? " (focused)" : ""));
        }
        View screen = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes draw() produce real pixels, sized to the 960 by 540 dp
        // landscape screen set in @Config.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory.
        File png = new File("target/market-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + png.getPath());
        server.stop();
    }
}
