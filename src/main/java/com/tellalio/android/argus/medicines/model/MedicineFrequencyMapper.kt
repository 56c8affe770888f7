package com.tellalio.android.argus.medicines.model

/**
 * Maps the frequency picked on screen to the value kept in the medicine sent to the server, and
 * the server's text back to a frequency.
 */
interface MedicineFrequencyMapper {

    fun mapToApiModel(frequency: MedicineFrequency): MedicineFrequency

    fun mapFromApiModel(value: String?): MedicineFrequency?

    class Default : MedicineFrequencyMapper {
        // The screen and the server share the enum; its JSON form is the server's name.
        override fun mapToApiModel(frequency: MedicineFrequency): MedicineFrequency = frequency

        override fun mapFromApiModel(value: String?): MedicineFrequency? = MedicineFrequency.fromApiValue(value)
    }
}
