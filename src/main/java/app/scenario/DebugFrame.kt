package app.scenario

/**
 * Marks the bounds of the arena space, as a faint veil so the scene stays visible through it.
 */
class DebugFrame : PlaceholderLayer("debug_frame", 0xFF00FF, 0f, 0f, 0f, 1000f, 600f, 0.2f)
