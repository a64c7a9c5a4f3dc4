package particle

import app.scenario.PlaceholderLayer

// Weather particles fall in front of everything, so the band is a faint veil over the arena.
class ParticleLayer : PlaceholderLayer("particles", 0xFFFFFF, 0f, 0f, 0f, 1000f, 600f, 0.1f)
