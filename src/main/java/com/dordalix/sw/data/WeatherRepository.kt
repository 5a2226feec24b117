package com.dordalix.sw.data

import com.dordalix.sw.model.WeatherResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import java.time.ZoneId
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.Serializable

class WeatherRepository(private val client: HttpClient) {

    // The system property sw.services, when set, points both services at one other address,
    // such as the replacement in stubs/ on 127.0.0.1.
    private val services: String? = System.getProperty("sw.services")
    private val forecastUrl = (services ?: "https://api.open-meteo.com") + "/v1/forecast"
    private val searchUrl = (services ?: "https://geocoding-api.open-meteo.com") + "/v1/search"

    suspend fun getWeatherData(lat: Double, lon: Double): WeatherResponse =
        client.get(forecastUrl) {
            parameter("latitude", lat)
            parameter("longitude", lon)
            parameter("hourly", "temperature_2m,relative_humidity_2m,pressure_msl,wind_speed_10m,weather_code")
            // Times in the device's zone, as WeatherHelper.findCurrentHourIndex compares them
            // with the device clock.
            parameter("timezone", ZoneId.systemDefault().id)
            parameter("forecast_days", 7)
        }.body()

    /**
     * Places matching the query as "name, country" paired with (latitude, longitude); empty when
     * none match or the request fails.
     */
    suspend fun getCitySuggestions(query: String): List<Pair<String, Pair<Double, Double>>> =
        try {
            client.get(searchUrl) {
                parameter("name", query)
                parameter("count", 5)
                parameter("language", "uk")
            }.body<SearchResponse>().results.map {
                listOfNotNull(it.name, it.country).joinToString(", ") to (it.latitude to it.longitude)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            emptyList()
        }

    // The service leaves out "results" when nothing matches.
    @Serializable
    private class SearchResponse(val results: List<Place> = emptyList())

    @Serializable
    private class Place(val name: String, val country: String? = null, val latitude: Double, val longitude: Double)
}
