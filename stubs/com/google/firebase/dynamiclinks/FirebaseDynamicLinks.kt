// Stands in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links, served by no
// registry here; the service shut down in 2025). It builds the short link itself from the link
// and the domain prefix it is given, and fails, as the service does, on a link or prefix it would
// refuse.
package com.google.firebase.dynamiclinks

class FirebaseDynamicLinks private constructor() {
    fun createDynamicLink(): DynamicLink.Builder = DynamicLink.Builder()

    companion object {
        private val instance = FirebaseDynamicLinks()

        @JvmStatic
        fun getInstance(): FirebaseDynamicLinks = instance
    }
}
