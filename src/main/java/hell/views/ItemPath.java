/*
 * Identifies an item by its section index and its index within that section, as an immutable value
 * that can serve as a map key, a sort key or a Parcelable extra. Equality, hash and order all use
 * the same two ints, so paths that compare as 0 are also equal. The Parcel constructor reads the
 * ints in the order writeToParcel writes them, section first.
 */
package hell.views;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The place of an item in a sectioned collection: its section index and its index within that
 * section. Ordered by section, then item.
 */
public class ItemPath implements Parcelable, Comparable<ItemPath> {

    private final int section;
    private final int item;

    public ItemPath(int section, int item) {
        this.section = section;
        this.item = item;
    }

    protected ItemPath(Parcel in) {
        section = in.readInt();
        item = in.readInt();
    }

    public int getSection() {
        return section;
    }

    public int getItem() {
        return item;
    }

    @Override
    public int compareTo(ItemPath other) {
        // Section decides first, so (0, 99) sorts before (1, 0); comparing instead of subtracting
        // avoids overflow on extreme values.
        if (section != other.section) {
            return section < other.section ? -1 : 1;
        }
        return Integer.compare(item, other.item);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ItemPath)) {
            return false;
        }
        ItemPath other = (ItemPath) o;
        return section == other.section && item == other.item;
    }

    @Override
    public int hashCode() {
        // Distinct paths can collide: (0, 31) and (1, 0) both hash to 31.
        return 31 * section + item;
    }

    @Override
    public String toString() {
        return "ItemPath{section=" + section + ", item=" + item + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(section);
        dest.writeInt(item);
    }

    public static final Creator<ItemPath> CREATOR = new Creator<ItemPath>() {
        @Override
        public ItemPath createFromParcel(Parcel in) {
            return new ItemPath(in);
        }

        @Override
        public ItemPath[] newArray(int size) {
            return new ItemPath[size];
        }
    };
}
