/*
 * A request to open an activity, with an action code and optional parameters.
 */
package searchui

import databundle.DataBundle

class OpenActivityRequest(val action: Int, val params: DataBundle?)
