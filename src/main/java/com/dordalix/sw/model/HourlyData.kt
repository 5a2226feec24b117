package com.dordalix.sw.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The forecast service's hourly arrays; entry i of each list belongs to time[i].
 */
@Serializable
data class HourlyData(
    val time: List<String>,
    @SerialName("temperature_2m") val temperatures: List<Double>,
    @SerialName("pressure_msl") val pressures: List<Double>,
    @SerialName("wind_speed_10m") val windSpeeds: List<Double>,
    @SerialName("relative_humidity_2m") val humidities: List<Int>,
    @SerialName("weather_code") val weatherCodes: List<Int>
)
