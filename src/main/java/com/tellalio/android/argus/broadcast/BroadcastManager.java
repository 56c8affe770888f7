/*
 * Posts app-local broadcasts whose Intent action is one of the two event strings, so receivers
 * registered with LocalBroadcastManager for that action are notified; the Intent carries no
 * extras.
 */
package com.tellalio.android.argus.broadcast;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BroadcastManager {
    public final static String HEART_ARTICLES_VISBILITY_CHANGED = "heartArticlesVisibilty";
    public final static String MEAL_PLAN_DATA_CHANGED = "mealPlanDataChanged";
    
    public static void sendHeartArticlesVisiblityChangedBroadcast(Context context){
    	sendEvent(context, HEART_ARTICLES_VISBILITY_CHANGED);
    }
    
    public static void sendMealPlanDataChangedEvent(Context context){
    	sendEvent(context, MEAL_PLAN_DATA_CHANGED);
    }
    
    /**
     * Each call builds a new Intent from the action string alone.
     */
    private static void sendEvent(Context context, String event){
        Intent intent = new Intent(event);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
