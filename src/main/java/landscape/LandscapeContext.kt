package landscape

import context.RenderContext
import context.SpineContext
import model.Moment
import rs.core.event.DeltaEvent
import rs.core.event.ValueSignal
import scene.SceneContext
import season.SeasonHolder
import season.SeasonProvider
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationManager
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.util.TimeZone

/**
 * What a landscape is drawn for: the season context of its skeletons, the scene state shared by
 * its scripts and the wind. Each change is announced on [onChange] with a LandscapeContextDelta.
 */
class LandscapeContext(private val weather: () -> LandscapeWeather) {
    val onChange = ValueSignal<DeltaEvent>()

    private val sceneContext = SceneContext()
    private val renderContext = RenderContext()
    private var spineContext = SpineContext(seasonOf(LocalDate.now().monthValue))

    fun getSceneContext(): SceneContext = sceneContext

    fun getRenderContext(): RenderContext = renderContext

    fun getSpineContext(): SpineContext = spineContext

    fun setSeason(value: String) {
        if (spineContext.getName() == value) return
        spineContext = SpineContext(value)
        onChange.dispatch(DeltaEvent("change", LandscapeContextDelta(all = true)))
    }

    /**
     * Metres a second, of the landscape's weather; the model tells its side.
     */
    fun getWindSpeed(): Float = weather().current.wind.speed

    fun sizeChanged() {
        onChange.dispatch(DeltaEvent("change", LandscapeContextDelta(size = true)))
    }

    // The season as app.scenario.SeasonalActionController reads it
    val seasonHolder = SeasonHolder(SeasonProvider(spineContext.getName())).also { holder ->
        onChange.add { holder.season.setSeasonId(spineContext.getName()) }
    }

    // The moment on screen (MainWindow hands it on): the season follows its month, the sun and the
    // day its time
    private var moment: Moment? = null

    fun setMoment(value: Moment) {
        moment = value
        value.onChange.add { setSeason(seasonOf(getLocalDateTime().monthValue)) }
        setSeason(seasonOf(getLocalDateTime().monthValue))
    }

    /**
     * The date and time on screen, in the location's time zone; now while no moment is handed on.
     */
    fun getLocalDateTime(): LocalDateTime =
        moment?.let { Instant.ofEpochMilli(it.localTime).atZone(ZoneOffset.UTC).toLocalDateTime() } ?: LocalDateTime.now()

    // The sun (PigRocketLaunchScene's sputnik shows only once the sun is down)
    /**
     * Degrees of the sun above the horizon at the moment on screen, at the selected location. A location without a
     * known position is taken on the equator at its time zone's longitude.
     */
    fun getSunElevation(): Double {
        val locations = YoModel.locationManager
        val info = locations.resolveInfo(locations.selectedId ?: LocationManager.HOME_ID)
        val now = moment?.time ?: System.currentTimeMillis()
        var latitude = info?.earthPosition?.latitude ?: Double.NaN
        var longitude = info?.earthPosition?.longitude ?: Double.NaN
        if (latitude.isNaN() || longitude.isNaN()) {
            latitude = 0.0
            longitude = (info?.timeZone ?: TimeZone.getDefault()).getOffset(now) / 3600000.0 * 15.0
        }
        val utc = Instant.ofEpochMilli(now).atZone(ZoneOffset.UTC)
        val declination = Math.toRadians(-23.44 * Math.cos(2.0 * Math.PI / 365.0 * (utc.dayOfYear + 10)))
        val hours = utc.hour + utc.minute / 60.0 + utc.second / 3600.0
        val hourAngle = Math.toRadians(15.0 * (hours + longitude / 15.0 - 12.0))
        val lat = Math.toRadians(latitude)
        val sin = Math.sin(lat) * Math.sin(declination) + Math.cos(lat) * Math.cos(declination) * Math.cos(hourAngle)
        return Math.toDegrees(Math.asin(sin.coerceIn(-1.0, 1.0)))
    }

    companion object {
        fun seasonOf(month: Int): String = when (month) {
            12, 1, 2 -> "winter"
            3, 4, 5 -> "spring"
            6, 7, 8 -> "summer"
            else -> "autumn"
        }
    }
}
