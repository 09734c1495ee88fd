/*
 * Gates a User Messaging Platform consent popup on app settings and resets stored consent when the
 * saved display time is older than the timeout. It also mirrors the IAB TCF purpose flags stored
 * in shared preferences into an in-memory list. initTcfv2Popup requests a consent update and hands
 * off to loadForm, which shows the form, stamps the time and reloads itself after dismissal, so
 * that a now-obtained consent refreshes the list. isAnalyticsAllowed reads that list, and each
 * refresh pushes its result to the external stats module when that module is active.
 */
package com.obvizo.v2.ads.core.tcfv2

import android.app.Activity
import android.content.Context
import com.obvizo.v2.GBApplication
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.data.Settings
import com.obvizo.v2.modules.externalStats.ExternalStatsModuleManager
import com.obvizo.v2.modules.externalStats.interfaces.IExternalStatsModuleInterface
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import java.util.Calendar

/**
 * This singleton is in charge of checking if the TCF form should be displayed.
 * Then after loading the consent information we load the form, which shows the popup
 * and calls [loadForm] again once the popup is dismissed.
 *
 * After each popup display, we save the timestamp of the current date.
 * When the timestamp is expired, we call the reset method which will display the
 * popup after next load form (see reset documentation).
 */
object Tcfv2PopupManager {

    private const val CONSENT_TIMEOUT = 34187400000L // 13 months in ms
    private const val TCF_SHARED_PREFERENCES =
        "GB_tcf_preferences"
    private const val TCF_TIMESTAMP_KEY = "tcf_timeout"
    private const val TAG = "Tcfv2PopupManager"

    // Consent flags
    sealed class PurposesConsent(var allowed: Boolean) {
        class StoreOrAccessDataOnTerminal(allowed: Boolean = false) : PurposesConsent(allowed)
        class SelectStandardAds(allowed: Boolean = false) : PurposesConsent(allowed)
        class CreateAdsPersonalizedProfile(allowed: Boolean = false) : PurposesConsent(allowed)
        class SelectPersonalizedAds(allowed: Boolean = false) : PurposesConsent(allowed)
        class CreateContentPersonalizedProfile(allowed: Boolean = false) : PurposesConsent(allowed)
        class SelectPersonalizedContent(allowed: Boolean = false) : PurposesConsent(allowed)
        class MeasureAdsPerformance(allowed: Boolean = false) : PurposesConsent(allowed)
        class MeasureContentPerformance(allowed: Boolean = false) : PurposesConsent(allowed)
        class UseMarketSearchForAudienceDataGeneration(allowed: Boolean = false) :
            PurposesConsent(
                allowed
            )

        class DevelopAndImproveProducts(allowed: Boolean = false) : PurposesConsent(allowed)
    }

    /**
     * Kept in TCF purpose order, purposes 1 to 10, because updateConsentsList matches each index
     * against the same position in the stored purpose strings.
     */
    private val consentsList = arrayListOf<PurposesConsent>()


    init {
        // Fills the list from stored preferences as soon as the object is first used, so
        // isAnalyticsAllowed has values before any form is loaded.
        updateConsentsList()
    }

    fun initTcfv2Popup(activity: Activity, displayPopupOnLoad: Boolean) {
        if (!shouldDisplayPopup()) return

        val params: ConsentRequestParameters.Builder = ConsentRequestParameters.Builder()

        //Add the App Id needed for ads.
        params.setAdMobAppId(Settings.getGbsettingsConsentAppId())

        val request = params.build()
        val consentInformation = UserMessagingPlatform.getConsentInformation(activity)

        // If the TCF consent has expired, we need to reset the consent information
        if (hasConsentExpired()) {
            consentInformation.reset()
        }

        consentInformation?.requestConsentInfoUpdate(
            activity,
            request,
            {
                // The form is only loaded when the platform reports one is available; request
                // failures are only logged, so no form is shown.
                if (consentInformation.isConsentFormAvailable) {
                    // displayPopupOnLoad forces the form to show even when consent is not
                    // required.
                    loadForm(activity, displayPopupOnLoad)
                }
            }, { exception ->
                GBLog.e(TAG, exception.message)
            }
        )
    }

    /**
     * The popup is only considered when a consent app id is set; then the form-enabled setting
     * decides.
     */
    private fun shouldDisplayPopup(): Boolean {
        return if (Utils.isStringValid(Settings.getGbsettingsConsentAppId())) {
            Settings.getGbsettingsTcFormEnabled()
        } else {
            false
        }
    }

    private fun hasConsentExpired(): Boolean {
        val pref =
            GBApplication.getAppContext().getSharedPreferences(
                GBApplication.getSandboxDirPrefix() + TCF_SHARED_PREFERENCES,
                Context.MODE_PRIVATE
            )
        // With no saved timestamp, the default of 1 makes the age nearly the full current epoch
        // time, so consent counts as expired and is reset on the first run.
        val tcconsentTimestamp = pref.getLong(TCF_TIMESTAMP_KEY, 1L)
        val now = Calendar.getInstance().timeInMillis

        return (now - tcconsentTimestamp) >= CONSENT_TIMEOUT
    }

    private fun saveTCFFormTimestamp() {
        // Uses the same preferences file and key as hasConsentExpired; commit writes synchronously
        // before the form is shown.
        val pref = GBApplication.getAppContext().getSharedPreferences(
            GBApplication.getSandboxDirPrefix() + TCF_SHARED_PREFERENCES,
            Context.MODE_PRIVATE
        )
        val editor = pref.edit()
        editor.putLong(TCF_TIMESTAMP_KEY, Calendar.getInstance().timeInMillis)
        editor.commit()
    }


    /**
     * LoadForm loads the consent form and shows it when consent
     * is required or when popupRequiredManually is set.
     *
     * Otherwise, when consent has already been obtained, the stored
     * consents are refreshed.
     */
    fun loadForm(activity: Activity, popupRequiredManually: Boolean) {
        UserMessagingPlatform.loadConsentForm(
            activity,
            { consentForm ->
                val consentInformation = UserMessagingPlatform.getConsentInformation(activity)

                // The timestamp is saved just before the form appears, which restarts the expiry
                // window checked by hasConsentExpired.
                if ((consentInformation != null && consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) || popupRequiredManually) {
                    saveTCFFormTimestamp()
                    consentForm.show(activity) {
                        // After dismissal the form is reloaded without forcing it: if consent is
                        // still required it shows again, and if consent was obtained the list is
                        // refreshed.
                        loadForm(activity, false)
                    }
                } else if (consentInformation != null && consentInformation.consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
                    updateConsentsList()
                }
            },
            { exception -> GBLog.e(TAG, exception.message) }
        )
    }

    private fun updateConsentsList() {
        consentsList.apply {
            clear()
            add(PurposesConsent.StoreOrAccessDataOnTerminal())
            add(PurposesConsent.SelectStandardAds())
            add(PurposesConsent.CreateAdsPersonalizedProfile())
            add(PurposesConsent.SelectPersonalizedAds())
            add(PurposesConsent.CreateContentPersonalizedProfile())
            add(PurposesConsent.SelectPersonalizedContent())
            add(PurposesConsent.MeasureAdsPerformance())
            add(PurposesConsent.MeasureContentPerformance())
            add(PurposesConsent.UseMarketSearchForAudienceDataGeneration())
            add(PurposesConsent.DevelopAndImproveProducts())
        }

        // This is the app's default shared preferences file, where the IAB TCF strings are stored;
        // a missing key reads as empty.
        val prefs =
            GBApplication.getAppContext()
                .getSharedPreferences(GBApplication.getAppContext().packageName + "_preferences", Context.MODE_PRIVATE)
        val purposeConsents = prefs.getString("IABTCF_PurposeConsents", "")!!
        val purposeLegitimateInterests = prefs.getString("IABTCF_PurposeLegitimateInterests", "")!!

        // Index n reads character n of each string, and a missing character counts as 0. A purpose
        // is allowed if either its consent bit or its legitimate-interest bit is 1; e.g. consents
        // "1101" and interests "0000000001" allow indices 0, 1, 3 and 9.
        consentsList.indices.forEach { index ->
            val consentChar =
                if (index < purposeConsents.length) purposeConsents[index].toString()
                    .toInt() else 0
            val legitimateInterestChar =
                if (index < purposeLegitimateInterests.length) purposeLegitimateInterests[index].toString()
                    .toInt() else 0

            consentsList[index].allowed = consentChar == 1 || legitimateInterestChar == 1
        }

        // Each refresh pushes the current analytics decision to the external stats module when
        // that module is activated.
        if (ExternalStatsModuleManager.isModuleActivated()) {
            val externalModule =
                ExternalStatsModuleManager.getBridgeImplementation() as IExternalStatsModuleInterface
            externalModule.updateTrackingConsent(isAnalyticsAllowed())
        }
    }

    fun isAnalyticsAllowed(): Boolean {
        // With the popup disabled, analytics is treated as allowed without looking at the list.
        if (!shouldDisplayPopup()) {
            return true
        }

        var developAndImprove = false
        var measureAdsPerformance = false
        var storeOrAccessDataOnDevice = false

        consentsList.forEach { consent ->
            when (consent) {
                is PurposesConsent.DevelopAndImproveProducts -> {
                    developAndImprove = consent.allowed
                }

                is PurposesConsent.MeasureAdsPerformance -> {
                    measureAdsPerformance = consent.allowed
                }

                is PurposesConsent.StoreOrAccessDataOnTerminal -> {
                    storeOrAccessDataOnDevice = consent.allowed
                }

                else -> {}
            }
        }

        // Analytics needs purposes 1, 7 and 10 together, and the values reflect the last
        // updateConsentsList call.
        return developAndImprove && measureAdsPerformance && storeOrAccessDataOnDevice
    }
}
