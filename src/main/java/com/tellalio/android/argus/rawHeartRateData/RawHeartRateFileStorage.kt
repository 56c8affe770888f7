/*
 * Persists pending raw heart-rate payloads in one JSON file as a RawHeartRateDataList. Each add or
 * remove reads the whole list, changes it in memory and writes the full list back. A missing file
 * reads as an empty list, so callers never need to check for it.
 */
package com.tellalio.android.argus.rawHeartRateData

import com.tellalio.android.argus.files.FilesService
import com.tellalio.android.argus.files.FilesServiceImpl

class RawHeartRateFileStorage : RawHeartRateStorage {
    companion object {
        private val LOG_TAG = RawHeartRateFileStorage::class.java.canonicalName
        private const val RAW_HEART_RATE_STORAGE_FILE_NAME = "rawHeartRateData"
    }

    private val filesStorage: FilesService = FilesServiceImpl()

    override fun addRawData(rawData: RawHeartRateData) {
        // The first add creates the file holding just this payload; later adds append it to the
        // restored list.
        if (storageFileExists()) {
            val list =  restoreAllRawDataOrDefault()

            writeToStorageFile(RawHeartRateDataList(list.list.plus(rawData)))
        } else {
            createAndWriteToStorageFile(RawHeartRateDataList(rawData))
        }
    }

    override fun removeRawData(rawData: RawHeartRateData) {
        if (storageFileExists()) {
            val list =  restoreAllRawDataOrDefault()

            // minus drops only the first entry with equal bytes, so duplicate payloads go one at a
            // time; with no match the list is rewritten unchanged.
            writeToStorageFile(RawHeartRateDataList(list.list.minus(rawData)))
        }
    }

    override fun restoreAllRawDataOrDefault(): RawHeartRateDataList {
        return if (storageFileExists()) {
            restoreAllRawData()
        } else {
            RawHeartRateDataList()
        }
    }

    private fun createAndWriteToStorageFile(dataToStore: RawHeartRateDataList) {
        filesStorage.createJsonFile(RAW_HEART_RATE_STORAGE_FILE_NAME, dataToStore)
    }

    private fun writeToStorageFile(dataToStore: RawHeartRateDataList) =
            filesStorage.writeJsonToFile(RAW_HEART_RATE_STORAGE_FILE_NAME, dataToStore)

    private fun restoreAllRawData(): RawHeartRateDataList {
        val dataFromJson = filesStorage.readJsonFile(RAW_HEART_RATE_STORAGE_FILE_NAME, RawHeartRateDataList::class.java)

        // If the read yields null, an empty list stands in.
        return dataFromJson ?: RawHeartRateDataList()

    }

    private fun storageFileExists() =
            filesStorage.fileExists(RAW_HEART_RATE_STORAGE_FILE_NAME)
}
