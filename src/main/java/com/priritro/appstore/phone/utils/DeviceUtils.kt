/*
 * Reads device facts from the platform: the secure ANDROID_ID, falling back to the model; the
 * model; the OS release; and this app's version name, empty when unset. A null context throws.
 */
package com.priritro.appstore.phone.utils

import android.content.Context
import android.os.Build
import android.provider.Settings

object DeviceUtils {
    /** The system's id of this device, or its model where the system has none. */
    fun getDeviceId(context: Context?): String =
        Settings.Secure.getString(context!!.contentResolver, Settings.Secure.ANDROID_ID) ?: Build.MODEL

    fun getModel(): String = Build.MODEL

    fun getOsVersion(): String = Build.VERSION.RELEASE

    fun getAppVersionName(context: Context?): String =
        context!!.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
