/*
 * Starts the weather app: the activity wires a JSON-configured Ktor client into WeatherRepository,
 * pairs it with SettingsManager, and hands both to a WeatherViewModel built through a factory.
 * WeatherApp then draws the whole screen from that view model: a search field with a suggestion
 * menu, the current conditions, a row of details, a daily forecast list and an optional hourly
 * sheet. The composable holds no screen state of its own; it reads view-model properties and sends
 * taps and keystrokes back to view-model methods or fields.
 */
package com.dordalix.sw

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.PopupProperties
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.dordalix.sw.data.SettingsManager
import com.dordalix.sw.data.WeatherRepository
import com.dordalix.sw.helpers.WeatherDetail
import com.dordalix.sw.ui.ForecastList
import com.dordalix.sw.ui.HourlyWeatherSheet
import com.dordalix.sw.ui.WeatherViewModel
import io.ktor.client.HttpClient
import io.ktor.client.engine.android.Android
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

class MainActivity : ComponentActivity() {

    /**
     * Built only for a new view model, which keeps it across rotations and closes it when cleared.
     */
    private val client by lazy {
        // Uses the Android engine with content negotiation, so responses are decoded into Kotlin
        // types through kotlinx.serialization; ignoreUnknownKeys skips fields a response has but
        // the model classes lack, instead of failing the decode.
        HttpClient(Android) {
            install(ContentNegotiation) {
                json(Json { ignoreUnknownKeys = true })
            }
        }
    }

    /**
     * First touched inside the view-model initializer, which also forces the client, so neither
     * exists until a view model is actually built.
     */
    private val repository by lazy { WeatherRepository(client) }

    /**
     * Lazy, so the context is taken only after onCreate, once the activity is attached. The
     * application's, as the view model outlives the activity.
     */
    private val settingsManager by lazy { SettingsManager(applicationContext) }

    // Pass the repository and settings into the ViewModel, kept across configuration changes
    private val viewModel by viewModels<WeatherViewModel> {
        // addCloseable gets the same lazy client the repository received, so clearing the view
        // model closes the client the repository uses; on a configuration change the stored view
        // model is returned and this initializer does not run.
        viewModelFactory { initializer { WeatherViewModel(repository, settingsManager).apply { addCloseable(client) } } }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // The view model is looked up from the activity's ViewModelStore when this content
            // reads it.
            WeatherApp(viewModel)
        }
    }
}

/**
 * Lays out search, current weather, details and forecast top to bottom in one column, with the
 * hourly sheet composed after that column inside the same Surface when requested.
 */
@Composable
fun WeatherApp(viewModel: WeatherViewModel) {
        // Captured during composition because a CompositionLocal can't be read inside the click
        // lambda; used to take focus off the search field once a suggestion is picked.
        val focusManager = LocalFocusManager.current
        MaterialTheme {
                Surface(
                        modifier = Modifier.fillMaxSize(),
                        color = MaterialTheme.colorScheme.background
                ) {
                        // statusBarsPadding comes before padding, so the 16 dp margin is added
                        // inside the status-bar inset rather than overlapping it.
                        Column(
                                modifier = Modifier
                                        .fillMaxSize()
                                        .statusBarsPadding()
                                        .padding(16.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                                // --- Поле пошуку та Авто-меню ---
                                Box(modifier = Modifier.fillMaxWidth()) {
                                        // Controlled field: it shows searchQuery and each edit
                                        // only assigns it, so the text on screen is whatever the
                                        // view model holds after that assignment.
                                        OutlinedTextField(
                                                value = viewModel.searchQuery,
                                                onValueChange = {
                                                        viewModel.searchQuery = it
                                                },
                                                modifier = Modifier.fillMaxWidth(),
                                                label = { Text("Знайти місто...") },
                                                singleLine = true
                                        )
                                        // Anchored to the enclosing Box so it opens under the
                                        // field; its visibility follows viewModel.expanded alone,
                                        // so a dismissal closes it only through
                                        // dismissSuggestions.
                                        DropdownMenu(
                                                expanded = viewModel.expanded,
                                                onDismissRequest = {
                                                        viewModel.dismissSuggestions()
                                                },
                                                modifier = Modifier.fillMaxWidth(0.9f),
                                                // Меню не забирає фокус у поля пошуку
                                                properties = PopupProperties(
                                                        focusable = false
                                                )
                                        ) {
                                                // Each suggestion destructures into a display name
                                                // and a coordinate pair whose first and second
                                                // values go to selectCity in that order; focus is
                                                // then cleared so the keyboard hides.
                                                viewModel.suggestions.forEach { (city, coords) ->
                                                        DropdownMenuItem(
                                                                text = { Text(city) },
                                                                onClick = {
                                                                        viewModel.selectCity(
                                                                                city,
                                                                                coords.first,
                                                                                coords.second
                                                                        )
                                                                        focusManager.clearFocus()
                                                                }
                                                        )
                                                }
                                        }
                                }
                                Spacer(Modifier.height(16.dp))
                                // Conditional, so the bar takes space only while loading, and the
                                // rows below shift down while it is shown.
                                if (viewModel.isLoading) {
                                        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                                }
                                // --- Відображення імені міста ---
                                Text(
                                        text = viewModel.cityName,
                                        color = MaterialTheme.colorScheme.primary,
                                        fontSize = 24.sp
                                )
                                // --- Поточна погода (великий блок) ---
                                Column(
                                        modifier = Modifier
                                                .fillMaxWidth()
                                                .clickable {
                                                        // The whole current-weather block is the tap target;
                                                        // clickable comes before the vertical padding, so
                                                        // the padding is part of the touch area.
                                                        viewModel.showHourlyForCurrent()
                                                }
                                                .padding(vertical = 8.dp),
                                        horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                        // The icon is a plain string rendered as text at the same
                                        // size as the temperature.
                                        Text(text = viewModel.weatherIcon, fontSize = 64.sp)
                                        Text(
                                                text = viewModel.temperatureText,
                                                fontSize = 64.sp
                                        )
                                        Text(
                                                text = "Детальніше на сьогодні ▼",
                                                fontSize = 12.sp,
                                                color = MaterialTheme.colorScheme.secondary
                                        )
                                }
                                // --- Рядок деталей (Тиск, Вологість, Вітер) ---
                                Row(
                                        modifier = Modifier
                                                .fillMaxWidth()
                                                .padding(vertical = 16.dp),
                                        horizontalArrangement = Arrangement.SpaceEvenly,
                                        verticalAlignment = Alignment.Top
                                ) {
                                        // Three label/value cells spaced evenly across the row;
                                        // the values arrive from the view model as already
                                        // formatted text.
                                        WeatherDetail("Тиск", viewModel.pressureText)
                                        WeatherDetail("Вологість", viewModel.humidityText)
                                        WeatherDetail("Вітер", viewModel.windText)
                                }
                                // Below this divider the forecast Box gets weight 1, so it takes
                                // only the height left after the fixed rows above instead of
                                // pushing the column past the screen.
                                HorizontalDivider(thickness = 1.dp)
                                // --- Нижня частина ---
                                Box(modifier = Modifier.weight(1f)) {
                                        // Список прогнозу по днях
                                        ForecastList(
                                                days = viewModel.dailyForecast,
                                                onDayClick = { day ->
                                                        viewModel.showHourlyForDay(day)
                                                }
                                        )
                                }
                        }
                        // Якщо натиснули – показуємо почасовий список
                        if (viewModel.showHourlySheet) {
                                // Composed only while showHourlySheet is true and drawn after the
                                // Column inside the Surface; dismissal writes false to that flag
                                // directly rather than calling a view-model method.
                                HourlyWeatherSheet(
                                        label = viewModel.selectedDayLabel,
                                        hours = viewModel.hourlyTableData,
                                        onDismiss = {
                                                viewModel.showHourlySheet = false
                                        }
                                )
                        }
                }
        }
}
