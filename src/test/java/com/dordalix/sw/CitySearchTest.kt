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
import java.time.Duration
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
        Thread.sleep(500)
        rule.onAllNodes(isPopup()).assertCountEquals(0)

        field.performTextReplacement("Київ")
        debounce()
        rule.waitForText("Київ, Україна")
        rule.onNodeWithText("Київ, Україна").performClick()
        val kyiv = currentTemperature(services.url, 50.45, 30.52)
        rule.waitForText(kyiv)
        rule.onAllNodes(isPopup()).assertCountEquals(0)
        assertEquals("", field.fetchSemanticsNode().config[SemanticsProperties.EditableText].text)

        scenario.recreate()
        rule.waitForText(kyiv)
        rule.onNodeWithText("Київ, Україна").assertExists()
    }
}
