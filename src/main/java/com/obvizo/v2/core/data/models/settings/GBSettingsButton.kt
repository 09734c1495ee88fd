/*
 * A button style from the settings; a null font keeps the button's text style.
 */
package com.obvizo.v2.core.data.models.settings

class GBSettingsButton(val font: GBSettingsFont?, val backgroundColor: Int)
