package com.drarelin.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.MarketServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MarketServer server;

    @Before
    public void setUp() throws Exception {
        server = new MarketServer(0, new File("stubs/catalog"));
        System.setProperty("market.server", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void codeRevealsGrid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int key : new int[]{KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_8}) {
            activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        TextView title = activity.findViewById(R.id.title_txt);
        assertEquals(View.VISIBLE, title.getVisibility());
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        waitFor(() -> grid.getChildCount() == 3);
        TextView status = grid.getChildAt(0).findViewById(R.id.status_txt);
        assertEquals("Download", status.getText().toString());
        waitFor(() -> grid.getChildAt(0).hasFocus());
    }
}
