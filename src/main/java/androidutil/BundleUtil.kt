package androidutil

import android.os.Bundle
import androidx.core.os.bundleOf

object BundleUtil {
    /**
     * Throws IllegalArgumentException for a value type a Bundle cannot hold.
     */
    fun toBundle(map: Map<String, Any?>): Bundle = bundleOf(*map.toList().toTypedArray())
}
