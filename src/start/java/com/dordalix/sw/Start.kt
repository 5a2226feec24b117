// The README's start, not a test: runs MainActivity under Robolectric, the app's Android host
// here, against the web services' replacement from stubs/ on 127.0.0.1, prints the texts that the
// screen shows and saves it as target/screen.png.
package com.dordalix.sw

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import com.dordalix.sw.stubs.WeatherServiceStub
import java.io.File
import kotlin.system.exitProcess
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Robolectric runs MainActivity on the JVM; native graphics mode lets captureToImage draw real
 * pixels into the saved PNG.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() = WeatherServiceStub().use { services ->
        System.setProperty("sw.services", services.url)
        ActivityScenario.launch(MainActivity::class.java).use {
            // Waits for the hPa text that marks a loaded forecast, then for Compose to settle
            // before the screen is read and drawn.
            rule.waitForText("hPa")
            rule.waitForIdle()
            texts(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach(::println)
            val png = File("target/screen.png")
            png.outputStream().use {
                rule.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
            }
            println("Screen saved as $png")
        }
    }

    /**
     * Walks the tree depth-first: a node's own Text entries, none if it has no Text, then each
     * child's in order. The unmerged tree keeps every text on its own node.
     */
    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Runs the one test through JUnit so the start works as a plain program: failure
            // traces are printed, and the exit code is 0 on success and 1 otherwise.
            val result = JUnitCore.runClasses(Start::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
