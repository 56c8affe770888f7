package com.tellalio.android.argus.medicines

import com.tellalio.android.argus.medicines.model.Medicine

/**
 * The user's medicines as last loaded from the server, kept in memory and changed along with
 * every add, update and delete. Not initialized until the first list arrives.
 */
object MedicineCache {

    private var medicines: MutableList<Medicine>? = null

    @JvmStatic
    @Synchronized
    fun isInitialized(): Boolean = medicines != null

    /** A copy of the cached medicines; empty before the first load. */
    @JvmStatic
    @Synchronized
    fun get(): List<Medicine> = medicines?.toList() ?: emptyList()

    @JvmStatic
    @Synchronized
    fun set(list: List<Medicine>) {
        medicines = list.toMutableList()
    }

    @JvmStatic
    @Synchronized
    fun add(medicine: Medicine) {
        val list = medicines ?: mutableListOf<Medicine>().also { medicines = it }
        list.remove(medicine)
        list.add(medicine)
    }

    /** Puts the medicine in place of the cached one with its id (or adds it). */
    @JvmStatic
    @Synchronized
    fun replace(medicine: Medicine) {
        val list = medicines ?: mutableListOf<Medicine>().also { medicines = it }
        val index = list.indexOf(medicine)
        if (index >= 0) {
            list[index] = medicine
        } else {
            list.add(medicine)
        }
    }

    @JvmStatic
    @Synchronized
    fun remove(medicine: Medicine) {
        medicines?.remove(medicine)
    }

    @JvmStatic
    @Synchronized
    fun clear() {
        medicines = null
    }
}
