/*
 * Shows a grid of market items, keeps the online list hidden until a digit code is typed, and
 * downloads and installs an item when it is clicked. Loading depends on two flags: isPermissionOK,
 * set by the permission flow that onCreate starts, and canShow, set when onKeyDown sees the code.
 * The online list, the installed list and each download run as streams on the io runner, retry
 * through RetryWithDelay and deliver on the main runner. Their observers are kept in the shared
 * TaskManager, and the older request of each list kind is disposed first. A connectivity receiver
 * reloads both lists, and onResume restarts the item status stream.
 */
package com.drarelin.market;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarelin.market.base.BaseActivity;
import com.drarelin.market.datas.MarketItem;
import com.drarelin.market.utils.OKHttpUtils;
import com.drarelin.market.utils.RetryWithDelay;
import com.drarelin.market.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import adapter.FocusFirstTask;
import adapter.MarketAdapter;
import callback.ValueCallback;
import collection.TaskMap;
import disposable.Cancellable;
import dispose.DisposeHelper;
import errors.LoadErrorCallback;
import functions.Defaults;
import keys.ResetKeyCallback;
import listener.BaseItemListener;
import observer.CallbackObserver;
import operators.CreateStream;
import operators.RetryStream;
import permission.OnPermissionGranted;
import permission.Permissions;
import request.RequestHelper;
import runners.Runners;
import stream.Stream;
import stream.ThreadRunner;
import tasks.DownloadFinishAction;
import tasks.DownloadSource;
import tasks.InstalledListCallback;
import tasks.InstalledListSource;
import tasks.ItemStatusSource;
import tasks.OnlineListSource;
import tasks.TaskManager;
import ui.MainRunner;

public class MainActivity extends BaseActivity implements Permissions.Callbacks {
    /**
     * The request code that requirePermissions asks with and its annotation answers to.
     */
    private static final int PERMISSIONS_CODE = 10086;
    /**
     * Digit sequence that onKeyDown compares with the typed keys; a match sets canShow and loads
     * the online list.
     */
    private static final String SHOW_PS = "1818";
    private static final String TAG = "MainActivity";
    /**
     * Permissions the activity needs; onPermissionsGranted counts the grant as complete only when
     * the granted list has as many entries as this array.
     */
    private static final String[] perms = {"android.permission.READ_PHONE_STATE"};
    private MarketAdapter adapter;
    private ItemClickListener listener;
    private NetworkReceiver mReceiver;
    /**
     * Digits typed so far; cleared on Back and on a match with SHOW_PS.
     */
    private StringBuilder keyBuilder;
    private TextView titleV;
    /**
     * Pending 3000 ms timer started after a non-matching digit; it is cancelled and nulled at the
     * start of every key press.
     */
    private Cancellable resetKeyTask;
    private RecyclerView recyclerView;
    public static final int DEFAULT_FLAG = 0;
    /**
     * Both list loads return early while this is false; it is set once every entry of perms is
     * held.
     */
    private AtomicBoolean isPermissionOK = new AtomicBoolean(false);
    /**
     * Becomes true only when SHOW_PS is typed and is never reset in this class; until then
     * loadOnlineItems does nothing.
     */
    private AtomicBoolean canShow = new AtomicBoolean(false);

    /**
     * Click handler attached to the adapter. It starts a download for the clicked item and routes
     * the download's updates to InstallCallback and its failure to ItemErrorCallback. It skips any
     * package that already has an entry in TaskManager.downloadTasks.
     */
    public static final class ItemClickListener extends BaseItemListener {
        /**
         * The callbacks reach the adapter through this; every use in this document checks it for
         * null first.
         */
        public MainActivity activity;

        public ItemClickListener(MainActivity mainActivity) {
            this.activity = mainActivity;
        }

        @Override
        public final void onItemClick(int position) {
            MarketItem marketItem;
            MainActivity mainActivity = this.activity;
            if (mainActivity != null) {
                if (MainActivity.getAdapter(mainActivity) != null) {
                    MarketAdapter adapter = MainActivity.getAdapter(this.activity);
                    Objects.requireNonNull(adapter);
                    // Out-of-range positions, such as -1 or a position equal to getCount(), yield
                    // no item and so start no download.
                    if (position < 0 || position >= adapter.getCount()) {
                        marketItem = null;
                    } else {
                        marketItem = adapter.items.get(position);
                    }
                } else {
                    marketItem = null;
                }
                TaskManager taskManager = TaskManager.getInstance();
                Context applicationContext = this.activity.getApplicationContext();
                ThreadRunner mainRunner = MainRunner.get();
                InstallCallback installCallback = new InstallCallback(this);
                // Built even when marketItem is null, but only subscribed below once an item was
                // found.
                ItemErrorCallback itemErrorCallback = new ItemErrorCallback(this, marketItem);
                Objects.requireNonNull(taskManager);
                boolean installed = false;
                if (marketItem != null) {
                    // Status 1 makes the click do nothing; any other status may start a download.
                    if (1 == marketItem.status) {
                        installed = true;
                    }
                    if (!installed) {
                        String packageName = marketItem.packageName;
                        // Empty package names are skipped. A package whose observer is already
                        // stored under its name in downloadTasks is not downloaded a second time.
                        if (!TextUtils.isEmpty(packageName) && !taskManager.downloadTasks.containsKey(packageName)) {
                            TaskMap installTaskMap = taskManager.downloadTasks;
                            DownloadSource downloadSource = new DownloadSource(taskManager, marketItem, applicationContext);
                            CreateStream createStream = new CreateStream<>(downloadSource);
                            RetryWithDelay retryObj = new RetryWithDelay();
                            // The download runs on the io runner and retries through
                            // RetryWithDelay. Values and errors arrive on the main runner, so the
                            // callbacks may touch views.
                            Stream observable = new RetryStream<>(createStream, retryObj).runOn(Runners.io).deliverOn(mainRunner);
                            DownloadFinishAction finishAction = new DownloadFinishAction(taskManager, marketItem);
                            CallbackObserver observer = new CallbackObserver<>(installCallback, itemErrorCallback, finishAction);
                            observable.subscribe(observer);
                            // Stored under the package name, which the duplicate check above
                            // relies on.
                            installTaskMap.put(packageName, observer);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reloads the online and installed lists on connectivity changes. The time-tick action it is
     * also registered for reaches onReceive but matches no branch.
     */
    public static final class NetworkReceiver extends BroadcastReceiver {
        public MainActivity activity;

        public NetworkReceiver(MainActivity mainActivity) {
            this.activity = mainActivity;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (this.activity == null) {
                return;
            }
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                // Both loads carry their own guards. A change while offline, before the code is
                // typed or with the grid already filled does not refetch the online list.
                this.activity.loadOnlineItems();
                this.activity.loadInstalledItems();
            }
        }
    }

    /**
     * Fetches the online list only when permission is held, the code has been typed, the adapter
     * is empty and the network is up. For example, after a connectivity change with getCount()
     * above 0, it returns without a request.
     */
    public final void loadOnlineItems() {
        if (this.isPermissionOK.get() && this.canShow.get() && this.adapter.getCount() <= 0) {
            if (!Utils.isNetAvailable(getApplicationContext())) {
                return;
            }
            TaskManager taskManager = TaskManager.getInstance();
            Context applicationContext = getApplicationContext();
            ThreadRunner mainRunner = MainRunner.get();
            ValueCallback onList = new ValueCallback() {
                @Override
                public final void onValue(Object o) {
                    ArrayList list = (ArrayList) o;
                    if (MainActivity.getAdapter(MainActivity.this) != null) {
                        MarketAdapter adapter = MainActivity.getAdapter(MainActivity.this);
                        Objects.requireNonNull(adapter);
                        // The fetched list replaces any previous items as is.
                        adapter.items = list;
                        adapter.notifyDataSetChanged();
                        MarketAdapter current = MainActivity.getAdapter(MainActivity.this);
                        RecyclerView view = current.recyclerView;
                        if (view != null) {
                            // If row 0 is already bound, it is focused at once. Otherwise the grid
                            // scrolls to the top and FocusFirstTask is posted to the view's queue
                            // to run afterwards.
                            MarketAdapter.ItemHolder holder = (MarketAdapter.ItemHolder) view.findViewHolderForAdapterPosition(0);
                            if (holder != null) {
                                holder.setFocused(true);
                            } else {
                                current.recyclerView.scrollToPosition(0);
                                current.recyclerView.post(new FocusFirstTask(current));
                            }
                        }
                    }
                }
            };
            ValueCallback onError = new ValueCallback() {
                @Override
                public final void onValue(Object o) {
                    if (MainActivity.getAdapter(MainActivity.this) != null) {
                        MarketAdapter adapter = MainActivity.getAdapter(MainActivity.this);
                        Objects.requireNonNull(adapter);
                        // A failed load clears the adapter's items and redraws the grid.
                        adapter.items = null;
                        adapter.notifyDataSetChanged();
                    }
                }
            };
            EmptyCallback onComplete = new EmptyCallback();
            // An earlier list request is disposed and removed before the new observer replaces it
            // in TaskManager.
            CallbackObserver listTask = taskManager.listTask;
            if (listTask != null) {
                DisposeHelper.dispose(listTask);
                taskManager.listTask = null;
            }
            OnlineListSource source = new OnlineListSource(applicationContext);
            CreateStream createStream = new CreateStream<>(source);
            RetryWithDelay delay = new RetryWithDelay();
            Stream stream = new RetryStream<>(createStream, delay).runOn(Runners.io).deliverOn(mainRunner);
            CallbackObserver observer = new CallbackObserver<>(onList, onError, onComplete);
            stream.subscribe(observer);
            taskManager.listTask = observer;
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        // Network tools are set up before the permission flow below can start any request.
        OKHttpUtils.getIns().initNetTools(getApplicationContext());
        this.keyBuilder = new StringBuilder();
        this.mReceiver = new NetworkReceiver(this);
        this.titleV = findViewById(R.id.title_txt);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        this.recyclerView = recyclerView;
        // Five columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        MarketAdapter marketAdapter = new MarketAdapter(this.recyclerView);
        this.adapter = marketAdapter;
        this.recyclerView.setAdapter(marketAdapter);
        ItemClickListener itemClickListener = new ItemClickListener(this);
        this.listener = itemClickListener;
        this.adapter.addListener(itemClickListener);
        // Runs last because a held permission leads straight into both loads, which need the
        // adapter created above; the online load still waits for canShow.
        requirePermissions();
    }

    @Override
    public final void onDestroyed() {
        // Ends the whole process with exit status -1 rather than only this activity.
        System.exit(-1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Any key press cancels the pending reset timer. Digits therefore stay while keys come
        // within 3000 ms of each other, and after a non-digit key no timer is restarted.
        Cancellable task = this.resetKeyTask;
        if (task != null) {
            task.cancel();
            this.resetKeyTask = null;
        }
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Back clears the digits typed so far.
            this.keyBuilder.setLength(0);
        }
        // digit keys build up the code that reveals the list
        if (KeyEvent.KEYCODE_0 <= keyCode && KeyEvent.KEYCODE_9 >= keyCode) {
            StringBuilder sb = this.keyBuilder;
            // KEYCODE_0 to KEYCODE_9 are consecutive, so subtracting KEYCODE_0 gives the digit;
            // for example, the key for 8 appends 8.
            sb.append(keyCode - KeyEvent.KEYCODE_0);
            // Only the whole buffer is compared. A stray digit typed before the sequence keeps it
            // from matching until Back clears the buffer.
            if (sb.toString().equals(SHOW_PS)) {
                this.keyBuilder.setLength(0);
                this.canShow.set(true);
                this.titleV.setVisibility(View.VISIBLE);
                ((View) this.titleV.getParent()).setBackgroundColor(getResources().getColor(R.color.white));
                loadOnlineItems();
            } else {
                Cancellable pendingTask = this.resetKeyTask;
                if (pendingTask != null) {
                    pendingTask.cancel();
                    this.resetKeyTask = null;
                }
                // After a non-matching digit, a 3000 ms timer runs ResetKeyCallback, with errors
                // going to the default handler; a later key press cancels it first.
                Stream timer = Stream.timer(3000L);
                ResetKeyCallback resetCallback = new ResetKeyCallback(this);
                Defaults.ErrorHandler errorHandler = Defaults.errorHandler;
                Defaults.EmptyAction emptyAction = Defaults.emptyAction;
                CallbackObserver observer = new CallbackObserver<>(resetCallback, errorHandler, emptyAction);
                timer.subscribe(observer);
                this.resetKeyTask = observer;
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // Asks again only while the system may still prompt. After a permanent denial every request
        // is denied at once, so asking again would loop.
        if (RequestHelper.create(this).shouldShowRationale(list.get(0))) {
            requirePermissions();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // A partial grant leaves the flag false; with one entry in perms, the list must hold
        // exactly one.
        if (list != null && list.size() == perms.length) {
            this.isPermissionOK.set(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system result on to Permissions with this activity as the receiver of the
        // outcome.
        Permissions.dispatchResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        TaskManager taskManager = TaskManager.getInstance();
        Context applicationContext = getApplicationContext();
        ThreadRunner mainRunner = MainRunner.get();
        ValueCallback onItem = new ValueCallback() {
            @Override
            public final void onValue(Object o) {
                // Each status value redraws the matching item's row.
                MarketItem marketItem = (MarketItem) o;
                if (MainActivity.getAdapter(MainActivity.this) != null) {
                    MainActivity.getAdapter(MainActivity.this).updateItem(marketItem);
                }
            }
        };
        // Every resume replaces the status stream from the previous resume. Unlike the list loads,
        // it has no retry wrapper, and its errors go to the default handler.
        CallbackObserver updateTask = taskManager.updateTask;
        if (updateTask != null) {
            DisposeHelper.dispose(updateTask);
            taskManager.updateTask = null;
        }
        ItemStatusSource source = new ItemStatusSource(taskManager, applicationContext);
        Stream stream = new CreateStream<>(source).runOn(Runners.io).deliverOn(mainRunner);
        Defaults.ErrorHandler errorHandler = Defaults.errorHandler;
        Defaults.EmptyAction emptyAction = Defaults.emptyAction;
        CallbackObserver observer = new CallbackObserver<>(onItem, errorHandler, emptyAction);
        stream.subscribe(observer);
        taskManager.updateTask = observer;
    }

    @Override
    public final void onStart() {
        super.onStart();
        NetworkReceiver receiver = this.mReceiver;
        Objects.requireNonNull(receiver);
        // Registered for both the time tick and connectivity actions; only the latter triggers
        // loads.
        IntentFilter intentFilter = new IntentFilter("android.intent.action.TIME_TICK");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public final void onStopped() {
        NetworkReceiver receiver = this.mReceiver;
        Objects.requireNonNull(receiver);
        // Unregistering a receiver that is not registered throws IllegalArgumentException. Any
        // exception here is ignored, so the list task below is still disposed.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }
        // Only the online list request is disposed here; the installed-list and status streams are
        // not touched.
        TaskManager taskManager = TaskManager.getInstance();
        CallbackObserver listTask = taskManager.listTask;
        if (listTask != null) {
            DisposeHelper.dispose(listTask);
            taskManager.listTask = null;
        }
    }

    @OnPermissionGranted(PERMISSIONS_CODE)
    public void requirePermissions() {
        // With the permission held, this sets the flag and starts both loads. Otherwise it clears
        // the flag and either shows a rationale or asks the system, always with PERMISSIONS_CODE.
        if (Permissions.hasPermissions(this, perms)) {
            this.isPermissionOK.set(true);
            loadOnlineItems();
            loadInstalledItems();
            return;
        }
        // Cleared so both loads return early while the permission is missing.
        this.isPermissionOK.set(false);
        RequestHelper requestHelper = RequestHelper.create(this);
        String positive = requestHelper.getContext().getString(android.R.string.ok);
        String negative = requestHelper.getContext().getString(android.R.string.cancel);
        // Each step below works on its own clone, so perms itself is never handed to the helper or
        // to Permissions.
        String[] permsCopy = perms.clone();
        // Checked again through the helper's context. If granted, every entry is reported as
        // PERMISSION_GRANTED with PERMISSIONS_CODE.
        if (Permissions.hasPermissions(requestHelper.getContext(), permsCopy.clone())) {
            Object host = requestHelper.host;
            String[] granted = permsCopy.clone();
            // One PERMISSION_GRANTED per entry, matching granted by index.
            int[] results = new int[granted.length];
            for (int i = 0; i < granted.length; i++) {
                results[i] = PackageManager.PERMISSION_GRANTED;
            }
            Permissions.dispatchResult(PERMISSIONS_CODE, granted, results, host);
            return;
        }
        String[] requested = permsCopy.clone();
        int length = requested.length;
        boolean showRationale = false;
        // A rationale is shown if any requested permission calls for it; the loop stops at the
        // first such permission.
        for (int i = 0; i < length; i++) {
            if (requestHelper.shouldShowRationale(requested[i])) {
                showRationale = true;
                break;
            }
        }
        if (showRationale) {
            // The rationale has an empty message and uses the platform OK and Cancel strings.
            requestHelper.showRationale("", positive, negative, -1, PERMISSIONS_CODE, requested);
        } else {
            requestHelper.requestPermissions(PERMISSIONS_CODE, requested);
        }
    }

    /**
     * Refreshes the installed list when permission is held and the network is up. Unlike the
     * online load, it needs neither the key code nor an empty adapter, so every connectivity
     * change reruns it.
     */
    public final void loadInstalledItems() {
        if (!this.isPermissionOK.get()) {
            return;
        }
        if (!Utils.isNetAvailable(getApplicationContext())) {
            return;
        }
        TaskManager taskManager = TaskManager.getInstance();
        Context applicationContext = getApplicationContext();
        // The previous installed-list request is disposed before the new observer is stored.
        CallbackObserver installedTask = taskManager.installedTask;
        if (installedTask != null) {
            DisposeHelper.dispose(installedTask);
            taskManager.installedTask = null;
        }
        InstalledListSource source = new InstalledListSource(applicationContext);
        CreateStream createStream = new CreateStream<>(source);
        RetryWithDelay delay = new RetryWithDelay();
        Stream stream = new RetryStream<>(createStream, delay).runOn(Runners.io).deliverOn(MainRunner.get());
        // Results go to InstalledListCallback and failures to LoadErrorCallback, both delivered on
        // the main runner.
        InstalledListCallback onInstalled = new InstalledListCallback(applicationContext);
        LoadErrorCallback onError = new LoadErrorCallback();
        Defaults.EmptyAction emptyAction = Defaults.emptyAction;
        CallbackObserver observer = new CallbackObserver<>(onInstalled, onError, emptyAction);
        stream.subscribe(observer);
        taskManager.installedTask = observer;
    }

    /**
     * Static accessor the nested and callback classes use to reach the adapter; mainActivity must
     * not be null.
     */
    public static MarketAdapter getAdapter(MainActivity mainActivity) {
        return mainActivity.adapter;
    }

    /**
     * Static accessor for the typed-digit buffer; mainActivity must not be null.
     */
    public static StringBuilder getKeyBuilder(MainActivity mainActivity) {
        return mainActivity.keyBuilder;
    }
}
