// Short name the device-risk code uses for androidx.core's ContextCompat: hands on to it.
package androidx.core.content

import android.content.Context

object b {
    @JvmStatic
    fun a(context: Context, permission: String): Int = ContextCompat.checkSelfPermission(context, permission)
}
