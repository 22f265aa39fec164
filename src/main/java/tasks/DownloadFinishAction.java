/*
 * Runs when a download stream completes and removes the item's package name from the TaskManager's
 * downloadTasks.
 */
package tasks;

import com.drarelin.market.datas.MarketItem;

import callback.CompleteCallback;

/**
 * Frees the item's package for another download once its download completes.
 */
public final class DownloadFinishAction implements CompleteCallback {
    private final TaskManager taskManager;
    private final MarketItem item;

    public DownloadFinishAction(TaskManager taskManager, MarketItem item) {
        this.taskManager = taskManager;
        this.item = item;
    }

    @Override
    public void run() {
        // The key is packageName, so the item given here must carry the same package name that the
        // task was stored under.
        taskManager.downloadTasks.remove(item.packageName);
    }
}
