/*
 * Each shape's radiusDp is converted to pixels by GBUiUtils.getRadiusForShape.
 */
package com.obvizo.gbuikit.styles

/** Corner shapes, with their radius in dp. */
enum class GBUIShape(val radiusDp: Int) {
    SQUARE(0),
    ROUNDED(8),
    EXTRA_ROUNDED(16)
}
