package com.dordalix.sw

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import java.net.URL
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.robolectric.Shadows.shadowOf

/**
 * Waits in real time for a text to show: answers arrive on Ktor's threads, and the main looper,
 * run here meanwhile, hands them to the screen.
 */
fun ComposeTestRule.waitForText(text: String) = waitUntil(20_000) {
    Thread.sleep(10)
    shadowOf(Looper.getMainLooper()).idle()
    onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
}

/** The temperature text of the device's current hour at (lat, lon), asked of the service directly. */
fun currentTemperature(services: String, lat: Double, lon: Double): String {
    val zone = ZoneId.systemDefault().id
    val hourly = Json.parseToJsonElement(
        URL("$services/v1/forecast?latitude=$lat&longitude=$lon&hourly=temperature_2m&timezone=$zone").readText()
    ).jsonObject.getValue("hourly").jsonObject
    val hour = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:00"))
    val index = hourly.getValue("time").jsonArray.indexOfFirst { it.jsonPrimitive.content == hour }
    return "${hourly.getValue("temperature_2m").jsonArray[index].jsonPrimitive.content}°C"
}

/** Rows of an hourly sheet, found by their "HH:00" time. */
val hourRow = SemanticsMatcher("an hourly row") { node ->
    node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text.matches(Regex("\\d\\d:00")) }
}
