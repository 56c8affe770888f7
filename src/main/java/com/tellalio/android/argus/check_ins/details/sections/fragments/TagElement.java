/*
 * Holds one tag option with its caption, icon name and server tag, plus a mutable selected flag.
 * It flattens all six fields into a Parcel so lists of tags can be passed in Bundles, as
 * AddTagsDialogFragment does.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tag a user can put on a check-in: its caption, the name of its icon (see ArgusIconMap), the tag
 * sent to the server, whether the user typed it (custom), and whether it is selected.
 */
public class TagElement implements Parcelable {

    /**
     * Icon name given to the rows that AddTagsDialogFragment builds for tags the user typed.
     */
    public static final String CUSTOM_TAG_ICON = "USER_CUSTOM_TAG";

    private final String text;
    private final String iconName;
    private final String serverTag;
    private final boolean custom;
    private final boolean zoneTag;
    /**
     * The only field that can change after construction; it starts false and is carried through
     * the Parcel.
     */
    private boolean selected;

    public TagElement(String text, String iconName, String serverTag, boolean custom) {
        // A tag made through this constructor is never a zone tag.
        this(text, iconName, serverTag, custom, false);
    }

    /**
     * @param zoneTag whether the tag names a heart rate zone rather than a situation.
     */
    public TagElement(String text, String iconName, String serverTag, boolean custom, boolean zoneTag) {
        this.text = text;
        this.iconName = iconName;
        this.serverTag = serverTag;
        this.custom = custom;
        this.zoneTag = zoneTag;
    }

    protected TagElement(Parcel in) {
        text = in.readString();
        iconName = in.readString();
        serverTag = in.readString();
        // The three flags are read back from single bytes written as 1 or 0, in the same order as
        // writeToParcel; any nonzero byte reads as true.
        custom = in.readByte() != 0;
        zoneTag = in.readByte() != 0;
        selected = in.readByte() != 0;
    }

    public String getText() {
        return text;
    }

    public String getIconName() {
        return iconName;
    }

    public String getServerTag() {
        return serverTag;
    }

    public boolean isCustom() {
        return custom;
    }

    public boolean isZoneTag() {
        return zoneTag;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(iconName);
        dest.writeString(serverTag);
        dest.writeByte((byte) (custom ? 1 : 0));
        dest.writeByte((byte) (zoneTag ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public static final Creator<TagElement> CREATOR = new Creator<TagElement>() {
        @Override
        public TagElement createFromParcel(Parcel in) {
            return new TagElement(in);
        }

        @Override
        public TagElement[] newArray(int size) {
            return new TagElement[size];
        }
    };

    @Override
    public String toString() {
        // Only the server tag and the selected flag are shown, for example TagElement{x,
        // selected}.
        return "TagElement{" + serverTag + (selected ? ", selected" : "") + "}";
    }
}
