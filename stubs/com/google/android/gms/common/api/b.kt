package com.google.android.gms.common.api

/** Short name under which the code catches play-services-basement's ApiException. */
typealias b = ApiException
