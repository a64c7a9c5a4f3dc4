/*
 * Another name for distribution.Store, used as the build's distribution source.
 */
package build

typealias DistributionSource = distribution.Store
