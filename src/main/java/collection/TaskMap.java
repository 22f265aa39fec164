package collection;

import java.util.concurrent.ConcurrentHashMap;

import observer.CallbackObserver;

/**
 * Package name to the observer of its running download.
 */
public final class TaskMap extends ConcurrentHashMap<String, CallbackObserver> {
}
