/*
 * Covers Utils' version lookups, its archive check and install guard, and MarketItem's parceling,
 * equality and status rules. It also covers BaseActivity's display scaling, its decor view flags
 * and its end-of-life callbacks. All of this runs under Robolectric.
 */
package com.drarelin.market.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Parcel;
import android.util.DisplayMetrics;

import com.drarelin.market.base.BaseActivity;
import com.drarelin.market.datas.MarketItem;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Utils, MarketItem and BaseActivity. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * The same authority carried by the install intent in MainActivityTest.
     */
    private static final String AUTHORITY = "com.drarelin.market.fileProvider";
    /** The app's own resource package, an archive with this manifest (versionCode 1). */
    private static final String ARCHIVE = "target/resources.ap_";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void versionsOfPackagesAndArchives() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.tv";
        info.versionCode = 7;
        shadowOf(app.getPackageManager()).installPackage(info);
        assertEquals(7, Utils.getVerCode(app, "com.example.tv"));
        // -1 for a missing package, which OnlineListSource compares against catalog versions.
        assertEquals(-1, Utils.getVerCode(app, "com.example.none"));
        // The build's resource package reads as version 1 and passes checkApkFOK.
        assertEquals(1, Utils.getVerCodeFile(app, ARCHIVE));
        assertTrue(Utils.checkApkFOK(app, ARCHIVE));
        // A file that is not an archive gives -1 and fails checkApkFOK.
        assertEquals(-1, Utils.getVerCodeFile(app, "pom.xml"));
        assertFalse(Utils.checkApkFOK(app, "pom.xml"));
    }

    @Test
    public void installNeedsAFile() {
        // A null path and a file that does not exist both start no activity.
        Utils.installApkFile(app, AUTHORITY, (String) null);
        Utils.installApkFile(app, AUTHORITY, new File(app.getFilesDir(), "none.apk"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void marketItemParcelsAndComparesByPackage() {
        MarketItem item = new MarketItem();
        item.name = "Notes";
        item.packageName = "com.example.notes";
        item.url = "http://127.0.0.1/notes.apk";
        item.icon = "notes.png";
        item.filePath = "/files/notes.apk";
        item.version = 3;
        item.progress = 40;
        item.setStatus(3);
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        MarketItem copy = MarketItem.CREATOR.createFromParcel(parcel);
        // filePath does not survive the parcel: the copy prints 'null' where the original prints
        // the path, and every other field matches.
        assertEquals(item.toString().replace("'/files/notes.apk'", "'null'"), copy.toString());

        MarketItem other = new MarketItem();
        other.packageName = "com.example.notes";
        // Equality goes by package only, so an item with just the same package equals the full
        // one.
        assertEquals(item, other);
        // Two items without a package are not equal.
        assertNotEquals(new MarketItem(), new MarketItem());
        copy.setStatus(6);
        // 6 and -1 are ignored, so the status set before parceling, 3, stays.
        copy.setStatus(-1);
        assertEquals(3, copy.status);
    }

    /**
     * Counts how often BaseActivity calls its stop and destroy hooks.
     */
    public static class CountingActivity extends BaseActivity {
        int stopped;
        int destroyed;

        @Override
        public void onStopped() {
            stopped++;
        }

        @Override
        public void onDestroyed() {
            destroyed++;
        }
    }

    @Test
    public void baseActivityScalesPointsAndRunsEndsOnce() {
        ActivityController<CountingActivity> controller = Robolectric.buildActivity(CountingActivity.class).setup();
        CountingActivity activity = controller.get();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // xdpi is set so the screen's height counts as 72 points per 1080 pixels; for example, 540
        // pixels high gives 36.
        assertEquals(metrics.heightPixels * 72f / 1080, metrics.xdpi, 0.001f);
        assertEquals(4102, activity.getWindow().getDecorView().getSystemUiVisibility());
        controller.pause().stop().destroy();
        // Called again after the controller has already stopped and destroyed the activity.
        activity.onStop();
        activity.onDestroy();
        // Each hook ran once despite the repeated calls.
        assertEquals(1, activity.stopped);
        assertEquals(1, activity.destroyed);
    }
}
