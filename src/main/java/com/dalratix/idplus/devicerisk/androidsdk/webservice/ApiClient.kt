package com.dalratix.idplus.devicerisk.androidsdk.webservice

import com.dalratix.idplus.devicerisk.androidsdk.Constants
import okhttp3.CertificatePinner
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiClient {
    /**
     * Retrofit for the upload host at baseUrl (ending in "/"), sending JSON. TLS connections to
     * Constants.CERT_PIN_DOMAIN must present one of the pinned certificates.
     */
    fun getRetrofitUploadData(baseUrl: String): Retrofit? {
        val certificatePinner = CertificatePinner.Builder()
            .add(
                Constants.CERT_PIN_DOMAIN,
                Constants.CERT_PIN_DALRATIX,
                Constants.CERT_PIN_AMAZON_INTERMEDIATE,
                Constants.CERT_PIN_AMAZON_ROOT
            )
            .build()
        val client = OkHttpClient.Builder().certificatePinner(certificatePinner).build()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
