/*
 * Tests the main screen under Robolectric, against a new WeatherServiceStub that is closed after
 * each test. launch points the app at a URL and waits for "hPa" when the URL is the stub's,
 * otherwise for the error text "Помилка". One test covers the default place with seven day rows,
 * another a failed request. Two more open the hourly sheet, once from the current weather and once
 * from a day row.
 */
package com.dordalix.sw

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import com.dordalix.sw.stubs.WeatherServiceStub
import java.net.ServerSocket
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.TextStyle
import java.util.Locale
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val services = WeatherServiceStub()

    @After
    fun stop() = services.close()

    private fun launch(url: String = services.url) {
        System.setProperty("sw.services", url)
        ActivityScenario.launch(MainActivity::class.java)
        rule.waitForText(if (url == services.url) "hPa" else "Помилка")
    }

    /**
     * The first text of each node that hourRow matches, that is each "HH:00" row, in tree order.
     */
    private fun hourRows() = rule.onAllNodes(hourRow).fetchSemanticsNodes()
        .map { it.config[SemanticsProperties.Text].first().text }

    @Test
    fun launchShowsTheDefaultPlaceCurrentHourAndSevenDays() {
        // Far from UTC, so the forecast's hours must come in the device's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"))
        launch()
        rule.onNodeWithText("Bar, Montenegro").assertExists()
        // The stub is asked for 42.1, 19.1 at the device's current hour, in the same zone, so the
        // screen must show the value of that hour.
        rule.onNodeWithText(currentTemperature(services.url, 42.1, 19.1)).assertExists()
        rule.onAllNodesWithText("...").assertCountEquals(0)
        // Each day row's text holds "°/", so seven matches are the seven days asked for with
        // forecast_days.
        rule.onAllNodesWithText("°/", substring = true).assertCountEquals(7)
    }

    @Test
    fun failedRequestShowsErrorAsTheTemperatureOnly() {
        // The port is free when taken and closed at once, so nothing listens there and the
        // forecast request fails.
        launch("http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
        rule.onNodeWithText("Bar, Montenegro").assertExists()
        // The place name still shows, while exactly three texts read "...".
        rule.onAllNodesWithText("...").assertCountEquals(3)
    }

    @Test
    fun currentWeatherOpensTheNext24HoursFromNow() {
        launch()
        rule.onNodeWithText("Детальніше на сьогодні ▼").performClick()
        rule.onNodeWithText("Найближчі 24 години (", substring = true).assertExists()
        // Today's sheet begins at the device's current hour, for example 09:00 at 9:40.
        assertEquals("%02d:00".format(LocalTime.now().hour), hourRows().first())
    }

    @Test
    fun dayRowOpensThatDaysHoursAndDismissClosesIt() {
        launch()
        // Index 2 is the row two days after today, matching plusDays(2) below.
        rule.onAllNodesWithText("°/", substring = true)[2].performClick()
        val uk = Locale.forLanguageTag("uk-UA")
        val day = LocalDate.now().plusDays(2)
        // Built in Ukrainian as "Weekday, D Month", with the full weekday capitalised and the full
        // month name.
        val title = day.dayOfWeek.getDisplayName(TextStyle.FULL, uk).replaceFirstChar { it.titlecase(uk) } +
            ", ${day.dayOfMonth} " + day.month.getDisplayName(TextStyle.FULL, uk)
        rule.onNodeWithText(title).assertExists()
        // A later day's sheet begins at midnight rather than at the current hour.
        assertEquals("00:00", hourRows().first())
        // A tap on the scrim above the sheet.
        rule.onNodeWithContentDescription("Close sheet").performTouchInput { click(topCenter) }
        rule.onAllNodesWithText(title).assertCountEquals(0)
    }
}
