/*
 * Holds a single private log-tag constant and no other members.
 */
package com.dalratix.docv.capturesdk.feature.preview.data;

public final class CountRecordKt {

    private static final String TAG = "SDLT_CR";
}
