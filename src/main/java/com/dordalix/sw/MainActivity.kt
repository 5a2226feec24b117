package com.dordalix.sw

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.dordalix.sw.data.SettingsManager
import com.dordalix.sw.data.WeatherRepository
import com.dordalix.sw.ui.WeatherViewModel
import io.ktor.client.HttpClient
import io.ktor.client.engine.android.Android
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

class MainActivity : ComponentActivity() {

    /**
     * A new client is built for each activity instance, for example again after a rotation.
     */
    private val client = HttpClient(Android) {
        install(ContentNegotiation) {
            // Response fields with no matching property are skipped instead of failing the decode.
            json(Json { ignoreUnknownKeys = true })
        }
    }

    private val repository by lazy { WeatherRepository(client) }

    /**
     * Lazy, so the activity is used as a context only after onCreate, once it is attached.
     */
    private val settingsManager by lazy { SettingsManager(this) }

    // Pass the repository and settings into the ViewModel
    private val viewModel by lazy { WeatherViewModel(repository, settingsManager) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            WeatherApp(viewModel)
        }
    }
}
