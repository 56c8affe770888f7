/*
 * Presents a loosely typed map of food-entry fields as typed properties. Each getter reads its key
 * from the map on every access. Most getters use safe casts that fall back to null, an empty
 * string or an empty list, but name and numberOfServings use hard casts. The has methods report
 * whether a key is present, so callers can check before using the hard-cast getters.
 */
package com.tellalio.android.argus.api.model

data class FoodItem(val map: Map<String, Any>) {

    private val type: String?
        get() = map["type"] as? String

    val timestamp: Long?
        get() = map["timestamp"] as? Long

    @Suppress("UNCHECKED_CAST")
    val nutrition: HashMap<String, Any>?
        get() {
            return map["nutrition"] as? HashMap<String, Any>?
        }

    val numberOfServings: Double
        get() {
            // Any Number subtype is accepted, so an Int 2 becomes 2.0, but a missing key makes the
            // cast throw.
            val servings = map["numberOfServings"] as kotlin.Number
            return servings.toDouble()
        }
    val groupRemoteId: String?
        get() {
            return map["groupRemoteId"] as? String
        }

    val name: String
        get() {
            return map["name"] as String
        }

    val remoteId: String?
        get() {
            return map["remoteid"] as String?
        }

    val notes: String
        get() {
            return map["note"] as? String ?: ""
        }

    val servingSize: ServingSizeData?
        get() {
            return getServingSizeData(map["servingSize"])
        }


    val isQuick: Boolean
        get() {
            return type == "quick"
        }


    // Accepts either a ready ServingSizeData or a raw map with unit, servingWeight and type
    private fun getServingSizeData(servingSize: Any?): ServingSizeData? {
        if (servingSize == null) {
            return null
        }

        return if (servingSize is ServingSizeData) {
            servingSize
        } else {
            val servingSizeMap = servingSize as Map<String, Any?>
            // servingWeight is kept as text through toString, so a Double 150.0 becomes "150.0".
            ServingSizeData(servingSizeMap["unit"] as String?, servingSizeMap["servingWeight"]?.toString(), servingSizeMap["type"] as String?)
        }
    }

    val idOrRemoteId: String?
        get() = this.id ?: this.remoteId

    private val id: String?
        get() = map["id"] as String?

    fun hasNutrition(): Boolean {
        // Returns true even when the stored value is null, so nutrition may still return null.
        return map.containsKey("nutrition")
    }

    fun hasNumberOfServings(): Boolean {
        return map.containsKey("numberOfServings")
    }

    fun hasName(): Boolean {
        return map.containsKey("name")
    }

    fun hasNotes(): Boolean {
        return map.containsKey("note")
    }

    fun hasServingSize(): Boolean {
        return map.containsKey("servingSize")
    }

    val tags: List<String>
        get() {
            val list = map["tags"] as List<String>?
            return list ?: emptyList()
        }
}
