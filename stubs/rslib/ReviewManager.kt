// Stands in for Play in-app review (com.google.android.play:review): there is no Play Store on
// this host, so the review flow cannot start and the caller's fallback runs, as it does when Play
// refuses the review request.
package rslib

import android.app.Activity
import rs.core.p
import rs.core.thread.Threads

class ReviewManager {
    fun launchReview(activity: Activity, onFallback: () -> Unit) {
        p("ReviewManager", "in-app review unavailable, fallback")
        Threads.main.post {
            if (!activity.isFinishing) onFallback()
        }
    }
}
