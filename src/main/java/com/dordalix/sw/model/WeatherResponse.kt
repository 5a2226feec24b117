/*
 * Serializable root wrapper holding a single hourly data block.
 */
package com.dordalix.sw.model

import kotlinx.serialization.Serializable

@Serializable
data class WeatherResponse(
    val hourly: HourlyData
)
