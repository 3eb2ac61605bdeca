/*
 * Wraps one private SharedPreferences file: put picks the typed setter from the runtime class of
 * the value, and get picks the typed getter from the class of the default. Any other type is
 * stored and read as its toString.
 */
package com.priritro.appstore.phone.utils

import android.content.Context

/** The app's stored settings; the type of the default says which type a value is read as. */
object SpUtils {
    private const val FILE_NAME = "share_data"

    fun put(context: Context?, key: String, value: Any) {
        val editor = context!!.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        // apply writes to disk in the background, but a get right after it already sees the value.
        editor.apply()
    }

    /**
     * A default of a different type from the one stored throws ClassCastException; for example,
     * get(ctx, "is_login", "") after put(ctx, "is_login", true).
     */
    operator fun get(context: Context?, key: String, defaultObject: Any): Any? {
        val sp = context!!.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        return when (defaultObject) {
            is Boolean -> sp.getBoolean(key, defaultObject)
            is Int -> sp.getInt(key, defaultObject)
            is Long -> sp.getLong(key, defaultObject)
            is Float -> sp.getFloat(key, defaultObject)
            else -> sp.getString(key, defaultObject.toString())
        }
    }
}
