package organizer

import androidx.fragment.app.Fragment

/**
 * Base of the landscape organizer screens shown in the main window's organizer container.
 */
open class OrganizerFragment : Fragment() {
    /**
     * Reloads the landscapes shown, after one of them changed.
     */
    open fun refresh() {
    }
}
