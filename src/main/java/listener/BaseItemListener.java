/*
 * Receives the adapter position of a clicked grid cell.
 */
package listener;

public abstract class BaseItemListener {
    public abstract void onItemClick(int position);
}
