/*
 * Parcelable record of one market entry: display name, package, download URL, icon, local file
 * path, version, download progress and a status code. Equality rests on packageName alone, and the
 * parcel constructor reads the fields in the same order that writeToParcel writes them.
 */
package com.drarelin.market.datas;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class MarketItem implements Parcelable {

    public String name;
    public String packageName;
    public String url;
    public String icon;
    public String filePath;
    public int version;
    public int progress;
    public int status = 0;

    public final boolean equals(Object obj) {
        // Two items match only when the other item's packageName is non-empty and equal to this
        // one's, so an item with a null or empty packageName is unequal even to itself.
        if (obj instanceof MarketItem) {
            String name = ((MarketItem)obj).packageName;
            return !TextUtils.isEmpty(name) && name.equals(this.packageName);
        }
        return super.equals(obj);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("MarketItem{name='");
        sb.append(name);
        sb.append('\'');
        sb.append(", packageName='");
        sb.append(packageName);
        sb.append('\'');
        sb.append(", url='");
        sb.append(url);
        sb.append('\'');
        sb.append(", icon='");
        sb.append(icon);
        sb.append('\'');
        sb.append(", filePath='");
        sb.append(filePath);
        sb.append('\'');
        sb.append(", version=");
        sb.append(version);
        sb.append(", progress=");
        sb.append(progress);
        sb.append(", status=");
        sb.append(status);
        sb.append('}');
        return sb.toString();
    }

    /** 只接受 0 到 5 的状态值 */
    public final void setStatus(int status) {
        // Values outside 0..5 are dropped silently, so setStatus(7) leaves the old status in
        // place.
        if (status >= 0 && status <= 5) {
            this.status = status;
        }
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel dest, int flags) {
        // filePath is not written, so an item rebuilt from a parcel has a null filePath.
        dest.writeString(name);
        dest.writeString(packageName);
        dest.writeString(url);
        dest.writeString(icon);
        dest.writeInt(version);
        dest.writeInt(progress);
        dest.writeInt(status);
    }

    public MarketItem(Parcel parcel) {

        // Must read in the order writeToParcel wrote: four strings, then version, progress and
        // status.
        this.name = parcel.readString();
        this.packageName = parcel.readString();
        this.url = parcel.readString();
        this.icon = parcel.readString();
        this.version = parcel.readInt();
        this.progress = parcel.readInt();
        this.status = parcel.readInt();
    }
    public static final Creator<MarketItem> CREATOR = new Creator<MarketItem>()
    {
        public final MarketItem createFromParcel(Parcel parcel) {
            return new MarketItem(parcel);
        }

        public final MarketItem[] newArray(int size) {
            return new MarketItem[size];
        }
    };

    public MarketItem() {

    }
}
