/*
 * Adds a JSON content type and fixed client name and version headers to each request that passes
 * through the OkHttp chain.
 */
package com.dalratix.docv.capturesdk.common.network.interceptor

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Interceptor to add headers in all the Request callbacks to SDK.
 * */
internal class HeaderInterceptor : Interceptor {

  override fun intercept(chain: Interceptor.Chain): Response {
    // header() replaces any value with the same name already on the request.
    val request = chain.request().newBuilder()
      .header("content-type", "application/json; charset=UTF-8")
      .header("User-Agent", "DocCaptureSdk Android 3.2.0")
      .header("X-Dalratix-Client-Name", "native_android")
      .header("X-Dalratix-Client-Version", "3.2.0").build()
    return chain.proceed(request)
  }

}
