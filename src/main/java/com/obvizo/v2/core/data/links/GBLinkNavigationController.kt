/*
 * Starts GBSectionActivity for a given section or for the first one, choosing intent flags by
 * which context is available.
 */
package com.obvizo.v2.core.data.links

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.obvizo.v2.GBApplication
import com.obvizo.v2.core.sections.GBSectionActivity
import com.obvizo.v2.data.Settings

object GBLinkNavigationController {

    /**
     * A null sectionId makes GBSectionActivity fall back to the first section.
     */
    private fun sectionIntent(context: Context, sectionId: String?): Intent =
        Intent(context, GBSectionActivity::class.java).putExtra(GBSectionActivity.EXTRA_SECTION_ID, sectionId)

    /** Opens the section from [activity]; without one, in a new task. */
    fun openSectionNavigation(activity: Activity?, sectionId: String?) {
        val context = activity ?: GBApplication.getAppContext()
        val intent = sectionIntent(context, sectionId)
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (activity == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** Opens the first section; without [keepBackStack] it replaces the task. */
    fun openLinkFirstSection(context: Context, keepBackStack: Boolean) {
        val intent = sectionIntent(context, Settings.getFirstSectionId())
        // NEW_TASK together with CLEAR_TASK finishes every activity in the task, so pressing back
        // then leaves the app.
        if (!keepBackStack) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
    }
}
