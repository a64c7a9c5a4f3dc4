package scene

import app.village.VillageLevel

class Place {
    object Id {
        /**
         * Off the yard, on the road.
         */
        fun outside(): VillageLevel.Id = VillageLevel.Id.ROAD
    }
}
