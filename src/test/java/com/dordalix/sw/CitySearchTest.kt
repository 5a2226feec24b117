/*
 * Tests the city search against WeatherServiceStub, each test pointing the app at it through
 * sw.services before launching MainActivity. The first test types into the search field, waits out
 * the delay before a search, picks a suggestion and relaunches, checking what the screen and field
 * show at each step. The second test puts a local proxy between app and stub that holds back the
 * first forecast answer until a picked place is showing. It then checks that the late answer
 * leaves the picked place on screen. Expected temperatures are asked of the stub directly through
 * currentTemperature.
 */
package com.dordalix.sw

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.dordalix.sw.stubs.WeatherServiceStub
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URL
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CitySearchTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Advances the paused main looper's clock by 500 ms and runs every task due within it, so any
     * delay scheduled there before a search has run out.
     */
    private fun debounce() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    @Test
    fun searchPickAndNextLaunchOpensOnThePickedPlace(): Unit = WeatherServiceStub().use { services ->
        System.setProperty("sw.services", services.url)
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitForText("hPa")
        val field = rule.onNode(hasSetTextAction())

        // Two letters ask nothing, though the service would match them.
        field.performTextInput("Ки")
        debounce()
        // Gives a request, if one went out, real time to come back on Ktor's threads before no
        // popup is asserted.
        Thread.sleep(500)
        rule.onAllNodes(isPopup()).assertCountEquals(0)

        // Replaces the whole text, so the field holds just Київ; further input would be added to
        // the two letters already there.
        field.performTextReplacement("Київ")
        debounce()
        // The stub's Київ entry comes back as name and country, which the repository joins with ",
        // ".
        rule.waitForText("Київ, Україна")
        // A rotation keeps the typed text and the open suggestions.
        scenario.recreate()
        assertEquals("Київ", field.fetchSemanticsNode().config[SemanticsProperties.EditableText].text)
        rule.waitForText("Київ, Україна")
        rule.onNodeWithText("Київ, Україна").performClick()
        // The picked place's temperature for the device's current hour, taken from the stub at
        // Київ's coordinates.
        val kyiv = currentTemperature(services.url, 50.45, 30.52)
        rule.waitForText(kyiv)
        rule.onAllNodes(isPopup()).assertCountEquals(0)
        assertEquals("", field.fetchSemanticsNode().config[SemanticsProperties.EditableText].text)

        // A fresh launch showing Київ's temperature and name means the pick outlives the closed
        // activity.
        scenario.close()
        ActivityScenario.launch(MainActivity::class.java)
        rule.waitForText(kyiv)
        rule.onNodeWithText("Київ, Україна").assertExists()
    }

    @Test
    fun aPickWhileTheSavedPlaceIsStillLoadingShowsThePickedPlace(): Unit = WeatherServiceStub().use { services ->
        // Passes requests on to the services, holding the first forecast (the saved place's) until released.
        val release = CountDownLatch(1)
        val answered = CountDownLatch(1)
        val first = AtomicBoolean(true)
        val proxy = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // A thread pool lets the search and the picked place's forecast be answered while the
        // first handler waits on release.
        proxy.executor = Executors.newCachedThreadPool()
        proxy.createContext("/") { exchange ->
            val held = exchange.requestURI.path == "/v1/forecast" && first.getAndSet(false)
            if (held) release.await(20, TimeUnit.SECONDS)
            // The request URI keeps both path and query, so the stub sees the app's request
            // unchanged.
            val body = URL(services.url + exchange.requestURI).readBytes()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
            if (held) answered.countDown()
        }
        proxy.start()
        System.setProperty("sw.services", "http://127.0.0.1:${proxy.address.port}")
        ActivityScenario.launch(MainActivity::class.java)

        rule.onNode(hasSetTextAction()).performTextInput("Londrina")
        debounce()
        rule.waitForText("Londrina, Brazil")
        rule.onNodeWithText("Londrina, Brazil").performClick()
        val londrina = currentTemperature(services.url, -23.31, -51.16)
        rule.waitForText(londrina)

        release.countDown()
        // After the held answer is written, the main looper runs for about 50 × 10 ms of real time
        // so the late answer can reach the screen.
        answered.await(20, TimeUnit.SECONDS)
        repeat(50) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }
        rule.onNodeWithText(londrina).assertExists()
        proxy.stop(0)
    }
}
