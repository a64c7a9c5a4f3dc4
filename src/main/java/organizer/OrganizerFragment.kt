package organizer

import androidx.fragment.app.Fragment

open class OrganizerFragment : Fragment() {
    /**
     * Reloads the landscapes shown, after one of them changed.
     */
    open fun refresh() {
    }
}
