/*
 * Forwards each fragment resume to the tracker's onScreenViewed, named by the fragment's class
 * simple name.
 */
package mirazo

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class FragmentResumeListener(private val tracker: ActivityScreenTracker) : FragmentManager.FragmentLifecycleCallbacks() {
    override fun onFragmentResumed(fragmentManager: FragmentManager, fragment: Fragment) {
        val screenName = fragment.javaClass.simpleName
        tracker.onScreenViewed(screenName)
    }
}
