/*
 * Why folder access is requested; landscape saving is the only reason.
 */
package ui

enum class StorageAccessReason {
    SAVE_LANDSCAPE
}
