// Stands in for Firebase Dynamic Links' link builder (see FirebaseDynamicLinks.kt).
package com.google.firebase.dynamiclinks

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.security.MessageDigest

/**
 * Builds dynamic links entirely on the device: the Builder stores the link, prefix and platform
 * parameters, rejects a missing or non-http(s) link or a non-https prefix with a failed Task, and
 * makes the short link's path from the first 4 or 17 bytes of a SHA-256 digest of the long link,
 * each taken modulo 62 into ALPHABET; the real Firebase service has its server issue the short
 * link.
 */
class DynamicLink private constructor() {
    class AndroidParameters private constructor(val minimumVersion: Int) {
        class Builder {
            private var minimumVersion = 0

            fun setMinimumVersion(version: Int): Builder {
                minimumVersion = version
                return this
            }

            fun build(): AndroidParameters = AndroidParameters(minimumVersion)
        }
    }

    class IosParameters private constructor(val bundleId: String) {
        class Builder(private val bundleId: String) {
            fun build(): IosParameters = IosParameters(bundleId)
        }
    }

    class Builder internal constructor() {
        private var link: Uri? = null
        private var domainUriPrefix: String? = null
        private var androidParameters: AndroidParameters? = null
        private var iosParameters: IosParameters? = null

        fun setLink(link: Uri): Builder {
            this.link = link
            return this
        }

        fun setDomainUriPrefix(prefix: String): Builder {
            domainUriPrefix = prefix
            return this
        }

        fun setAndroidParameters(parameters: AndroidParameters): Builder {
            androidParameters = parameters
            return this
        }

        fun setIosParameters(parameters: IosParameters): Builder {
            iosParameters = parameters
            return this
        }

        /**
         * The service takes only an absolute http(s) link and an https prefix. The suffix is a
         * digest of the long link, 4 characters for SHORT and 17 for UNGUESSABLE.
         */
        fun buildShortDynamicLink(suffix: Int): Task<ShortDynamicLink> {
            val link = link
            val prefix = domainUriPrefix?.trimEnd('/')
            if (link == null || link.scheme != "http" && link.scheme != "https" || link.host.isNullOrEmpty()) {
                return Tasks.forException(IllegalArgumentException("Bad link: $link"))
            }
            if (prefix == null || !prefix.startsWith("https://") || Uri.parse(prefix).host.isNullOrEmpty()) {
                return Tasks.forException(IllegalArgumentException("Bad domain URI prefix: $prefix"))
            }
            val longLink = Uri.parse("$prefix/").buildUpon().appendQueryParameter("link", link.toString())
            androidParameters?.let { longLink.appendQueryParameter("amv", it.minimumVersion.toString()) }
            iosParameters?.let { longLink.appendQueryParameter("ibi", it.bundleId) }
            val length = if (suffix == ShortDynamicLink.Suffix.SHORT) 4 else 17
            val shortLink = Uri.parse(prefix + "/" + digest(longLink.build().toString(), length))
            return Tasks.forResult(object : ShortDynamicLink {
                override val shortLink: Uri = shortLink
                override val previewLink: Uri = shortLink.buildUpon().appendQueryParameter("d", "1").build()
            })
        }

        private fun digest(text: String, length: Int): String {
            val bytes = MessageDigest.getInstance("SHA-256").digest(text.toByteArray())
            return (0 until length).map { ALPHABET[(bytes[it].toInt() and 0xff) % ALPHABET.length] }.joinToString("")
        }
    }

    private companion object {
        const val ALPHABET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
    }
}
