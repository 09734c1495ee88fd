// Stand-in for Google's User Messaging Platform (not served by any registry): consent kept in preferences, the form a plain dialog.
package com.google.android.ump

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

private const val ANSWERED = "answered"

class FormError(val errorCode: Int, val message: String)

class ConsentRequestParameters(val adMobAppId: String?) {
    class Builder {
        private var id: String? = null
        fun setAdMobAppId(id: String?): Builder = apply { this.id = id }
        fun build() = ConsentRequestParameters(id)
    }
}

class ConsentInformation(context: Context) {
    private val prefs = context.getSharedPreferences("ump_consent", Context.MODE_PRIVATE)
    /**
     * Never gives NOT_REQUIRED or UNKNOWN, unlike the real UMP, whose status depends on the
     * device's region. Here it is REQUIRED until a dialog button is pressed, then OBTAINED.
     */
    val consentStatus: Int
        get() = if (prefs.getBoolean(ANSWERED, false)) ConsentStatus.OBTAINED else ConsentStatus.REQUIRED
    val isConsentFormAvailable: Boolean get() = true

    fun reset() { prefs.edit().remove(ANSWERED).commit() }
    internal fun answered() { prefs.edit().putBoolean(ANSWERED, true).commit() }

    /**
     * Calls onSuccess at once, with no network request and never onFailure, unlike the real UMP,
     * which answers asynchronously.
     */
    fun requestConsentInfoUpdate(
        activity: Activity, params: ConsentRequestParameters,
        onSuccess: OnConsentInfoUpdateSuccessListener, onFailure: OnConsentInfoUpdateFailureListener
    ) = onSuccess.onConsentInfoUpdateSuccess()

    fun interface OnConsentInfoUpdateSuccessListener { fun onConsentInfoUpdateSuccess() }
    fun interface OnConsentInfoUpdateFailureListener { fun onConsentInfoUpdateFailure(error: FormError) }

    object ConsentStatus { const val UNKNOWN = 0; const val NOT_REQUIRED = 1; const val REQUIRED = 2; const val OBTAINED = 3 }
}

class ConsentForm internal constructor() {
    fun show(activity: Activity, onDismissed: OnConsentFormDismissedListener) {
        // Writes only these two IAB TCF keys, with no IABTCF_TCString, unlike the real UMP form.
        val answer = { v: String ->
            DialogInterface.OnClickListener { _, _ ->
                activity.getSharedPreferences(activity.packageName + "_preferences", Context.MODE_PRIVATE).edit()
                    .putString("IABTCF_PurposeConsents", v)
                    .putString("IABTCF_PurposeLegitimateInterests", v).commit()
                UserMessagingPlatform.getConsentInformation(activity).answered()
                onDismissed.onConsentFormDismissed(null)
            }
        }
        AlertDialog.Builder(activity)
            .setTitle("Your privacy choices")
            .setMessage("We and our partners use data on this device for ads and measurement.")
            .setCancelable(false)
            .setPositiveButton("Accept all", answer("1".repeat(10)))
            .setNegativeButton("Reject all", answer("0".repeat(10)))
            .show()
    }

    fun interface OnConsentFormDismissedListener { fun onConsentFormDismissed(error: FormError?) }
}

object UserMessagingPlatform {
    fun getConsentInformation(context: Context): ConsentInformation = ConsentInformation(context)

    fun loadConsentForm(
        context: Context, onSuccess: OnConsentFormLoadSuccessListener, onFailure: OnConsentFormLoadFailureListener
    ) = onSuccess.onConsentFormLoadSuccess(ConsentForm())

    fun interface OnConsentFormLoadSuccessListener { fun onConsentFormLoadSuccess(form: ConsentForm) }
    fun interface OnConsentFormLoadFailureListener { fun onConsentFormLoadFailure(error: FormError) }
}
