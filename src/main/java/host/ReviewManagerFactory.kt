/*
 * Returns a new ReviewManager from each call to create.
 */
package host

import rslib.ReviewManager

class ReviewManagerFactory {
    fun create(): ReviewManager = ReviewManager()
}
