/*
 * Reports screen views by class simple name. Each resumed activity is reported. For a
 * FragmentActivity, a FragmentResumeListener is registered when it is created, kept in a map, and
 * unregistered when it is destroyed. The fragments and the activity report through the same
 * onScreenViewed callback.
 */
package mirazo

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.fragment.app.FragmentActivity

class ActivityScreenTracker(val onScreenViewed: (String) -> Unit) : Application.ActivityLifecycleCallbacks {
    private val fragmentCallbacks = mutableMapOf<Activity, FragmentResumeListener>()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity is FragmentActivity) {
            val fragmentListener = FragmentResumeListener(this)
            // Passing true makes the callbacks recursive, so child fragments nested in fragments
            // are reported too.
            activity.supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentListener, true)
            fragmentCallbacks[activity] = fragmentListener
        }
    }

    override fun onActivityResumed(activity: Activity) {
        // Reported on every resume, so coming back to an activity counts as a new view.
        val screenName = activity.javaClass.simpleName
        onScreenViewed(screenName)
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity is FragmentActivity) {
            // The lookup is keyed by activity instance. Removing the entry drops the map's
            // reference to the destroyed activity.
            fragmentCallbacks[activity]?.let {
                activity.supportFragmentManager.unregisterFragmentLifecycleCallbacks(it)
                fragmentCallbacks.remove(activity)
            }
        }
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
