/*
 * An Exception subclass that takes only a message, with no cause.
 */
package yo.activity

class YoActivityInputException(message: String) : Exception(message)
