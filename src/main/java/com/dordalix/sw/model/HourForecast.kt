package com.dordalix.sw.model

/**
 * One row of the hourly sheet; icon is the weather emoji.
 */
data class HourForecast(
    val time: String,
    val temp: Double,
    val icon: String,
    val humidity: Int,
    val wind: Double
)
