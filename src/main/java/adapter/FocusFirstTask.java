/*
 * Once the grid has laid out its first cell, gives that cell focus by finding its holder through
 * the adapter's RecyclerView.
 */
package adapter;

/**
 * Focuses the first cell once the grid has laid it out.
 */
public final class FocusFirstTask implements Runnable {
    private final MarketAdapter adapter;

    public FocusFirstTask(MarketAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        // This is null while position 0 has no laid-out view, so a run before layout does nothing
        // and does not retry.
        MarketAdapter.ItemHolder holder = (MarketAdapter.ItemHolder) adapter.recyclerView.findViewHolderForAdapterPosition(0);
        if (holder != null) {
            holder.setFocused(true);
        }
    }
}
