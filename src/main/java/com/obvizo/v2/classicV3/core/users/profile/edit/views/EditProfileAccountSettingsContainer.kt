/*
 * Builds the account part of profile editing, with a password-reset button and a delete-account
 * button styled from per-section settings and localized strings. The layout is inflated at
 * construction, but initUI must then run to style the views, set their texts and attach click
 * listeners. Pressing delete fetches subscriptions on a background thread, then returns to the
 * main thread to show either a subscription warning or the deletion confirmation. Confirming the
 * warning leads to the same confirmation dialog. Confirming deletion starts the delete, then
 * watches the user store's dispatched actions for its response before closing the dialog.
 */
package com.obvizo.v2.classicV3.core.users.profile.edit.views

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.obvizo.piraino.GBClassicV3Module.R
import com.obvizo.v2.classicV3.core.subscriptions.GBSubscriptionManager
import com.obvizo.v2.classicV3.core.subscriptions.models.GBApiSubscription
import com.obvizo.v2.classicV3.core.users.data.ClassicUserAuthenticationManager
import com.obvizo.v2.classicV3.core.users.data.store.APIRequestType
import com.obvizo.v2.classicV3.core.users.data.store.Actions
import com.obvizo.v2.classicV3.core.users.data.store.UserV3StoreManagement
import com.obvizo.v2.classicV3.core.users.profile.edit.activity.ChangePasswordAdvancedActivity
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonGlobalStyleHelper
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.links.GBLinkNavigationController
import com.obvizo.v2.core.data.models.settings.GBSettingsButton
import com.obvizo.v2.data.Settings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Account settings block of the profile edition screen: password reset and account deletion.
 */
class EditProfileAccountSettingsContainer : RelativeLayout {

    /**
     * Set by initUI and read when the reset button is clicked, so a click uses the section from
     * the latest initUI call, or null if initUI never ran.
     */
    private var mSectionId: String? = null

    /**
     * All three constructors inflate the same layout into this view, so the children exist right
     * away but stay unstyled and without text until initUI runs.
     */
    constructor(context: Context?) : super(context) {
        val layoutInflater: LayoutInflater = LayoutInflater.from(this.context)
        layoutInflater.inflate(R.layout.edit_profile_account_settings_container, this, true)
    }

    constructor(context: Context?, attributeSet: AttributeSet?) : super(context, attributeSet) {
        val layoutInflater: LayoutInflater = LayoutInflater.from(this.context)
        layoutInflater.inflate(R.layout.edit_profile_account_settings_container, this, true)
    }

    constructor(context: Context?, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        val layoutInflater: LayoutInflater = LayoutInflater.from(this.context)
        layoutInflater.inflate(R.layout.edit_profile_account_settings_container, this, true)
    }

    /**
     * Every settings lookup takes the nullable sectionId as given, and calling this again
     * re-styles the buttons and replaces both click listeners.
     */
    fun initUI(sectionId: String?) {
        mSectionId = sectionId
        // The RTL flag is applied only to the inner container, not to this view.
        val isRtl: Boolean = Settings.getGbsettingsSectionsIsrtl(sectionId)
        findViewById<GBLinearLayout>(R.id.edit_account_container).setIsRtl(isRtl)

        findViewById<GBTextView>(R.id.tv_password).apply {
            setGBSettingsFont(Settings.getGbsettingsSectionsProfileEditionTitleFont(sectionId))
            text = Languages.getProfileV3EditPassword()
        }

        findViewById<GBButtonIcon>(R.id.reset_password_btn).apply {
            val data: GBSettingsButton? = Settings.getGbsettingsSectionsProfileEditionPasswordButton(sectionId)
            // Both buttons use style level 3 with their own section button data, so they share one
            // styling level.
            GBButtonGlobalStyleHelper.startHelperButton(this).styleButtonWithLevel(
                3, data
            )
            // Applied after styling, so this 5dp padding is the one left on the button.
            val padding = UiUtils.convertDpToPixel(5f)
            setPadding(padding, padding, padding, padding)
            text = Languages.getProfileV3ResetPassword()
            setOnClickListener {
                // Reads the field when clicked rather than capturing the sectionId parameter.
                ChangePasswordAdvancedActivity.startActivity(this@EditProfileAccountSettingsContainer.context, mSectionId)
            }
        }

        findViewById<FrameLayout>(R.id.view_separator).apply {
            setBackgroundColor(Settings.getGbsettingsSeparatorcolor())
        }

        findViewById<GBButtonIcon>(R.id.delete_account_btn).apply {
            val data: GBSettingsButton? = Settings.getGbsettingsSectionsProfileEditionDeleteAccountButton(sectionId)
            GBButtonGlobalStyleHelper.startHelperButton(this).styleButtonWithLevel(
                3, data
            )
        }
        // Only the delete button gets an enlarged touch area, after its styling and before its
        // text and listener are set.
        UiUtils.increaseTouchArea(findViewById(R.id.delete_account_btn))
        findViewById<GBButtonIcon>(R.id.delete_account_btn).apply {
            text = Languages.getProfileV3EditDeleteAccount()
            setOnClickListener {
                // The API fetch runs on the IO dispatcher, and each dialog is shown only after
                // switching back to Main, since dialogs are UI work.
                CoroutineScope(Dispatchers.IO).launch {
                    val subscribers = GBSubscriptionManager.getSubscriptionsFromAPI()
                    // For a list of an iOS entry and then an Android entry, the second one
                    // triggers the warning. An empty list, or one with no Android entry, falls
                    // through to the plain confirmation.
                    for (subscriber in subscribers) {
                        if (subscriber.platform == GBApiSubscription.PlatformType.ANDROID) {
                            withContext(Dispatchers.Main) {
                                showDeleteSubscriberAccountWarningDialog()
                            }
                            // Leaving here keeps the confirmation dialog from also opening after
                            // the warning.
                            return@launch
                        }
                    }
                    withContext(Dispatchers.Main) {
                        showDeleteAccountDialog()
                    }
                }
            }
        }
    }

    private fun showDeleteSubscriberAccountWarningDialog() {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(Languages.getProfileV3EditDeleteAccountSubscriptionsPopup())
        // This button only opens the subscriptions page and never continues to deletion, so the
        // user must press delete again afterwards.
        builder.setPositiveButton(Languages.getProfileV3EditDeleteAccountSubscriptionsManage()) { _, _ ->
            // open google subscriptions page
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/account/subscriptions")
            )
            context.startActivity(intent)
        }
        // This button dismisses the warning and chains into the normal confirmation, so Android
        // subscribers pass through two dialogs before anything is deleted.
        builder.setNegativeButton(Languages.getProfileV3EditDeleteAccountSubscriptionsConfirm()) { dialog, _ ->
            dialog.dismiss()
            showDeleteAccountDialog()
        }
        builder.show()
    }

    private fun showDeleteAccountDialog() {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(Languages.getProfileV3EditDeleteAccountConfirmTitle())
        builder.setMessage(Languages.getProfileV3EditDeleteAccountConfirmSubtitle())
        builder.setPositiveButton(Languages.getProfileV3EditDeleteAccountConfirmOk()) { dialog, _ ->
            ClassicUserAuthenticationManager.doDelete()
            // The hosting context must be a LifecycleOwner, or this cast throws. The observer
            // reacts only to the DeleteAccount API response, ignores every other action, and is
            // removed once it has handled that response.
            lateinit var observer: Observer<Actions?>
            observer = Observer { action ->
                if (action is Actions.OnAPIResponse &&
                    action.apiRequestType == APIRequestType.DeleteAccount
                ) {
                    if (action.requestSuccess) {
                        // The app moves to its first section only on success. On failure the
                        // dialog still closes and the user stays on this screen.
                        GBLinkNavigationController.openLinkFirstSection(context, false)
                    }
                    dialog.dismiss()
                    // The lateinit variable lets the observer remove itself from inside its own
                    // lambda.
                    UserV3StoreManagement.onActionDispatched().removeObserver(observer)
                }
            }
            UserV3StoreManagement.onActionDispatched().observe(context as LifecycleOwner, observer)
        }
        // Cancelling only closes the dialog. doDelete is called only from the positive button.
        builder.setNegativeButton(Languages.getProfileV3EditDeleteAccountConfirmCancel()) { dialog, _ ->
            dialog.dismiss()
        }
        builder.show()
    }

}
