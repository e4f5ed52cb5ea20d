// Stand-in for the device-identifier library that DeviceInfo calls (outside code that no registry
// serves): it reads the identifiers the platform hands an app. The Android ID comes from
// Settings.Secure, the IMEI only with the phone-state permission, and no OAID provider is supported.
package m9

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager

object d_2 {
    /** Registers the application; nothing to set up, as every identifier is read when asked. */
    @JvmStatic
    fun i(application: Application?) {
    }

    /** The IMEI, "" without the phone-state permission, a phone, or the platform's leave. */
    @JvmStatic
    fun e(context: Context): String {
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return ""
        }
        val telephony = context.getSystemService(TelephonyManager::class.java) ?: return ""
        return try {
            @Suppress("DEPRECATION")
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) telephony.imei else telephony.deviceId) ?: ""
        } catch (e: SecurityException) {
            ""
        }
    }

    /** The Android ID from Settings.Secure, "" when the device has none. */
    @JvmStatic
    fun b(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /** The OAID: no provider is supported, so there is none. */
    @JvmStatic
    fun f(context: Context): String = ""
}

object c_2 {
    /** Whether the device offers an OAID: no OAID provider is supported. */
    @JvmStatic
    fun w(context: Context): Boolean = false
}
