/*
 * Hosts one RadarFragment in the content area, with the launching intent's extras as its
 * arguments.
 */
package yo.radar

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import radar.RadarFragment

/**
 * Shows [RadarFragment] with the intent's extras as its arguments.
 */
class RadarActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the fragment, so adding it again would stack
        // a second one.
        if (savedInstanceState == null) {
            val fragment = RadarFragment()
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()
        }
    }
}
