/*
 * Defines the listener types the SDK reports through, each nested in Interfaces and extending the
 * memberless CallbackGeneric. Because they share that marker, one parameter type can carry any of
 * them. Each listener delivers one model type.
 */
package com.dalratix.idplus.devicerisk.androidsdk

import android.location.Location
import android.os.Bundle
import androidx.ads.identifier.AdvertisingIdInfo
import com.dalratix.idplus.devicerisk.androidsdk.model.AccessibilityDataModel
import com.dalratix.idplus.devicerisk.androidsdk.model.DeviceInfoModel
import com.dalratix.idplus.devicerisk.androidsdk.model.DocumentVerificationModel
import com.dalratix.idplus.devicerisk.androidsdk.model.LocaleInfoModel
import com.dalratix.idplus.devicerisk.androidsdk.model.NetworkModel
import com.dalratix.idplus.devicerisk.androidsdk.model.PedometerModel

/**
 * Callbacks the host implements, one per provider; each provider casts the CallbackGeneric it is
 * given to its own kind.
 */
class Interfaces {
    /**
     * Has no members; it only groups the callback kinds under one type.
     */
    interface CallbackGeneric

    interface AccessibilityInfoCallbackGeneric : CallbackGeneric {
        fun onAccessibilityInfo(accessibilityInfo: AccessibilityDataModel)
    }

    interface NetworkCallbackGeneric : CallbackGeneric {
        fun onNetwork(networkModel: NetworkModel)
    }

    /**
     * The four methods follow the signatures of android.location.LocationListener's callbacks, but
     * the Location is nullable.
     */
    interface LocationCallbackGeneric : CallbackGeneric {
        fun onLocationChanged(location: Location?)
        fun onProviderDisabled(provider: String)
        fun onProviderEnabled(provider: String)
        fun onStatusChanged(provider: String?, status: Int, extras: Bundle?)
    }

    interface LocaleInfoCallbackGeneric : CallbackGeneric {
        fun onLocaleInfo(localeInfo: LocaleInfoModel)
    }

    interface SensorChangedCallbackGeneric : CallbackGeneric {
        /**
         * This listener and the advertising and document ones take nullable models, so
         * implementers must handle null; the other model listeners receive non-null values.
         */
        fun onPedometerChanged(pedometerModel: PedometerModel?)
    }

    interface DeviceInfoCallbackGeneric : CallbackGeneric {
        fun onDeviceInfo(deviceInfo: DeviceInfoModel)
    }

    interface AdvertisingCallbackGeneric : CallbackGeneric {
        fun onAdvertising(advertisingIdInfo: AdvertisingIdInfo?)
    }

    interface DocumentVerificationCallbackGeneric : CallbackGeneric {
        fun onDocumentVerification(documentVerification: DocumentVerificationModel?)
    }
}
