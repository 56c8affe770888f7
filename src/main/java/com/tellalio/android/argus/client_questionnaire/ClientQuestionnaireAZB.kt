/*
 * Looks up the glucose questionnaire entry in the settings map from AZB.getAPPSettings() and turns
 * its nested value map into a ClientQuestionnaireModel. It returns null if the settings, the entry
 * or its value key are missing. The conversion goes from map to org.json text to Gson.
 */
package com.tellalio.android.argus.client_questionnaire

import com.tellalio.android.argus.api.model.ClientQuestionnaireModel
import com.tellalio.android.argus.utils.AZB
import com.google.gson.Gson

import java.util.HashMap

import org.json.JSONObject

class ClientQuestionnaireAZB {
    companion object {
        private const val KEY_GLUCOSE_QUESTIONNAIRE = "glucose_questionnaire"

        val glucoseQuestionnaire: ClientQuestionnaireModel?
            get() {
                var result : ClientQuestionnaireModel? = null
                val options = AZB.getAPPSettings()

                if(options != null && options.containsKey(KEY_GLUCOSE_QUESTIONNAIRE)) {
                    if (options.containsKey(KEY_GLUCOSE_QUESTIONNAIRE)) {
                        val map = options[KEY_GLUCOSE_QUESTIONNAIRE] as HashMap<String, Any>?
                        if (map!!.containsKey("value")) {
                            // JSONObject over the map yields JSON text whose keys Gson matches to
                            // the model's fields.
                            val jsonObject = JSONObject(map["value"] as HashMap<String, Any>)

                            val gson = Gson()
                            result = gson.fromJson<ClientQuestionnaireModel>(jsonObject.toString(), ClientQuestionnaireModel::class.java)
                        }
                    }
                }
                return result
            }
    }
}
