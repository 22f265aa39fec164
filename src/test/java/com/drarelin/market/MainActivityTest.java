/*
 * Drives MainActivity under Robolectric against a MarketServer that serves a two-app catalog from
 * a temporary folder: Big, not installed, and Old, installed at the catalog's version. Each test
 * opens the activity and optionally grants the phone-state permission. It then types the four-key
 * code that shows the market and waits on the grid, the server's recorded installed report or
 * TaskManager's shared tasks. Loads finish asynchronously, so every wait sleeps and also moves the
 * test clock and the main looper.
 */
package com.drarelin.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarelin.market.datas.MarketItem;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import observer.CallbackObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.MarketServer;
import tasks.TaskManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The only permission the activity asks for; tests grant or deny it through this array.
     */
    private static final String[] PERMS = {Manifest.permission.READ_PHONE_STATE};
    /**
     * Typing 1, 8, 1, 9 instead leaves the market hidden, as secretCodeRevealsTheMarket shows.
     */
    private static final int[] CODE = {KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_8};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /** Runs RetryWithDelay's delays, so retries need no real waiting. */
    private final TestScheduler clock = new TestScheduler();
    private Application app;
    private MarketServer server;

    @Before
    public void setUp() throws Exception {
        File catalog = folder.getRoot();
        // Big has version 2 and an apk; Old has version 5 and no apk file.
        Files.write(new File(catalog, "list.json").toPath(), ("[{\"name\":\"Big\",\"packageName\":\"com.example.big\",\"url\":\"big.apk\",\"version\":2},"
                + "{\"name\":\"Old\",\"packageName\":\"com.example.old\",\"url\":\"old.apk\",\"version\":5}]").getBytes(StandardCharsets.UTF_8));
        // The download test expects the saved file to be exactly this long and expects more than
        // four state changes while it arrives.
        Files.write(new File(catalog, "big.apk").toPath(), new byte[100_000]);
        // Passes 0 as the port and reads the real address back from url();
        // failingListIsRetriedThenCleared parses the port from it to restart on the same one.
        server = new MarketServer(0, catalog);
        // OnlineListSource reads this property, so the activity's list load reaches this server.
        System.setProperty("market.server", server.url());
        // Every lookup of the computation scheduler now returns clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        // Downloads left by an earlier test would otherwise stay in the singleton map, and
        // clickDownloadsThenInstalls asserts which keys exist.
        TaskManager.getInstance().downloadTasks.clear();
        // The last test's application, where its status stream registered, is gone.
        TaskManager.getInstance().updateTask = null;
        app = RuntimeEnvironment.getApplication();
        PackageInfo old = new PackageInfo();
        old.packageName = "com.example.old";
        old.versionCode = 5;
        // Old is installed at the catalog's version 5, so its cell reads Installed, while absent
        // Big reads Download.
        shadowOf(app.getPackageManager()).installPackage(old);
    }

    @After
    public void tearDown() {
        server.stop();
        // Removes the scheduler hook so later tests get real schedulers.
        RxJavaPlugins.reset();
    }

    private ActivityController<MainActivity> open(boolean granted) {
        if (granted) {
            // Granted before setup, so the activity already holds the permission when it is
            // created.
            shadowOf(app).grantPermissions(PERMS);
        }
        // setup() runs create, start and resume, leaving the activity visible.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static void type(MainActivity activity, int... keys) {
        for (int key : keys) {
            // Only key-down events are sent; the activity acts on onKeyDown directly.
            activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
    }

    /** Waits, bounded, for the condition, delivering to the main thread and moving the clock. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms, about ten seconds of real time. Each round moves the clock
        // one second so retry delays elapse, and runs posted main-thread work so results reach the
        // views.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A timeout fails here rather than letting the test go on.
        assertTrue(condition.getAsBoolean());
    }

    private RecyclerView grid(MainActivity activity) throws InterruptedException {
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // Two cells, one per catalog entry.
        waitFor(() -> grid.getChildCount() == 2);
        return grid;
    }

    private static String status(RecyclerView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.status_txt)).getText().toString();
    }

    @Test
    public void permissionDeniedAsksAgainAndGrantedStartsLoads() throws Exception {
        MainActivity activity = open(false).get();
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // 10086 is the request code the activity uses; the results below are sent back under it.
        assertEquals(10086, first.requestCode);
        // With no rationale to show, the denial is permanent: asking again would be denied at once.
        activity.onRequestPermissionsResult(10086, PERMS, new int[]{PackageManager.PERMISSION_DENIED});
        // The same request object means the activity asked nothing new.
        assertSame(first, shadowOf(activity).getLastRequestedPermission());

        // With a rationale to show, a denial opens a dialog instead.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERMS[0], true);
        activity.onRequestPermissionsResult(10086, PERMS, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rationale.isShowing());
        ShadowActivity.PermissionsRequest beforeOk = shadowOf(activity).getLastRequestedPermission();
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK on the dialog makes a new request.
        assertNotSame(beforeOk, shadowOf(activity).getLastRequestedPermission());
        // Nothing has been reported to /installed yet, since the loads wait for the permission.
        assertNull(server.installed());

        shadowOf(app).grantPermissions(PERMS);
        activity.onRequestPermissionsResult(10086, PERMS, new int[]{PackageManager.PERMISSION_GRANTED});
        // Granting starts the installed-apps load, which posts a JSON list that includes Old's
        // package name.
        waitFor(() -> server.installed() != null);
        assertTrue(server.installed().contains("\"packageName\":\"com.example.old\""));
    }

    @Test
    public void secretCodeRevealsTheMarket() throws Exception {
        MainActivity activity = open(true).get();
        TextView title = activity.findViewById(R.id.title_txt);
        type(activity, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_9);
        assertEquals(View.INVISIBLE, title.getVisibility());
        type(activity, KeyEvent.KEYCODE_BACK);
        // BACK clears the typed keys.
        assertEquals(0, MainActivity.getKeyBuilder(activity).length());

        type(activity, KeyEvent.KEYCODE_1);
        // Typed keys expire 3000 ms after a key: at 2999 ms "1" is still held, and one more
        // millisecond clears it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertEquals("1", MainActivity.getKeyBuilder(activity).toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(0, MainActivity.getKeyBuilder(activity).length());

        type(activity, CODE);
        assertEquals(View.VISIBLE, title.getVisibility());
        // Revealing the market also turns the title's parent background white.
        assertEquals(Color.WHITE, ((ColorDrawable) ((View) title.getParent()).getBackground()).getColor());
        grid(activity);
    }

    @Test
    public void onlineListShowsStatusesAndFocusesFirstCell() throws Exception {
        MainActivity activity = open(true).get();
        type(activity, CODE);
        RecyclerView grid = grid(activity);
        // Big (-1 < 2) shows Download and Old (5 >= 5) shows Installed.
        assertEquals("Download", status(grid, 0));
        assertEquals("Installed", status(grid, 1));
        // Focus lands on the first cell some time after the cells appear, hence the wait.
        waitFor(() -> grid.getChildAt(0).hasFocus());
    }

    @Test
    public void failingListIsRetriedThenCleared() throws Exception {
        String url = server.url();
        // With the server down before the activity opens, the first list fetch fails.
        server.stop();
        MainActivity activity = open(true).get();
        type(activity, CODE);
        // Retries that fire during these three seconds fail as well.
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        // The server returns on the same port, and grid() waits for a later retry to fill the
        // cells.
        server = new MarketServer(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)), folder.getRoot());
        grid(activity);

        // A second activity with the server gone keeps failing until the retries stop.
        server.stop();
        MainActivity second = open(true).get();
        type(second, CODE);
        CallbackObserver load = TaskManager.getInstance().listTask;
        // The list task ends disposed once retries give up, and the adapter is left empty.
        waitFor(load::isDisposed);
        assertEquals(0, MainActivity.getAdapter(second).getCount());
    }

    @Test
    public void stopCancelsListLoad() {
        server.stop();
        ActivityController<MainActivity> controller = open(true);
        type(controller.get(), CODE);
        // Captured right after the code is typed, while the fetch to the stopped server is still
        // pending.
        CallbackObserver load = TaskManager.getInstance().listTask;
        assertFalse(load.isDisposed());
        // Stopping the activity disposes the pending load and clears the shared field.
        controller.pause().stop();
        assertTrue(load.isDisposed());
        assertNull(TaskManager.getInstance().listTask);
    }

    @Test
    public void clickDownloadsThenInstalls() throws Exception {
        MainActivity activity = open(true).get();
        type(activity, CODE);
        RecyclerView grid = grid(activity);
        List<Integer> states = new ArrayList<>();
        grid.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count) {
                MarketItem item = MainActivity.getAdapter(activity).items.get(start);
                // Encodes each change as status times 1000 plus progress; for example, 3040 is
                // status 3 with progress 40.
                states.add(item.status * 1000 + item.progress);
            }
        });
        grid.getChildAt(0).performClick();
        CallbackObserver download = TaskManager.getInstance().downloadTasks.get("com.example.big");
        // A second click on a downloading cell keeps the same task, and clicking installed Old
        // starts none.
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        assertSame(download, TaskManager.getInstance().downloadTasks.get("com.example.big"));
        assertFalse(TaskManager.getInstance().downloadTasks.containsKey("com.example.old"));

        waitFor(() -> status(grid, 0).equals("Downloaded"));
        // The first change is 2000, status 2 with progress 0.
        assertEquals(2000, (int) states.get(0));
        // The last change is 4100, status 4 with progress 100, when the cell reads Downloaded.
        assertEquals(4100, (int) states.get(states.size() - 1));
        // Every change in between is status 3, and the values strictly rise, so progress grows on
        // each update.
        for (int i = 1; i < states.size() - 1; i++) {
            assertEquals(3, states.get(i) / 1000);
            assertTrue(states.get(i) > states.get(i - 1));
        }
        assertTrue(states.size() > 4);
        // The finished download starts an install view of the apk through the file provider's
        // authority.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.drarelin.market.fileProvider", install.getData().getAuthority());
        // Saved in the files directory as the package name plus ".apk", all 100000 bytes.
        assertEquals(100_000, new File(app.getFilesDir(), "com.example.big.apk").length());
        // A finished download leaves the task map.
        assertFalse(TaskManager.getInstance().downloadTasks.containsKey("com.example.big"));
    }

    @Test
    public void failedDownloadShowsFailed() throws Exception {
        MainActivity activity = open(true).get();
        type(activity, CODE);
        RecyclerView grid = grid(activity);
        // The list is already shown, so only the download meets the stopped server.
        server.stop();
        grid.getChildAt(0).performClick();
        waitFor(() -> status(grid, 0).equals("Failed"));
        // A failed download never starts an install.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void packageBroadcastsUpdateCells() throws Exception {
        MainActivity activity = open(true).get();
        type(activity, CODE);
        RecyclerView grid = grid(activity);
        // The status stream registers its receiver asynchronously; a broadcast sent before that
        // would reach no one.
        waitFor(() -> shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.intentFilter.hasAction(Intent.ACTION_PACKAGE_ADDED)));
        // ADDED turns Big's cell to Installed (status 1), and REMOVED turns Old's to Download
        // (status 0).
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.big")));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.old")));
        waitFor(() -> status(grid, 0).equals("Installed") && status(grid, 1).equals("Download"));
    }

    @Test
    public void connectivityBroadcastStartsBothLoads() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, opening the activity and typing the code start neither load, so
        // both fields keep their earlier values.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        CallbackObserver list = TaskManager.getInstance().listTask;
        CallbackObserver installed = TaskManager.getInstance().installedTask;
        MainActivity activity = open(true).get();
        type(activity, CODE);
        assertSame(list, TaskManager.getInstance().listTask);
        assertSame(installed, TaskManager.getInstance().installedTask);

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A connectivity broadcast with Wi-Fi connected starts both loads: the grid fills and the
        // installed report reaches the server.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        grid(activity);
        waitFor(() -> server.installed() != null);
    }
}
