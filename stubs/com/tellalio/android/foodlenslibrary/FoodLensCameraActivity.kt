// A stand-in for the FoodLens library's camera screen: it answers at once with a food check-in
// JSON (extra "Food_Checkin") holding one unnamed food log for the chosen meal.
package com.tellalio.android.foodlenslibrary

import android.app.Activity
import android.os.Bundle
import org.json.JSONArray
import org.json.JSONObject
import java.util.TimeZone
import java.util.UUID

class FoodLensCameraActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val meal = intent.getStringExtra(EXTRA_MEAL) ?: "snack"
        val now = System.currentTimeMillis()
        val food = JSONObject()
                .put("remoteid", UUID.randomUUID().toString())
                .put("name", "Food")
                .put("meal", meal)
                .put("type", "foodname")
                .put("timestamp", now)
                .put("numberOfServings", 1.0)
        val checkin = JSONObject()
                .put("food_logs", JSONArray().put(food))
                .put("foodrecognition_imagecache_id", JSONObject.NULL)
                .put("foodrecognition_trace_segments", JSONArray())
                .put("nutrition", JSONObject())
                .put("photos", JSONArray())
                .put("remoteid", UUID.randomUUID().toString())
                .put("timestamp", now)
                .put("timezone", TimeZone.getDefault().getOffset(now) / 3600000L)
                .put("type", "food")
        setResult(RESULT_OK, intent.putExtra("Food_Checkin", checkin.toString()))
        finish()
    }

    companion object {
        const val EXTRA_MEAL = "foodlens_meal"
    }
}
