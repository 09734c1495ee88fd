/*
 * Opens the profile section against the account API. It exercises account deletion through its
 * dialogs, the failure path with the server down, and the change-password screen, and checks the
 * intents started and the account left on the server.
 */
package com.obvizo.v2.classicV3.core.users

import android.content.DialogInterface.*
import android.content.Intent
import android.view.View
import android.widget.*
import com.obvizo.*
import com.obvizo.piraino.R
import com.obvizo.stubs.ApiServer
import com.obvizo.v2.classicV3.core.users.data.store.*
import com.obvizo.v2.classicV3.core.users.profile.edit.activity.ChangePasswordAdvancedActivity
import com.obvizo.v2.core.sections.GBSectionActivity
import org.json.JSONArray
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog

@RunWith(RobolectricTestRunner::class)
class AccountSettingsTest {
    /**
     * Lazy, so the activity is built on first use, after setUp has edited the settings and started
     * the API.
     */
    val activity by lazy {
        Robolectric.buildActivity(GBSectionActivity::class.java, Intent(RuntimeEnvironment.getApplication(), GBSectionActivity::class.java)
            .putExtra(GBSectionActivity.EXTRA_SECTION_ID, "profile")).setup().get()
    }

    @Before
    fun setUp() {
        settings { getJSONArray("sections").getJSONObject(1).put("isRtl", true) }
        startApi()
    }

    @Test
    fun deleteAccount() {
        assertEquals(View.LAYOUT_DIRECTION_RTL, view(R.id.edit_account_container).layoutDirection)
        delete()
        // With the default account the first dialog offers Manage; its negative button leads on to
        // the OK confirmation.
        answer("Manage", BUTTON_NEGATIVE)
        answer("OK", BUTTON_POSITIVE)
        idleUntil { next() != null }
        assertNull(ApiServer.account())
        assertEquals("home", next().getStringExtra("EXTRA_SECTION_ID"))
        // NEW_TASK with CLEAR_TASK starts home in a fresh task, so Back cannot return to the
        // profile screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next().flags)
    }

    @Test
    fun androidOnlyWarning() {
        delete()
        answer("Manage", BUTTON_POSITIVE)
        assertEquals("play.google.com", next().data?.host)
        // With only an iOS subscription or with none, the OK dialog comes first, with no Manage
        // step.
        for (list in listOf("[{platform:ios}]", "[]")) {
            startApi { put("subscriptions", JSONArray(list)) }
            delete()
            answer("OK", BUTTON_NEGATIVE)
        }
    }

    @Test
    fun serverFailure() {
        var success: Boolean? = null
        UserV3StoreManagement.onActionDispatched().observe(activity) { if (it is Actions.OnAPIResponse) success = it.requestSuccess }
        // With the server gone the deletion request fails, and no screen is started.
        ApiServer.stop()
        delete()
        answer("OK", BUTTON_POSITIVE)
        idleUntil { success == false }
        assertNull(next())
    }

    @Test
    fun changePassword() {
        view(R.id.reset_password_btn).performClick()
        assertEquals(ChangePasswordAdvancedActivity::class.java.name, next().component!!.className)
        assertEquals("profile", next().getStringExtra("EXTRA_SECTION_ID"))
        with(Robolectric.buildActivity(ChangePasswordAdvancedActivity::class.java, next()).setup().get()) {
            val error = findViewById<TextView>(R.id.change_password_error)
            fun submit(current: String, new: String) {
                findViewById<EditText>(R.id.current_password).setText(current)
                findViewById<EditText>(R.id.new_password).setText(new)
                findViewById<View>(R.id.change_password_validate).performClick()
            }
            // An empty field is rejected at once. A wrong current password is rejected by the
            // server, the error appears later, and the screen stays open.
            submit("old-secret", "")
            assertEquals("Fill in both fields", "${error.text}")
            submit("wrong", "new")
            idleUntil { "${error.text}" == "The password could not be changed" }
            assertFalse(isFinishing)
            submit("old-secret", "new")
            idleUntil { isFinishing }
        }
        assertEquals("new", ApiServer.account()!!["password"])
    }

    fun view(id: Int): View = activity.findViewById(id)

    /**
     * peek leaves the intent queued, so repeated next() calls return the same one.
     */
    fun next() = shadowOf(activity).peekNextStartedActivity()

    fun delete() = view(R.id.delete_account_btn).performClick()

    fun answer(shown: String, click: Int) {
        // The positive button's text tells which dialog is showing, so the wait also keeps the
        // steps in order.
        idleUntil { getLatestAlertDialog()?.run { isShowing && getButton(BUTTON_POSITIVE).text == shown } == true }
        getLatestAlertDialog().getButton(click).performClick()
        shadowOf(activity.mainLooper).idle()
    }
}
