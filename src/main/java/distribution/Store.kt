/*
 * The stores a build may come from; ServerHost checks its store against these.
 */
package distribution

enum class Store {
    PLAY_STORE,
    BETA,
    RUSTORE,
    APPBAZAR,
    HUAWEI,
    AMAZON
}
