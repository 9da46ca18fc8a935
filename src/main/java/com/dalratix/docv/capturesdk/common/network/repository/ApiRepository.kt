/*
 * Holds an ApiService so callers can reach the general API transport.
 */
package com.dalratix.docv.capturesdk.common.network.repository

import com.dalratix.docv.capturesdk.common.network.transport.ApiService

internal class ApiRepository(val apiService: ApiService)
