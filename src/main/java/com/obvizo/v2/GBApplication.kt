/*
 * Application class that stores itself and the last resumed activity in companion statics, so code
 * without a context can reach the app context, its resources and the foreground activity. onCreate
 * must run first: sInstance is lateinit, so calling getAppContext or getAppResources before it
 * throws. The app registers itself for activity lifecycle callbacks, and only the resume and
 * destroy callbacks change state.
 */
package com.obvizo.v2

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.os.Bundle

class GBApplication : Application(), Application.ActivityLifecycleCallbacks {

    companion object {
        private lateinit var sInstance: GBApplication
        private var sForegroundActivity: Activity? = null

        fun getAppContext(): Context = sInstance

        fun getAppResources(): Resources = sInstance.resources

        /** The activity resumed last, until it is destroyed. */
        fun getForegroundActivity(): Activity? = sForegroundActivity

        /** The standalone app has no sandbox, so its preference files take no prefix. */
        fun getSandboxDirPrefix(): String = ""
    }

    override fun onCreate() {
        super.onCreate()
        sInstance = this
        registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityResumed(activity: Activity) {
        sForegroundActivity = activity
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Only the tracked activity clears the field; destroying any other activity leaves the
        // foreground one in place.
        if (sForegroundActivity == activity) sForegroundActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
