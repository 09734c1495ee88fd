/*
 * Looks up every user-facing text by resource id through the application's resources, so each call
 * reads the string for the current configuration's locale. GBApplication.onCreate must have run
 * before any call. Callers include the password screen, the subscription footer, and the play and
 * pause labels of the PiP window.
 */
package com.obvizo.v2.core.data.languages

import com.obvizo.piraino.R
import com.obvizo.v2.GBApplication

/** The app's texts, from the string resources. */
object Languages {
    /**
     * getString throws Resources.NotFoundException when the id has no string resource.
     */
    private fun get(id: Int): String = GBApplication.getAppResources().getString(id)

    fun getProfileV3EditPassword() = get(R.string.profile_v3_edit_password)
    fun getProfileV3ResetPassword() = get(R.string.profile_v3_reset_password)
    fun getProfileV3EditDeleteAccount() = get(R.string.profile_v3_edit_delete_account)
    fun getProfileV3EditDeleteAccountSubscriptionsPopup() = get(R.string.profile_v3_edit_delete_account_subscriptions_popup)
    fun getProfileV3EditDeleteAccountSubscriptionsManage() = get(R.string.profile_v3_edit_delete_account_subscriptions_manage)
    fun getProfileV3EditDeleteAccountSubscriptionsConfirm() = get(R.string.profile_v3_edit_delete_account_subscriptions_confirm)
    fun getProfileV3EditDeleteAccountConfirmTitle() = get(R.string.profile_v3_edit_delete_account_confirm_title)
    fun getProfileV3EditDeleteAccountConfirmSubtitle() = get(R.string.profile_v3_edit_delete_account_confirm_subtitle)
    fun getProfileV3EditDeleteAccountConfirmOk() = get(R.string.profile_v3_edit_delete_account_confirm_ok)
    fun getProfileV3EditDeleteAccountConfirmCancel() = get(R.string.profile_v3_edit_delete_account_confirm_cancel)
    fun getProfileV3ChangePasswordEmpty() = get(R.string.profile_v3_change_password_empty)
    fun getProfileV3ChangePasswordRefused() = get(R.string.profile_v3_change_password_refused)
    fun getSubscriptionTerms() = get(R.string.subscription_terms)
    fun getVideoPiPPlay() = get(R.string.video_pip_play)
    fun getVideoPiPPause() = get(R.string.video_pip_pause)
}
