/*
 * Defines the "clouds" layer as a placeholder layer with fixed settings.
 */
package app.scenario

class CloudLayer : PlaceholderLayer("clouds", 0xF5F5F5, 500000f, 80f, 40f, 840f, 90f)
