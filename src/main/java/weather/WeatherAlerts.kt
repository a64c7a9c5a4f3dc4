/*
 * Holds a location's weather alerts, each known by its id.
 */
package weather

class WeatherAlerts(val items: List<Alert>) {
    class Alert(val id: String)
}
