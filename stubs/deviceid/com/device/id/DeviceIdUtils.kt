/* Stand-in for DeviceIdUtils: a stable id for this install. */
package com.device.id

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import java.security.MessageDigest
import java.util.UUID

object DeviceIdUtils {
    private const val PREFS = "device_id"

    /**
     * ANDROID_ID, or a random UUID when useUuid is set or there is no ANDROID_ID; md5 gives its
     * lower-case hex MD5. With consumerCache the first id made is kept in SharedPreferences and
     * returned from then on.
     */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getDeviceId(
        context: Context,
        md5: Boolean = false,
        useUuid: Boolean = false,
        consumerCache: Boolean = true
    ): String {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val key = "id_${md5}_$useUuid"
        if (consumerCache) prefs.getString(key, null)?.let { return it }
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        val raw = if (useUuid || androidId.isNullOrEmpty()) UUID.randomUUID().toString() else androidId
        val id = if (md5) MessageDigest.getInstance("MD5").digest(raw.toByteArray())
            .joinToString("") { "%02x".format(it) } else raw
        if (consumerCache) prefs.edit().putString(key, id).apply()
        return id
    }
}
