package asset

/**
 * An asset file of the landscape, at [path] under the landscape's asset folder.
 */
class Asset(val path: String)
