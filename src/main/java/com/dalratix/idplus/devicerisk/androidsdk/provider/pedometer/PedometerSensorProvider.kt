/*
 * Collects a step count and hands it to a sensor-changed callback, either from a model passed in
 * beforehand or from the device's step sensors. userConsentProvided has to run first: it fetches
 * the SensorManager and both step sensors, and without it nothing can be registered. captureData
 * then either sends the stored data at once or registers listeners and starts a timeout timer. The
 * first step-detector event or the timer's finish sends the pedometer model, unregisters the
 * listener and clears the callback. getPretty later copies the stored step count into the result
 * map.
 */
package com.dalratix.idplus.devicerisk.androidsdk.provider.pedometer

import android.annotation.SuppressLint
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.CountDownTimer

import androidx.fragment.app.FragmentActivity

import com.dalratix.idplus.devicerisk.androidsdk.Constants
import com.dalratix.idplus.devicerisk.androidsdk.Interfaces
import com.dalratix.idplus.devicerisk.androidsdk.model.DeviceRiskRequestModel
import com.dalratix.idplus.devicerisk.androidsdk.model.PedometerModel
import com.dalratix.idplus.devicerisk.androidsdk.provider.Provider

class PedometerSensorProvider(name: String) : Provider(name), SensorEventListener {

    enum class DeviceSensorEnum {
        Pedometer
    }

    fun getKey(value: DeviceSensorEnum): String {
        return when (value) {
            DeviceSensorEnum.Pedometer -> "motion/pedometer"
        }
    }

    private var sensorManager: SensorManager? = null
    private var pedometer: Sensor? = null
    private var stepDetector: Sensor? = null
    private var deviceRiskRequestModel: DeviceRiskRequestModel? = DeviceRiskRequestModel()


    @SuppressLint("MissingPermission")
    override fun captureData(context: FragmentActivity?, callbackGeneric: Interfaces.CallbackGeneric) {
        // The cast throws ClassCastException unless the caller passes a
        // SensorChangedCallbackGeneric.
        callback = callbackGeneric as Interfaces.SensorChangedCallbackGeneric

        // dataProvided is set by passPedometerData, so pre-supplied data skips the sensors
        // entirely.
        if (dataProvided) {
            sendData()
        } else {
            sensorManager?.registerListener(
                this,
                pedometer,
                SensorManager.SENSOR_DELAY_NORMAL,
                SensorManager.SENSOR_DELAY_UI
            )
            sensorManager?.registerListener(
                this,
                stepDetector,
                SensorManager.SENSOR_DELAY_NORMAL,
                SensorManager.SENSOR_DELAY_UI
            )

            // Fires once after Constants.timeoutProvider milliseconds; ticks are ignored. It sends
            // whatever has been collected so far, possibly no step count.
            countDownTimer = object : CountDownTimer(Constants.timeoutProvider, 1000) {
                override fun onTick(millisUntilFinished: Long) {}
                override fun onFinish() {
                    sendData()
                    callback = null
                }
            }.start()
        }
    }

    /**
     * Delivers only while callback is still set, so clearing it afterwards prevents a second
     * delivery. Unregisters this listener from every sensor in all cases.
     */
    private fun sendData() {
        callback?.let {
            (it as Interfaces.SensorChangedCallbackGeneric).onPedometerChanged(
                deviceRiskRequestModel?.pedometerModel
            )
        }

        sensorManager?.unregisterListener(this)
    }

    override fun requestPermissions() {

    }

    override fun onFinish() {
        sensorManager?.unregisterListener(this)
        super.onFinish()
    }

    override fun onSensorChanged(event: SensorEvent?) {

        try {
            // Only step-detector events are acted on; step-counter events pass through without
            // effect.
            if (event != null && event.sensor.type == Sensor.TYPE_STEP_DETECTOR) {
                deviceRiskRequestModel?.pedometerModel?.stepsNumber = event.values[0].toString()

                sendData()
                // Clearing the callback and cancelling the timer stop the timeout from sending the
                // data again.
                callback = null
                countDownTimer?.cancel()
            }
        } catch (es: NullPointerException) {
            es.printStackTrace()
            sendData()
        }

    }


    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }

    /**
     * Must be called before captureData for the sensors to be skipped.
     */
    fun passPedometerData(pedometerModel: PedometerModel) {
        dataProvided = true
        deviceRiskRequestModel?.pedometerModel = pedometerModel
    }

    override fun userConsentProvided(context: FragmentActivity?): DeviceRiskUserConsentStatus {
        sensorManager =
            context?.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        pedometer = sensorManager?.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)
        stepDetector = sensorManager?.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR)
        // Reports Granted only when both a step counter and a step detector exist; otherwise
        // Unknown, with no permission request.
        return if (
            (pedometer != null) &&
            (stepDetector != null)
        )
            DeviceRiskUserConsentStatus.Granted
        else
            DeviceRiskUserConsentStatus.Unknown

    }


    override fun getPretty(resultJson: MutableMap<String, String>): MutableMap<String, String> {
        // The key is written only when a step count exists; the same map is mutated and returned.
        deviceRiskRequestModel?.pedometerModel?.stepsNumber?.let {
            resultJson[getKey(DeviceSensorEnum.Pedometer)] = it
        }
        return resultJson
    }
}
