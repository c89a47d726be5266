/*
 * Each read and write goes straight to the shared preferences file, through the companion's get
 * and put, which getValue and setValue call with the delegate's key. Reads pick their branch from
 * the runtime type of the default and writes from the type of the value, so a key should be read
 * back with a default of the type it was stored as. Otherwise SharedPreferences throws
 * ClassCastException.
 */
package com.lantavel.mfstudy.media

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.lantavel.mfstudy.App
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property kept in the app's SharedPreferences under [name]. Strings, booleans and numbers are
 * stored as they are; any other value is stored as its Java serialization in Base64, and null
 * removes the key.
 */
class PreferenceDelegate<T>(private val name: String, private val default: T) : ReadWriteProperty<Any?, T> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = get(name, default)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = put(name, value)

    companion object {
        private const val FILE_NAME = "mfstudy"

        private val prefs: SharedPreferences
            get() = App.context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

        @Suppress("UNCHECKED_CAST")
        fun <T> get(name: String, default: T): T {
            val p = prefs
            // A missing key returns the default without any decoding, so a null default comes back
            // as null.
            if (!p.contains(name)) return default
            return when (default) {
                is String -> p.getString(name, default)
                is Boolean -> p.getBoolean(name, default)
                is Int -> p.getInt(name, default)
                is Long -> p.getLong(name, default)
                is Float -> p.getFloat(name, default)
                else -> {
                    val stored = p.all[name]
                    // A null default can't tell the type, so a value stored as a boolean or number
                    // is returned raw; only strings go on to decoding.
                    if (default == null && stored !is String) stored
                    else {
                        val text = p.getString(name, null)
                        // With a null default, a string that is not Base64 of a serialized object
                        // comes back as plain text: put("k", "abc") then get("k", null) gives
                        // "abc". With a non-null default, the decoding error is thrown.
                        runCatching {
                            val bytes = Base64.decode(text, Base64.DEFAULT)
                            ObjectInputStream(ByteArrayInputStream(bytes)).use { it.readObject() }
                        }.getOrElse { if (default == null) text else throw it }
                    }
                }
            } as T
        }

        fun <T> put(name: String, value: T) {
            val editor = prefs.edit()
            when (value) {
                null -> editor.remove(name)
                is String -> editor.putString(name, value)
                is Boolean -> editor.putBoolean(name, value)
                is Int -> editor.putInt(name, value)
                is Long -> editor.putLong(name, value)
                is Float -> editor.putFloat(name, value)
                else -> {
                    val bytes = ByteArrayOutputStream()
                    // Any other value must be Serializable, or the cast throws before anything is
                    // written.
                    ObjectOutputStream(bytes).use { it.writeObject(value as Serializable) }
                    editor.putString(name, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT))
                }
            }
            // apply writes to disk in the background, while the next get sees the new value at
            // once.
            editor.apply()
        }

        fun remove(name: String) {
            prefs.edit().remove(name).apply()
        }
    }
}
