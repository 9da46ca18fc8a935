/*
 * Bundles the per-source readings of one device risk request into a single Serializable object.
 */
package com.dalratix.idplus.devicerisk.androidsdk.model

import java.io.Serializable

/**
 * Each nested model defaults to a new default instance, so only durationOfCall and context start
 * null.
 */
class DeviceRiskRequestModel(
    var motionModel: MotionModel? = MotionModel(),
    var deviceInfoModel: DeviceInfoModel = DeviceInfoModel(),
    var accessibilityDataModel: AccessibilityDataModel = AccessibilityDataModel(),
    var pedometerModel: PedometerModel? = PedometerModel(),
    var locationModel: LocationModel? = LocationModel(),
    var locale: LocaleInfoModel = LocaleInfoModel(),
    var network: NetworkModel? = NetworkModel(),
    var documentVerification: DocumentVerificationModel? = DocumentVerificationModel(),
    var durationOfCall: Long? = null,
    var context: String? = null
) : Serializable
