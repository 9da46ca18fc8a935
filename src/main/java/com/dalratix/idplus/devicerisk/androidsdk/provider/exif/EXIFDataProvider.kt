/*
 * Keeps EXIF key/value pairs handed in from outside and passes them on through a
 * document-verification callback and into the flattened result map. passDocumentVerificationData
 * sets dataProvided and merges the pairs into one request model that lives as long as the
 * provider. captureData reports synchronously: both of its branches pass the same
 * documentVerification object, and then it clears the callback and cancels the timer.
 */
package com.dalratix.idplus.devicerisk.androidsdk.provider.exif

import androidx.fragment.app.FragmentActivity
import com.dalratix.idplus.devicerisk.androidsdk.Interfaces
import com.dalratix.idplus.devicerisk.androidsdk.model.DeviceRiskRequestModel
import com.dalratix.idplus.devicerisk.androidsdk.provider.Provider

internal class EXIFDataProvider(name: String) : Provider(name) {

    private val deviceRiskRequestModel = DeviceRiskRequestModel()

    override fun userConsentProvided(activity: FragmentActivity?): DeviceRiskUserConsentStatus {
        return DeviceRiskUserConsentStatus.Granted
    }

    override fun captureData(activity: FragmentActivity?, callbackGeneric: Interfaces.CallbackGeneric) {
        callback = callbackGeneric as Interfaces.DocumentVerificationCallbackGeneric

        if (dataProvided) {
            sendData()
        } else {
            (callback as Interfaces.DocumentVerificationCallbackGeneric?)?.onDocumentVerification(
                deviceRiskRequestModel.documentVerification
            )
        }
        callback = null
        countDownTimer?.cancel()
    }

    override fun requestPermissions() {}

    private fun sendData() {
        (callback as Interfaces.DocumentVerificationCallbackGeneric?)?.onDocumentVerification(
            deviceRiskRequestModel.documentVerification
        )
    }


    /**
     * Each pair becomes one entry. ("Make", "X") is written as "dalratix_exif_Make" → "X". A later
     * pair with the same first value overwrites an earlier one.
     */
    override fun getPretty(resultJson: MutableMap<String, String>): MutableMap<String, String> {
        deviceRiskRequestModel.documentVerification?.let {
            it.exifData?.forEach { exif ->
                resultJson.put(getKey(DocumentVerificationEnum.DalratixExif) + exif.first, exif.second)
            }
        }
        return resultJson
    }

    enum class DocumentVerificationEnum {
        DalratixExif
    }

    fun getKey(value: DocumentVerificationEnum) = when (value) {
        DocumentVerificationEnum.DalratixExif -> "dalratix_exif_"
    }

    fun passDocumentVerificationData(exifData: MutableList<Pair<String, String>>) {
        // Set even when documentVerification is null, in which case the pairs are dropped.
        dataProvided = true
        val list = deviceRiskRequestModel.documentVerification?.exifData
        // An empty list is replaced, otherwise new entries are merged in
        if (list != null && list.none()) {
            // Stores the caller's list itself, so later merges add into that same list object.
            deviceRiskRequestModel.documentVerification?.exifData = exifData
        } else {
            exifData.forEach {
                // A null exifData makes this comparison false, so nothing is added. Pairs are
                // compared by both values: with stored [("Make","X")] and new
                // [("Make","X"),("Model","Y")], only ("Model","Y") is appended.
                if (deviceRiskRequestModel.documentVerification?.exifData?.contains(it) == false) {
                    deviceRiskRequestModel.documentVerification?.exifData?.add(it)
                }
            }
        }
    }
}
