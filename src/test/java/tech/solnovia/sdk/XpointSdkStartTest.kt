package tech.solnovia.sdk

import android.provider.Settings
import androidx.startup.InitializationProvider
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class XpointSdkStartTest {
    @Test
    fun initializationProviderFromManifestStartsTheSdk() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        Robolectric.setupContentProvider(InitializationProvider::class.java)

        val sdk = XpointSdk.getInstance()

        assertSame(sdk, XpointSdk.apiInstance)
        assertEquals(UUID.nameUUIDFromBytes("a1b2c3".toByteArray()).toString(), sdk.deviceId())
    }
}
