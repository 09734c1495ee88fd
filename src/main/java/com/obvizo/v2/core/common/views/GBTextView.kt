/*
 * Base text view for the app's widgets, such as GBButtonIcon and FooterSubscriptionView, which can
 * take a size and colour from the settings.
 */
package com.obvizo.v2.core.common.views

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import com.obvizo.v2.core.data.models.settings.GBSettingsFont

open class GBTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        AppCompatTextView(context, attrs, defStyleAttr) {

    /** Applies the settings font's size (sp) and colour; null keeps the current style. */
    fun setGBSettingsFont(font: GBSettingsFont?) {
        font ?: return
        // The size is read in sp, so it scales with the user's font size setting.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, font.size)
        setTextColor(font.color)
    }
}
