/*
 * Shows MarketItems as a grid: each cell shows the item's name and a status word, and status 3
 * adds a progress percentage. The items list and the RecyclerView are public so other code can
 * fill the list and reach the cells. updateItem copies a new state into the matching row and
 * redraws only that row. A click on a cell is passed on as its position to the single
 * BaseItemListener.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarelin.market.R;
import com.drarelin.market.datas.MarketItem;

import java.util.List;

import listener.BaseItemListener;

/**
 * The market's grid: a cell a MarketItem, with its name and status.
 */
public final class MarketAdapter extends RecyclerView.Adapter<MarketAdapter.ItemHolder> {
    /**
     * Stays null until assigned, and getCount() then reports 0 rows, so binding never runs on a
     * null list.
     */
    public List<MarketItem> items;
    /**
     * FocusFirstTask reads this to find the holder at position 0.
     */
    public RecyclerView recyclerView;
    /**
     * Only one listener is kept, and addListener replaces any earlier one.
     */
    private BaseItemListener listener;

    public MarketAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public void addListener(BaseItemListener listener) {
        this.listener = listener;
    }

    /** Takes the status and progress of the item with the same package, and redraws its cell. */
    public void updateItem(MarketItem item) {
        // indexOf matches through MarketItem's equals, so the incoming state object can differ
        // from the row object; -1 means no row, and nothing changes.
        int position = items == null ? -1 : items.indexOf(item);
        if (position >= 0) {
            MarketItem shown = items.get(position);
            shown.setStatus(item.status);
            shown.progress = item.progress;
            // Changing fields in place does not redraw anything; this call makes onBindViewHolder
            // run again for that position only.
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_market, parent, false);
        ItemHolder holder = new ItemHolder(view);
        // The listener field is read when the click happens, so a listener added after a cell was
        // created still receives its clicks.
        view.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at click time, so it stays right after rows move, and it
                // can be -1 if the row is being removed.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        MarketItem item = items.get(position);
        // status indexes the market_status array, so it must lie between 0 and that array's length
        // minus one, or binding throws.
        String word = holder.itemView.getResources().getStringArray(R.array.market_status)[item.status];
        holder.name.setText(item.name);
        // For example, status 3 with progress 42 shows the word, a space and "42%", while other
        // statuses show only the word.
        holder.status.setText(item.status == 3 ? word + " " + item.progress + "%" : word);
    }

    public static final class ItemHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView status;

        ItemHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name_txt);
            status = view.findViewById(R.id.status_txt);
        }

        public void setFocused(boolean focused) {
            if (focused) {
                itemView.requestFocus();
            } else {
                itemView.clearFocus();
            }
        }
    }
}
