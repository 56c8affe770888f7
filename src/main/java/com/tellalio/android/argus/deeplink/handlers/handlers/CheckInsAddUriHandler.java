/*
 * Handles add-check-in deep links whose authority is checkins and whose path is /add, and chooses
 * one of four ways to add. A json query parameter builds and syncs a CheckIn directly through
 * sendCheckingWithValue. Without it, a type parameter opens a completion or resolver screen chosen
 * by type, and with neither parameter it opens the picker screen. handleUri returns true only when
 * the link matched and the chosen branch started without error; a failed parse or a missing
 * activity definition turns the result back to false.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.details.CompletionActivity;
import com.tellalio.android.argus.check_ins.details.CompletionBodyWeightActivity;
import com.tellalio.android.argus.check_ins.details.UserActivityResolverActivity;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.main_menu.SelectActivity;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

// TODO: NAme better, something like OpenAddWorkflowHandler
public class CheckInsAddUriHandler implements UriHandler {
    private static final String LOG_TAG = "CheckInsUriHandler";

    private static final String SLASH_PATH_ADD = "/add";

    /**
     * Builds a CheckIn for the given type and subtype, sets its numeric value and hands it to the
     * sync service for insertion; no screen is opened.
     */
    private static void sendCheckingWithValue(Context context, String type, String subType, double value) {
        CheckIn checkIn = new CheckIn(type, subType);
        checkIn.setValue(value);
        CheckinSyncServiceAPI.insertCheckin(
                context,
                checkIn);
    }

    @Override
    public boolean handleUri(Context context, Uri uri, Bundle options) {
        boolean isOurs = false;

        if (DeepLinkUtils.isAppScheme(uri)) {// TODO: Use TellalioApplicationManager to get our schemes
            isOurs = "checkins".equalsIgnoreCase(uri.getAuthority());

            if (isOurs) {
                // Authority and path are compared ignoring case, so checkins/ADD also matches;
                // each failed check leaves isOurs false and skips the rest.
                isOurs = SLASH_PATH_ADD.equalsIgnoreCase(uri.getPath());

                if (isOurs) {

                    String jsonData = uri.getQueryParameter("json"); // TODO Rename to "data"
                    String type = uri.getQueryParameter("type");
                    String subType = uri.getQueryParameter("subtype");
                    String addWay = uri.getQueryParameter("addway");

                    // json takes priority over type: when both are present, only the direct
                    // check-in is sent, and type and addway are not used.
                    if (jsonData != null) {
                        // TODO: Create a CheckInJsonParser
                        ObjectMapper objectMapper = new ObjectMapper();

                        try {
                            // The value must be a JSON object with type, subtype and value keys;
                            // for example, {"type":"t","subtype":"s","value":72.5} yields value
                            // 72.5. A missing key makes get return null, so the next call throws.
                            // The catch below turns that, like malformed JSON, into a logged error
                            // and a false result.
                            JsonNode rootNode = objectMapper.readTree(jsonData);
                            JsonNode typeNode = rootNode.get("type");
                            JsonNode subTypeNode = rootNode.get("subtype");
                            JsonNode valueNode = rootNode.get("value");

                            double value = valueNode.asDouble();
                            String checkInType = typeNode.asText();
                            String checkInSubType = subTypeNode.asText();

                            // TODO: Make a standard procedure for that.
                            sendCheckingWithValue(context, checkInType, checkInSubType, value);
                        } catch (Throwable t) {
                            Log.e(LOG_TAG, "Error sending check in with value!", t);

                            // The link is reported as not handled even though authority and path
                            // matched.
                            isOurs = false;
                        }
                    } else if (type != null) {
                        // For weight, the definition lookup only decides whether the screen
                        // starts; the screen itself gets the type and a null second argument, not
                        // subType.
                        if ("weight".equals(type)) {
                            ActivityDefinition weightActivityDef = ActivityDefinitionsProvider.getInstance().getActivityForType(type, subType);

                            if (weightActivityDef != null) {
                                CompletionBodyWeightActivity.startAndCreateCheckIn(type, null);
                            } else {
                                Log.e(LOG_TAG, "ActivityDefinition not found for type \"" + type + "\" and subtype \"" + subType + "\"!");

                                isOurs = false;
                            }
                        } else if ("status".equals(type) || "food".equals(type)) { // TODO: Mapping of this should go to a config variable
                            CompletionActivity.startAndCreateCheckIn(
                                    type,
                                    null,
                                    false);
                        } else {
                            // Any other type needs a matching activity definition; the resolver
                            // screen also receives the caller's options and addway.
                            ActivityDefinition activityDefinition = ActivityDefinitionsProvider.getInstance().getActivityForType(type, subType);
                            if (activityDefinition != null) {
                                UserActivityResolverActivity.start(context, activityDefinition, options, addWay);
                            } else {
                                Log.e(LOG_TAG, "ActivityDefinition not found for type \"" + type + "\" and subtype \"" + subType + "\"!");

                                isOurs = false;
                            }
                        }
                    } else {
                        // No json data and no type: let the user pick what to add
                        Intent intent = new Intent(context, SelectActivity.class);
                        // SINGLE_TOP with CLEAR_TOP reuses an existing SelectActivity in the task
                        // and clears the activities above it, instead of stacking a new copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        if (addWay != null) {
                            intent.putExtra("addway", addWay);
                        }

                        ContextUtils.startActivity(
                                context,
                                intent,
                                options);
                    }
                }
            }
        }

        return isOurs;
    }
}
