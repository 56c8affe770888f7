/*
 * Immutable, serializable description of how the check-in screen opens: one of four mode codes
 * plus an identifier and a timestamp whose meaning depends on the mode. Instances come only from
 * the static factories.
 */
package com.tellalio.android.argus.addmulticheckin;

import java.io.Serializable;

public class FoodSelectionMode implements Serializable{
    public static final int MODE_BY_FOOD_ID = 0;
    public static final int MODE_BY_GROUP_ID = 1;
    public static final int MODE_BY_CHECKIN_ID = 2;
    public static final int MODE_NEW_CHECKIN = 3;
    private final int mode;
    /**
     * Compared with a food's group id or remote id, or used as a check-in id, depending on the
     * mode.
     */
    private final String indentifier;
    private final long timestamp;

    private FoodSelectionMode(int mode, String indentifier, long timestamp){
        this.mode = mode;
        this.indentifier = indentifier;
        this.timestamp = timestamp;
    }

    public int getMode() {
        return mode;
    }

    public String getIndentifier() {
        return indentifier;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public static FoodSelectionMode byFoodId(String indentifier, long timestamp){
        return new FoodSelectionMode(MODE_BY_FOOD_ID, indentifier, timestamp);
    }

    public static FoodSelectionMode byGroupId(String indentifier, long timestamp){
        return new FoodSelectionMode(MODE_BY_GROUP_ID, indentifier, timestamp);
    }

    public static FoodSelectionMode byCheckinId(String indentifier, long timestamp){
        return new FoodSelectionMode(MODE_BY_CHECKIN_ID, indentifier, timestamp);
    }

    /**
     * A new check-in carries no identifier and a timestamp of 0.
     */
    public static FoodSelectionMode newCheckin(){
        return new FoodSelectionMode(MODE_NEW_CHECKIN, null, 0);
    }
}
