/*
 * Helpers that turn hourly weather lists into values for display. findCurrentHourIndex finds the
 * entry for the device's current hour, getWeatherIcon maps a weather code to an emoji, and
 * mapToDailyForecast groups the hourly data into consecutive 24-entry days. The three functions
 * are independent and keep no state. The daily mapper reads time, temperatures, weatherCodes,
 * humidities and windSpeeds from HourlyData using the same index.
 */
package com.dordalix.sw.helpers

import com.dordalix.sw.model.DayForecast
import com.dordalix.sw.model.HourlyData
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale

object WeatherHelper {
    /**
     * Повертає індекс поточної години у списку строкового формату "yyyy-MM-dd'T'HH:00"
     */
    fun findCurrentHourIndex(timeList: List<String>): Int {
        try {
            // Minutes are fixed to 00 so the string matches an hourly entry; if the list uses
            // another format or has no entry for this hour, the result falls back to index 0.
            val currentHourStr = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:00"))
            val index = timeList.indexOf(currentHourStr)
            if (index != -1) return index
        } catch (e: Exception) {}
        return 0
    }

    /**
     * Повертає емодзі для коду погоди (WMO code)
     */
    fun getWeatherIcon(code: Int?): String {
        // Any code not listed here, including null, gives the question-mark icon.
        return when (code) {
            0 -> "☀️"
            1, 2, 3 -> "🌤️"
            45, 48 -> "🌫️"
            51, 53, 55 -> "🌦️"
            61, 63, 65 -> "🌧️"
            71, 73, 75 -> "❄️"
            80, 81, 82 -> "🌦️"
            95, 96, 99 -> "⛈️"
            else -> "❓"
        }
    }

    /**
     * Перетворює погодинні дані на список прогнозів на день (агрегує по 24 години)
     */
    fun mapToDailyForecast(hourly: HourlyData): List<DayForecast> {
        val result = mutableListOf<DayForecast>()
        val ukLocale = Locale.forLanguageTag("uk-UA")
        
        // Ділимо масив на фрагменти по 24 години (один день)
        for (i in hourly.time.indices step 24) {
            // The last chunk may be shorter than 24: with 36 entries, the chunks cover indices
            // 0–23 and 24–35.
            val endIndex = minOf(i + 24, hourly.time.size)
            val dayIndices = i until endIndex

            val dateString = hourly.time[i].substringBefore("T")
            val date = LocalDate.parse(dateString)

            val dayOfWeek = date.dayOfWeek.getDisplayName(TextStyle.SHORT, ukLocale)
                .replaceFirstChar { it.uppercase() }
            val dayOfMonth = date.dayOfMonth
            val month = date.month.getDisplayName(TextStyle.SHORT, ukLocale)

            result.add(
                DayForecast(
                    date = "$dayOfWeek, $dayOfMonth $month",
                    fullDate = dateString,
                    max = dayIndices.map { hourly.temperatures[it] }.maxOrNull() ?: 0.0,
                    min = dayIndices.map { hourly.temperatures[it] }.minOrNull() ?: 0.0,
                    // Код погоди беремо для полудня (якщо є)
                    code = hourly.weatherCodes.getOrNull(i + 12) ?: 0,
                    humidity = dayIndices.map { hourly.humidities[it] }.average().toInt(),
                    windSpeed = dayIndices.map { hourly.windSpeeds[it] }.maxOrNull() ?: 0.0
                )
            )
        }
        return result
    }
}
