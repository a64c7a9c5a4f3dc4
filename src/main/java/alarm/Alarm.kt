/*
 * An alarm known only by its id, as AlarmEvents.onAlarmStarted carries it.
 */
package alarm

class Alarm(val id: Long)
