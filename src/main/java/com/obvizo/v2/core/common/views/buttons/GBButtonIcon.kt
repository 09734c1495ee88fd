/*
 * Clickable, focusable text view with centred text, used as a button; its style comes from
 * GBButtonGlobalStyleHelper or from a settings font.
 */
package com.obvizo.v2.core.common.views.buttons

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import com.obvizo.v2.core.common.views.GBTextView

/** A text button. */
class GBButtonIcon @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : GBTextView(context, attrs) {
    init {
        isClickable = true
        isFocusable = true
        gravity = Gravity.CENTER
    }
}
