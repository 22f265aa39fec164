/*
 * One process-wide holder for the app's loads and downloads, so they outlive any single activity;
 * tests clear its fields between runs.
 */
package tasks;

import collection.TaskMap;
import observer.CallbackObserver;

/**
 * Holds the app's running loads and downloads.
 */
public final class TaskManager {
    private static final TaskManager INSTANCE = new TaskManager();

    /**
     * Keyed by package name, with one entry per running download.
     */
    public final TaskMap downloadTasks = new TaskMap();
    public CallbackObserver listTask;
    public CallbackObserver updateTask;
    public CallbackObserver installedTask;

    public static TaskManager getInstance() {
        return INSTANCE;
    }
}
