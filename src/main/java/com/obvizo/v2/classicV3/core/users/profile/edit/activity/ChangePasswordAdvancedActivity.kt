/*
 * Screen that takes the current and new passwords, asks the API to change the password, and closes
 * on success. On tap, validation only checks that both fields are filled. The request then goes
 * through ClassicUserAuthenticationManager and UserV3StoreManagement, and this activity observes
 * the dispatched response for as long as it is alive. The section id extra only chooses the layout
 * direction.
 */
package com.obvizo.v2.classicV3.core.users.profile.edit.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.obvizo.piraino.GBClassicV3Module.R
import com.obvizo.v2.classicV3.core.users.data.ClassicUserAuthenticationManager
import com.obvizo.v2.classicV3.core.users.data.store.APIRequestType
import com.obvizo.v2.classicV3.core.users.data.store.Actions
import com.obvizo.v2.classicV3.core.users.data.store.UserV3StoreManagement
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.Settings

/** Changes the signed-in user's password: the current one and the new one, checked by the API. */
class ChangePasswordAdvancedActivity : FragmentActivity() {

    companion object {
        private const val EXTRA_SECTION_ID = "EXTRA_SECTION_ID"

        /**
         * sectionId may be null. The extra is then null, no section matches, and the layout falls
         * back to left-to-right.
         */
        fun startActivity(context: Context, sectionId: String?) {
            context.startActivity(Intent(context, ChangePasswordAdvancedActivity::class.java).putExtra(EXTRA_SECTION_ID, sectionId))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.change_password_advanced_activity)
        findViewById<GBLinearLayout>(R.id.change_password_container)
            .setIsRtl(Settings.getGbsettingsSectionsIsrtl(intent.getStringExtra(EXTRA_SECTION_ID)))

        val currentPassword = findViewById<EditText>(R.id.current_password)
        val newPassword = findViewById<EditText>(R.id.new_password)
        val error = findViewById<GBTextView>(R.id.change_password_error)

        findViewById<GBButtonIcon>(R.id.change_password_validate).setOnClickListener {
            val current = currentPassword.text.toString()
            val new = newPassword.text.toString()
            // An empty field shows a message and sends nothing; a field that holds only spaces
            // counts as filled.
            if (current.isEmpty() || new.isEmpty()) {
                error.text = Languages.getProfileV3ChangePasswordEmpty()
            } else {
                error.text = ""
                ClassicUserAuthenticationManager.changePassword(current, new)
            }
        }

        // Responses of other request types, such as DeleteAccount, and the null reset are ignored.
        // The observer is tied to this activity's lifecycle, so a response that arrives while the
        // activity is stopped is missed.
        UserV3StoreManagement.onActionDispatched().observe(this) { action ->
            if (action is Actions.OnAPIResponse && action.apiRequestType == APIRequestType.ChangePassword) {
                if (action.requestSuccess) finish() else error.text = Languages.getProfileV3ChangePasswordRefused()
            }
        }
    }
}
