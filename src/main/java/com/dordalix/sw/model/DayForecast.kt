package com.dordalix.sw.model

/**
 * One day of the forecast; fullDate is its ISO date (yyyy-MM-dd), date the text shown.
 */
data class DayForecast(
    val date: String,
    val fullDate: String,
    val max: Double,
    val min: Double,
    val code: Int,
    val humidity: Int,
    val windSpeed: Double
)
