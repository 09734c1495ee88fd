/*
 * Wraps one GBButtonIcon, created through startHelperButton, and applies a settings button style
 * to it.
 */
package com.obvizo.v2.core.common.views.buttons

import com.obvizo.v2.core.data.models.settings.GBSettingsButton

/** Styles a button from its settings. */
class GBButtonGlobalStyleHelper private constructor(private val mButton: GBButtonIcon) {

    companion object {
        fun startHelperButton(button: GBButtonIcon): GBButtonGlobalStyleHelper = GBButtonGlobalStyleHelper(button)
    }

    /** Level 3 buttons take their whole style from [data]: font and background colour. Null keeps the default. */
    fun styleButtonWithLevel(level: Int, data: GBSettingsButton?) {
        data ?: return
        mButton.setGBSettingsFont(data.font)
        // Setting a plain colour replaces any background drawable the button had before.
        mButton.setBackgroundColor(data.backgroundColor)
    }
}
