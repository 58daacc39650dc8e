/*
 * Reads and writes typed settings for the rest of the app. Each call takes a Context, opens the
 * same private preferences file, and either reads a key with a fallback or writes it.
 */
package com.quadetec.talk.components

import android.content.Context
import android.content.SharedPreferences

/** The app's settings, kept in its SharedPreferences. */
object PreferenceStore {

    /**
     * Every accessor goes through here, so all keys share one file, named after the package with
     * "_preferences" appended.
     */
    private fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    fun getString(context: Context, key: String, defaultValue: String?): String? =
        preferences(context).getString(key, defaultValue)

    /**
     * apply() updates the in-memory values at once and writes to disk in the background. A null
     * value removes the key.
     */
    fun putString(context: Context, key: String, value: String?) =
        preferences(context).edit().putString(key, value).apply()

    fun getInt(context: Context, key: String, defaultValue: Int): Int =
        preferences(context).getInt(key, defaultValue)

    fun putInt(context: Context, key: String, value: Int) =
        preferences(context).edit().putInt(key, value).apply()

    fun getFloat(context: Context, key: String, defaultValue: Float): Float =
        preferences(context).getFloat(key, defaultValue)

    fun putFloat(context: Context, key: String, value: Float) =
        preferences(context).edit().putFloat(key, value).apply()
}
