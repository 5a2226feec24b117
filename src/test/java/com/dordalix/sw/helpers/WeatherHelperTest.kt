/*
 * Plain JUnit tests of WeatherHelper with no Android host. They cover finding the device's current
 * hour in the forecast's times and the emoji for each WMO code group. They also cover folding
 * hourly values into daily rows. Times are built with the same "yyyy-MM-dd'T'HH:00" text the
 * forecast service uses.
 */
package com.dordalix.sw.helpers

import com.dordalix.sw.model.HourlyData
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Test

class WeatherHelperTest {
    private val hourFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:00")

    @Test
    fun currentHourIndexMatchesTheDeviceHourElseTheFirst() {
        val now = LocalDateTime.now()
        // Seven times, from three hours before now to three after, put the device's hour at index
        // 3.
        assertEquals(3, WeatherHelper.findCurrentHourIndex((-3L..3L).map { now.plusHours(it).format(hourFormat) }))
        // Times that match no hour of now fall back to index 0.
        assertEquals(0, WeatherHelper.findCurrentHourIndex(listOf("2000-01-01T00:00", "2000-01-01T01:00")))
    }

    @Test
    fun iconsFollowTheWmoCodeGroups() {
        val icons = listOf(0, 2, 48, 53, 65, 71, 81, 99, 4, null).map { WeatherHelper.getWeatherIcon(it) }
        // Codes 53 and 81 share 🌦️, while 4 and null belong to no group and both give ❓.
        assertEquals(listOf("☀️", "🌤️", "🌫️", "🌦️", "🌧️", "❄️", "🌦️", "⛈️", "❓", "❓"), icons)
    }

    @Test
    fun dailyRowsTakeMaxMinNoonCodeAverageHumidityAndTopWind() {
        // A whole day and six hours of the next, which has no noon.
        val hours = 0 until 30
        val start = LocalDate.of(2026, 12, 17).atStartOfDay()
        val days = WeatherHelper.mapToDailyForecast(
            HourlyData(
                time = hours.map { start.plusHours(it.toLong()).format(hourFormat) },
                temperatures = hours.map { if (it == 5) -4.5 else it / 2.0 },
                pressures = hours.map { 1000.0 },
                windSpeeds = hours.map { (it % 7).toDouble() },
                humidities = hours.map { if (it % 2 == 0) 50 else 71 },
                weatherCodes = hours.map { if (it == 12) 95 else 3 }
            )
        )
        assertEquals(2, days.size)
        val (first, second) = days
        assertEquals("Чт, 17 груд.", first.date)
        assertEquals("2026-12-17", first.fullDate)
        // Day one (hours 0–23): max 23/2 = 11.5; min is hour 5's -4.5; code is noon's 95; humidity
        // averages twelve 50s and twelve 71s to 60.5, shown as 60; top wind is 6, since each
        // hour's wind is its hour mod 7.
        assertEquals(listOf(11.5, -4.5, 95.0, 60.0, 6.0), listOf(first.max, first.min, first.code.toDouble(), first.humidity.toDouble(), first.windSpeed))
        assertEquals("2026-12-18", second.fullDate)
        // Day two (hours 24–29): temperatures run 12.0 to 14.5; without noon the code is 0 though
        // every hour holds 3; humidity again averages 60.5 to 60; wind mod 7 gives 3, 4, 5, 6, 0,
        // 1, so the top is 6.
        assertEquals(listOf(14.5, 12.0, 0.0, 60.0, 6.0), listOf(second.max, second.min, second.code.toDouble(), second.humidity.toDouble(), second.windSpeed))
    }
}
