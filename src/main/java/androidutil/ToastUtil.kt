package androidutil

import android.widget.Toast

object ToastUtil {
    private const val SHORT_MS = 2000
    private const val LONG_MS = 3500

    /**
     * Android offers only two toast lengths (2 s and 3.5 s): the nearer one to [ms] is taken.
     */
    fun duration(ms: Int): Int = if (ms > (SHORT_MS + LONG_MS) / 2) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
}
