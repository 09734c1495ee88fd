package com.obvizo.v2.core.data.models.settings

/** A text style from the settings: size in sp, colour. */
class GBSettingsFont(val size: Float, val color: Int)
