package common

import android.content.Context

/**
 * The Android context an ad network loads its ads in.
 */
typealias AdContext = Context
