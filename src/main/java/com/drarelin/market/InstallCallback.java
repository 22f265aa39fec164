/*
 * Receives each item update from a download stream and redraws that item's row. Once the item
 * reaches status 4, it hands the item's file to the system installer through the app's file
 * provider.
 */
package com.drarelin.market;

import com.drarelin.market.datas.MarketItem;
import com.drarelin.market.utils.Utils;

import callback.ValueCallback;

public final class InstallCallback implements ValueCallback {
    public final MainActivity.ItemClickListener listener;

    public InstallCallback(MainActivity.ItemClickListener itemClickListener) {
        this.listener = itemClickListener;
    }

    @Override
    public final void onValue(Object o) {
        MarketItem marketItem = (MarketItem) o;
        if (this.listener.activity != null) {
            if (MainActivity.getAdapter(this.listener.activity) != null) {
                MainActivity.getAdapter(this.listener.activity).updateItem(marketItem);
            }
            // Status 4 starts installation; any other status only refreshes the row.
            if (4 == marketItem.status) {
                Utils.installApkFile(this.listener.activity.getApplicationContext(), "com.drarelin.market.fileProvider", marketItem.filePath);
            }
        }
    }
}
