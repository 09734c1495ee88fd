/*
 * Reads assets/settings.json into one JSONObject on first use, then answers typed queries about
 * it: subscription screen styling and products, the sections list, per-section fonts and buttons,
 * colours, consent flags and the API URL. Required keys are read with get* and throw JSONException
 * when absent; optional keys use opt* and give false, an empty string or null. Colours go through
 * Color.parseColor, which throws on an invalid colour string. Each section query scans the
 * sections array for a matching id.
 */
package com.obvizo.v2.data

import android.graphics.Color
import com.obvizo.gbuikit.styles.GBUIGradient
import com.obvizo.v2.GBApplication
import com.obvizo.v2.classicV3.core.subscriptions.models.GBSkuDetails
import com.obvizo.v2.core.data.models.settings.GBSettingsButton
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import org.json.JSONObject

/** The app's settings, read once from assets/settings.json. */
object Settings {
    private const val SETTINGS_FILE = "settings.json"

    /**
     * Cached settings; while this is null, the next query reads the file. It is internal, so code
     * in the module can set or reset it.
     */
    internal var mSettings: JSONObject? = null

    /**
     * The result is cached only after a successful parse, so a missing file or invalid JSON throws
     * again on every query.
     */
    private fun settings(): JSONObject = mSettings ?: JSONObject(
        GBApplication.getAppContext().assets.open(SETTINGS_FILE).bufferedReader().use { it.readText() }
    ).also { mSettings = it }

    private fun subscription(): JSONObject = settings().getJSONObject("subscription")

    /**
     * Returns null when no section has the id, including when the id is null; the section getters
     * then fall back to false, "" or null.
     */
    private fun section(sectionId: String?): JSONObject? {
        val sections = settings().getJSONArray("sections")
        for (i in 0 until sections.length()) {
            if (sections.getJSONObject(i).getString("id") == sectionId) return sections.getJSONObject(i)
        }
        return null
    }

    private fun color(value: String): Int = Color.parseColor(value)

    /**
     * size is read as a double and narrowed to a float, so 14 becomes 14.0f.
     */
    private fun font(json: JSONObject?): GBSettingsFont? =
        json?.let { GBSettingsFont(it.getDouble("size").toFloat(), color(it.getString("color"))) }

    /**
     * A button needs backgroundColor; its font is optional and null when absent.
     */
    private fun button(json: JSONObject?): GBSettingsButton? =
        json?.let { GBSettingsButton(font(it.optJSONObject("font")), color(it.getString("backgroundColor"))) }

    fun getGbsettingsSubscriptionBackgroundImageUrl(): String = subscription().optString("backgroundImageUrl")

    fun getGbsettingsSubscriptionBackgroundColorGradient(): GBUIGradient {
        // Without a backgroundGradient key, GBUIGradient's default constructor is used; when the
        // key is present, every field in it is required.
        val gradient = subscription().optJSONObject("backgroundGradient") ?: return GBUIGradient()
        val colors = gradient.getJSONArray("colors")
        return GBUIGradient(
            gradient.getBoolean("enabled"),
            IntArray(colors.length()) { color(colors.getString(it)) },
            gradient.getDouble("startX").toFloat(), gradient.getDouble("startY").toFloat(),
            gradient.getDouble("endX").toFloat(), gradient.getDouble("endY").toFloat()
        )
    }

    fun getGbsettingsSubscriptionBackgroundColor(): Int = color(subscription().getString("backgroundColor"))

    fun getGbsettingsSubscriptionCloseIconColor(): Int = color(subscription().getString("closeIconColor"))

    fun getGbsettingsSubscriptionShadowEnabled(): Boolean = subscription().optBoolean("shadowEnabled")

    fun getGbsettingsSubscriptionProducts(): ArrayList<GBSkuDetails> {
        val products = subscription().getJSONArray("products")
        // Products keep their JSON order; an empty array gives an empty list.
        return ArrayList((0 until products.length()).map {
            val product = products.getJSONObject(it)
            GBSkuDetails(product.getString("productId"), product.getString("title"), product.getString("price"))
        })
    }

    /**
     * The first entry of sections is the first section; an empty array throws.
     */
    fun getFirstSectionId(): String = settings().getJSONArray("sections").getJSONObject(0).getString("id")

    fun getProfileSectionId(): String = settings().getString("profileSectionId")

    fun getGbsettingsSectionsIsrtl(sectionId: String?): Boolean = section(sectionId)?.optBoolean("isRtl") ?: false

    fun getGbsettingsSectionsVideoUrl(sectionId: String?): String = section(sectionId)?.optString("videoUrl") ?: ""

    fun getGbsettingsSectionsVideoIsLive(sectionId: String?): Boolean = section(sectionId)?.optBoolean("isLive") ?: false

    fun getGbsettingsSectionsProfileEditionTitleFont(sectionId: String?): GBSettingsFont? =
        font(section(sectionId)?.optJSONObject("profileEditionTitleFont"))

    fun getGbsettingsSectionsProfileEditionPasswordButton(sectionId: String?): GBSettingsButton? =
        button(section(sectionId)?.optJSONObject("profileEditionPasswordButton"))

    fun getGbsettingsSectionsProfileEditionDeleteAccountButton(sectionId: String?): GBSettingsButton? =
        button(section(sectionId)?.optJSONObject("profileEditionDeleteAccountButton"))

    fun getGbsettingsSeparatorcolor(): Int = color(settings().getString("separatorColor"))

    fun getGbsettingsConsentAppId(): String = settings().optString("consentAppId")

    fun getGbsettingsTcFormEnabled(): Boolean = settings().optBoolean("tcFormEnabled")

    fun getGbsettingsApiUrl(): String = settings().getString("apiUrl")
}
