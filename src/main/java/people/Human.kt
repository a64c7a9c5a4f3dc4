/*
 * Lists the two humans; BenchFlags derives bench state keys from their names.
 */
package people

enum class Human {
    GRANDPA,
    GRANDMA
}
