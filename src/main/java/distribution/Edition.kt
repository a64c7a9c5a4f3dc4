/*
 * The app's editions; ServerHost compares against FREE for ads, billing and locking.
 */
package distribution

enum class Edition {
    FREE,
    UNLIMITED
}
