// Stand-in for the two web services that WeatherRepository calls (the hourly forecast service and
// the city-search service), for the tests and the README's start: an HTTP server on 127.0.0.1
// answering GET /v1/forecast and /v1/search. Forecast values are worked out from the coordinates
// and the hour; places come from the short list below.
package com.dordalix.sw.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

class WeatherServiceStub : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** The address to give the app as the system property sw.services. */
    val url get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/v1/forecast") { answer(it, ::forecast) }
        server.createContext("/v1/search") { answer(it, ::search) }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun answer(exchange: HttpExchange, handler: (Map<String, String>) -> JsonObject) {
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { "=" in it }.associate {
            val (key, value) = it.split("=", limit = 2)
            key to URLDecoder.decode(value, "UTF-8")
        }
        val (status, json) = try {
            200 to handler(query)
        } catch (e: RuntimeException) {
            400 to buildJsonObject { put("error", true); put("reason", e.message ?: "bad request") }
        }
        val body = json.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    /** Hourly values from 00:00 today in the zone asked, for forecast_days days. */
    private fun forecast(query: Map<String, String>): JsonObject {
        val lat = query.getValue("latitude").toDouble()
        val lon = query.getValue("longitude").toDouble()
        val zone = ZoneId.of(query["timezone"] ?: "GMT")
        val start = LocalDate.now(zone).atStartOfDay(zone)
        val times = List((query["forecast_days"] ?: "7").toInt() * 24) { start.plusHours(it.toLong()) }
        val variables = query.getValue("hourly").split(",")
        return buildJsonObject {
            put("latitude", lat)
            put("longitude", lon)
            put("timezone", zone.id)
            putJsonObject("hourly") {
                putJsonArray("time") { times.forEach { add(JsonPrimitive(it.format(TIME))) } }
                for (variable in variables) {
                    putJsonArray(variable) { times.forEach { add(value(variable, lat, lon, it)) } }
                }
            }
        }
    }

    /** Values follow the sun: the hour of day is local solar time at lon, whatever zone is asked. */
    private fun value(variable: String, lat: Double, lon: Double, time: ZonedDateTime): JsonPrimitive {
        val hours = time.toEpochSecond() / 3600.0 + lon / 15
        val day = floor(hours / 24)
        val hour = hours - day * 24
        // Warmest about 15:00, coldest about 03:00.
        val daily = sin((hour - 9) * Math.PI / 12)
        return when (variable) {
            "temperature_2m" -> JsonPrimitive(round1(28 - 0.45 * abs(lat) + 3 * sin(day / 2) + 5 * daily))
            "relative_humidity_2m" -> JsonPrimitive((60 + 15 * cos(day + lat) - 20 * daily).roundToInt())
            "pressure_msl" -> JsonPrimitive(round1(1013 + 9 * sin(day / 3 + lat)))
            "wind_speed_10m" -> JsonPrimitive(round1(8 + 6 * sin(day) + 4 * sin(hour / 4 + lat)))
            "weather_code" -> JsonPrimitive(CODES[(day * 7 + hour / 6).toInt().mod(CODES.size)])
            else -> throw IllegalArgumentException("Cannot initialize WeatherVariable from invalid String value $variable")
        }
    }

    /** Places whose name starts with the name asked, at most count of them. */
    private fun search(query: Map<String, String>): JsonObject {
        val name = query.getValue("name")
        val matches = PLACES.filter { it.name.startsWith(name, ignoreCase = true) }
            .take((query["count"] ?: "10").toInt())
        return buildJsonObject {
            // Like the service, no "results" at all when nothing matches.
            if (matches.isNotEmpty()) putJsonArray("results") {
                matches.forEach { (city, country, lat, lon) ->
                    add(buildJsonObject { put("name", city); put("latitude", lat); put("longitude", lon); put("country", country) })
                }
            }
            put("generationtime_ms", 0.1)
        }
    }

    private data class Place(val name: String, val country: String, val lat: Double, val lon: Double)

    private companion object {
        val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm")
        val CODES = listOf(0, 1, 2, 3, 45, 51, 61, 71, 80, 95)
        val PLACES = listOf(
            Place("Київ", "Україна", 50.45, 30.52),
            Place("Львів", "Україна", 49.84, 24.03),
            Place("Одеса", "Україна", 46.48, 30.73),
            Place("Харків", "Україна", 49.99, 36.23),
            Place("Дніпро", "Україна", 48.46, 35.05),
            Place("London", "United Kingdom", 51.51, -0.13),
            Place("London", "Canada", 42.98, -81.23),
            Place("Londrina", "Brazil", -23.31, -51.16),
            Place("Bar", "Montenegro", 42.09, 19.1),
        )

        fun round1(x: Double) = (x * 10).roundToInt() / 10.0
    }
}
