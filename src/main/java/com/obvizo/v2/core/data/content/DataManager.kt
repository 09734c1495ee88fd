/*
 * Singleton that loads images named in the settings from the app's assets.
 */
package com.obvizo.v2.core.data.content

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.BitmapFactory
import com.obvizo.v2.GBApplication
import com.obvizo.v2.core.common.utils.Utils
import java.io.IOException

class DataManager private constructor() {

    companion object {
        private val sInstance = DataManager()

        fun instance(): DataManager = sInstance
    }

    /** The settings image that [url] names in the app's assets; null when empty or absent. */
    fun getSettingsDrawable(url: String?): Drawable? {
        // Null, empty and blank names return null before any asset is opened.
        if (!Utils.isStringValid(url)) return null
        return try {
            val bitmap = GBApplication.getAppContext().assets.open(url!!).use { BitmapFactory.decodeStream(it) }
            BitmapDrawable(GBApplication.getAppResources(), bitmap)
        } catch (e: IOException) {
            null
        }
    }
}
