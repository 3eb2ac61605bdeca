/*
 * Makes the id once and keeps it under unique_str, so later calls return the stored value whatever
 * canReadPhoneState says; a null context throws.
 */
package com.priritro.appstore.phone.utils

import android.content.Context
import java.util.UUID

object UniqueUtils {
    /**
     * One id for this device, kept once made: from the device id where the phone state may be
     * read, else random.
     */
    fun getUnique(context: Context?, canReadPhoneState: Boolean): String {
        var unique = SpUtils.get(context, "unique_str", "") as String
        if (unique.isEmpty()) {
            unique = if (canReadPhoneState) DeviceUtils.getDeviceId(context) else UUID.randomUUID().toString()
            SpUtils.put(context, "unique_str", unique)
        }
        return unique
    }
}
