/*
 * Fills one DeviceInfoModel with OS, model, storage, memory, screen, battery, vendor id and
 * root/emulator readings from helper extension functions, then reports it through a device-info
 * callback. captureData works synchronously and sets the fields in a fixed order inside one try
 * block. If any helper throws, the fields after it keep their earlier values, and the model is
 * still reported. getPretty later flattens the model into the result map under fixed keys. Most
 * fields are written with toString, so an unset field appears as the text "null".
 */
package com.dalratix.idplus.devicerisk.androidsdk.provider.info

import android.Manifest
import android.os.Build
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.dalratix.idplus.devicerisk.androidsdk.Interfaces
import com.dalratix.idplus.devicerisk.androidsdk.model.DeviceInfoModel
import com.dalratix.idplus.devicerisk.androidsdk.provider.Provider
import com.dalratix.idplus.devicerisk.androidsdk.getBatteryLevel
import com.dalratix.idplus.devicerisk.androidsdk.getBatteryState
import com.dalratix.idplus.devicerisk.androidsdk.getDeviceDiskSpace
import com.dalratix.idplus.devicerisk.androidsdk.getDeviceName
import com.dalratix.idplus.devicerisk.androidsdk.getDeviceOrientation
import com.dalratix.idplus.devicerisk.androidsdk.getDeviceRam
import com.dalratix.idplus.devicerisk.androidsdk.getDeviceScreenSize
import com.dalratix.idplus.devicerisk.androidsdk.getIdentifierForVendor
import com.dalratix.idplus.devicerisk.androidsdk.getSystemVersion
import com.dalratix.idplus.devicerisk.androidsdk.getUserInterfaceIdiom
import com.dalratix.idplus.devicerisk.androidsdk.isDeviceRooted
import com.dalratix.idplus.devicerisk.androidsdk.isEmulator

internal class DeviceInfoProvider(name: String) : Provider(name) {

    /**
     * One model is reused across captures, so a capture that fails partway leaves the values from
     * an earlier capture in the fields it did not reach.
     */
    private val deviceInfo = DeviceInfoModel()

    override fun userConsentProvided(activity: FragmentActivity?): DeviceRiskUserConsentStatus {
        return DeviceRiskUserConsentStatus.Granted
    }

    override fun captureData(activity: FragmentActivity?, callbackGeneric: Interfaces.CallbackGeneric) {
        callback = callbackGeneric as Interfaces.DeviceInfoCallbackGeneric
        try {
            // deviceName takes the raw Build.MODEL, while deviceModel below comes from the
            // getDeviceName helper.
            deviceInfo.deviceName = Build.MODEL
            deviceInfo.systemName = "Android"
            deviceInfo.systemVersion = getSystemVersion()
            deviceInfo.deviceModel = getDeviceName()
            // Disk space is read only when hasPermission reports READ_EXTERNAL_STORAGE granted and
            // an activity exists. Otherwise the field holds the literal "null", which is the same
            // text getPretty produces for an unset field.
            deviceInfo.diskSpace = if (hasPermission(
                    activity?.applicationContext,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) && activity != null
            )
                activity.applicationContext.getDeviceDiskSpace() else "null"
            // These helpers are extension functions on a nullable receiver, so a null activity is
            // handed to them as is rather than being skipped here.
            deviceInfo.deviceRAM = activity.getDeviceRam()
            deviceInfo.orientation = activity.getDeviceOrientation()
            deviceInfo.userInterfaceIdiom = activity.getUserInterfaceIdiom()
            deviceInfo.batteryLevel = activity.getBatteryLevel()
            deviceInfo.batteryState = activity.getBatteryState()
            deviceInfo.screens = activity.getDeviceScreenSize()
            deviceInfo.identifierForVendor = activity.getIdentifierForVendor()
            // Booleans are stored as the strings "true" or "false".
            deviceInfo.jailbroken = isDeviceRooted().toString()
            deviceInfo.isEmulator = isEmulator().toString()
        } catch (e: Throwable) {
            Log.e("DR_SDK_DIP", "captureData th: " + Log.getStackTraceString(e))
        }
        (callback as Interfaces.DeviceInfoCallbackGeneric?)?.onDeviceInfo(deviceInfo)
        callback = null
        countDownTimer?.cancel()
    }

    override fun requestPermissions() {}

    enum class DeviceInfoEnum {
        Device,
        DeviceName,
        SystemName,
        SystemVersion,
        DeviceModel,
        DiskSpace,
        DeviceRAM,
        Orientation,
        UserInterfaceIdiom,
        BatteryLevel,
        BatteryState,
        ProximityState,
        DeviceScreenSize,
        DeviceNativeScale,
        Screens,
        IdentifierForVendor,
        Jailbroken,
        DeviceIsEmulator,
        BatteryAPI
    }

    fun getKey(value: DeviceInfoEnum) = when (value) {
        DeviceInfoEnum.Device -> "device"
        DeviceInfoEnum.DeviceName -> "device_name"
        DeviceInfoEnum.SystemName -> "osName"
        DeviceInfoEnum.SystemVersion -> "osVersion"
        DeviceInfoEnum.DeviceModel -> "device_model"
        DeviceInfoEnum.DiskSpace -> "device_diskSpace"
        DeviceInfoEnum.DeviceRAM -> "deviceMemory"
        DeviceInfoEnum.Orientation -> "device_orientation"
        DeviceInfoEnum.UserInterfaceIdiom -> "device_userInterfaceIdiom"
        DeviceInfoEnum.BatteryLevel -> "device_batteryLevel"
        DeviceInfoEnum.BatteryState -> "device_batteryState"
        DeviceInfoEnum.ProximityState -> "device_proximityState"
        DeviceInfoEnum.DeviceScreenSize -> "device_deviceScreenSize"
        DeviceInfoEnum.DeviceNativeScale -> "device_deviceNativeScale"
        DeviceInfoEnum.Screens -> "screenResolution"
        DeviceInfoEnum.IdentifierForVendor -> "device_identifierForVendor"
        DeviceInfoEnum.Jailbroken -> "device_isJailbroken"
        DeviceInfoEnum.DeviceIsEmulator -> "device_isEmulator"
        DeviceInfoEnum.BatteryAPI -> "batteryAPI"
    }

    /**
     * Every put sits in one try block, so an exception stops the remaining keys, but the map is
     * still returned with the entries added so far.
     */
    override fun getPretty(resultJson: MutableMap<String, String>): MutableMap<String, String> {
        try {
            // deviceName and userInterfaceIdiom are the only fields skipped when null; the others
            // are written with the text "null".
            deviceInfo.deviceName?.let {
                resultJson.put(getKey(DeviceInfoEnum.DeviceName), it)
            }
            resultJson.put(
                getKey(DeviceInfoEnum.SystemName),
                deviceInfo.systemName.toString()
            )
            resultJson.put(
                getKey(DeviceInfoEnum.SystemVersion),
                deviceInfo.systemVersion.toString()
            )
            resultJson.put(
                getKey(DeviceInfoEnum.DeviceModel),
                deviceInfo.deviceModel.toString()
            )
            resultJson.put(
                getKey(DeviceInfoEnum.DiskSpace),
                deviceInfo.diskSpace.toString()
            )
            resultJson.put(
                getKey(DeviceInfoEnum.DeviceRAM),
                deviceInfo.deviceRAM.toString()
            )
            resultJson.put(
                getKey(DeviceInfoEnum.Orientation),
                deviceInfo.orientation.toString()
            )
            deviceInfo.userInterfaceIdiom?.let {
                resultJson.put(getKey(DeviceInfoEnum.UserInterfaceIdiom), it)
            }
            resultJson.put(
                getKey(DeviceInfoEnum.BatteryLevel),
                deviceInfo.batteryLevel.toString()
            )
            resultJson.put(
                getKey(DeviceInfoEnum.BatteryState),
                deviceInfo.batteryState.toString()
            )
            resultJson.put(
                getKey(DeviceInfoEnum.Screens),
                deviceInfo.screens.toString()
            )
            resultJson.put(
                getKey(DeviceInfoEnum.IdentifierForVendor),
                deviceInfo.identifierForVendor.toString()
            )
            resultJson.put(
                getKey(DeviceInfoEnum.Jailbroken),
                deviceInfo.jailbroken.toString()
            )
            resultJson.put(
                getKey(DeviceInfoEnum.DeviceIsEmulator),
                deviceInfo.isEmulator.toString()
            )
            // Writes state and level joined by "|"; when neither has been set, the value is
            // "null|null".
            resultJson.put(
                getKey(DeviceInfoEnum.BatteryAPI),
                deviceInfo.batteryState.toString() + "|" + deviceInfo.batteryLevel.toString()
            )
        } catch (e: Throwable) {
            Log.e("DR_SDK_DIP", "getPretty th: " + Log.getStackTraceString(e))
        }
        return resultJson
    }
}
