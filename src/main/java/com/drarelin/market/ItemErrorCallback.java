/*
 * Handles a failed download. It marks the captured item with status 5, resets its progress to 0
 * and redraws its row if the activity and adapter are still present.
 */
package com.drarelin.market;

import com.drarelin.market.datas.MarketItem;

import callback.ValueCallback;

public final class ItemErrorCallback implements ValueCallback {
    public final MainActivity.ItemClickListener owner;
    public final MarketItem item;

    public ItemErrorCallback(MainActivity.ItemClickListener itemClickListener, MarketItem marketItem) {
        this.owner = itemClickListener;
        this.item = marketItem;
    }

    @Override
    public final void onValue(Object o) {
        // The error value passed in is ignored; only the item given at construction changes.
        this.item.setStatus(5);
        this.item.progress = 0;
        MainActivity activity = this.owner.activity;
        if (activity != null && MainActivity.getAdapter(activity) != null) {
            MainActivity.getAdapter(this.owner.activity).updateItem(this.item);
        }
    }
}
