package com.dalratix.idplus.devicerisk.androidsdk.sensors

class DeviceRiskManager {
    /**
     * The data sources a host can ask for; Motion stands for the six motion sensors after it.
     */
    enum class DeviceRiskDataSourcesEnum {
        Motion, Accelerometer, Magnetometer, Gravity, Gyroscope, Rotation, MotionProximity, Device, Locale, Network, Accessibility
    }
}
