/*
 * Holds the weather screen's Compose state. On creation it loads the saved place, fetches forecast
 * data through the repository, and turns the current hour's values into display strings and a
 * daily list. Typing into searchQuery starts a debounced suggestion lookup, and picking a city
 * saves it and starts a new fetch. The last hourly data is kept so the hourly sheet can later be
 * built for the next 24 hours or a chosen day without another request. One job field for search
 * and one for fetch let each new request cancel the previous one of its kind.
 */
package com.dordalix.sw.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dordalix.sw.data.SettingsManager
import com.dordalix.sw.data.WeatherRepository
import com.dordalix.sw.helpers.WeatherHelper
import com.dordalix.sw.model.DayForecast
import com.dordalix.sw.model.HourForecast
import com.dordalix.sw.model.HourlyData
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class WeatherViewModel(
    private val repository: WeatherRepository,
    private val settingsManager: SettingsManager
) : ViewModel() {

    /**
     * These hold the placeholder "..." until the first fetch fills them. A failed fetch changes
     * only temperatureText, so the other values keep whatever they showed before.
     */
    var temperatureText by mutableStateOf("...")
        private set
    var pressureText by mutableStateOf("...")
        private set
    var windText by mutableStateOf("...")
        private set
    var humidityText by mutableStateOf("...")
        private set
    var weatherIcon by mutableStateOf("❓")
        private set
    var cityName by mutableStateOf("Завантаження...")
        private set

    /**
     * Backing state for searchQuery, so that its setter can react to every change.
     */
    private var _searchQuery = mutableStateOf("")

    // Setting the query also restarts the suggestion search
    var searchQuery: String
        get() = _searchQuery.value
        set(value) {
            _searchQuery.value = value
            onSearchQueryChanged(value)
        }

    var dailyForecast by mutableStateOf<List<DayForecast>>(emptyList())
        private set

    var isLoading by mutableStateOf(false)
        private set

    /**
     * Each suggestion pairs a display name with its latitude and longitude.
     */
    var suggestions by mutableStateOf<List<Pair<String, Pair<Double, Double>>>>(emptyList())
        internal set
    var expanded by mutableStateOf(false)
        internal set

    /**
     * Kept from the last successful fetch. It stays null until then, which makes both hourly-sheet
     * functions return without doing anything.
     */
    private var lastHourlyData: HourlyData? = null
    var hourlyTableData by mutableStateOf<List<HourForecast>>(emptyList())
        private set
    var showHourlySheet by mutableStateOf(false)
    var selectedDayLabel by mutableStateOf("")
        private set

    private var searchJob: Job? = null
    private var fetchJob: Job? = null

    init {
        loadLastLocation()
    }

    private fun loadLastLocation() {
        viewModelScope.launch {
            // first() takes a single value from the saved-location flow. saved holds the name,
            // latitude and longitude in that order.
            val saved = settingsManager.lastLocation.first()
            cityName = saved.first
            fetchWeather(saved.second, saved.third)
        }
    }

    private fun onSearchQueryChanged(query: String) {
        // Cancelling the previous job means that only a query left unchanged for 500 ms reaches
        // the repository.
        searchJob?.cancel()

        searchJob = viewModelScope.launch {
            // Debounce – робимо паузу перед мережевим запитом
            delay(500.milliseconds)
            // Queries under three characters only hide the list and leave the old suggestions in
            // place.
            if (query.length < 3) {
                expanded = false
            } else {
                suggestions = repository.getCitySuggestions(query)
                expanded = suggestions.isNotEmpty()
            }
        }
    }

    fun selectCity(name: String, lat: Double, lon: Double) {
        cityName = name
        // Assigning through the setter also starts a search job for the empty query, which only
        // closes the list after the delay.
        searchQuery = ""
        expanded = false
        viewModelScope.launch {
            // Saving happens before fetching, so the place stays stored even if the fetch then
            // fails.
            settingsManager.saveLocation(name, lat, lon)
            fetchWeather(lat, lon)
        }
    }

    fun dismissSuggestions() {
        expanded = false
    }

    private fun fetchWeather(lat: Double, lon: Double) {
        // A new fetch cancels the one still in flight and waits for it to end, so an older answer
        // never overwrites a newer place and its end doesn't clear the loading flag.
        val previous = fetchJob
        fetchJob = viewModelScope.launch {
            previous?.cancelAndJoin()
            isLoading = true
            try {
                val response = repository.getWeatherData(lat, lon)
                lastHourlyData = response.hourly

                val hourly = response.hourly
                // idx selects the entry for the current hour. Each getOrNull below turns an
                // out-of-range index into "—" instead of throwing.
                val idx = WeatherHelper.findCurrentHourIndex(hourly.time)

                temperatureText = "${hourly.temperatures.getOrNull(idx) ?: "—"}°C"
                pressureText = "${hourly.pressures.getOrNull(idx) ?: "—"} hPa"
                windText = "${hourly.windSpeeds.getOrNull(idx) ?: "—"} км/г"
                humidityText = "${hourly.humidities.getOrNull(idx) ?: "—"}%"
                weatherIcon = WeatherHelper.getWeatherIcon(hourly.weatherCodes.getOrNull(idx))

                dailyForecast = WeatherHelper.mapToDailyForecast(hourly)

            } catch (e: Exception) {
                // Rethrowing cancellation lets this coroutine end quietly when a newer fetch
                // replaces it, instead of showing the error text.
                if (e is CancellationException) throw e
                temperatureText = "Помилка"
            } finally {
                isLoading = false
            }
        }
    }

    // --- ФУНКЦІЇ ДЛЯ ТАБЛИЦІ ---

    fun showHourlyForCurrent() {
        val data = lastHourlyData ?: return

        val currentIndex = WeatherHelper.findCurrentHourIndex(data.time)

        // Takes up to 24 entries starting at the current hour. For example, with 168 entries and
        // an index of 150, i runs from 150 to 173, and only the 18 values below 168 produce rows.
        val forecasts = (currentIndex until (currentIndex + 24)).mapNotNull { i ->
            if (i < data.time.size) {
                HourForecast(
                    time = data.time[i].substringAfter("T"),
                    temp = data.temperatures[i],
                    icon = WeatherHelper.getWeatherIcon(data.weatherCodes[i]),
                    humidity = data.humidities[i],
                    wind = data.windSpeeds[i]
                )
            } else null
        }

        val uaLocale = Locale.forLanguageTag("uk-UA")
        // The day name comes from the device's current date, not from the time strings in the
        // data.
        val dayName = LocalDate.now().dayOfWeek
            .getDisplayName(TextStyle.FULL, uaLocale)
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase(uaLocale) else it.toString() }

        selectedDayLabel = "Найближчі 24 години ($dayName)"
        hourlyTableData = forecasts
        showHourlySheet = true
    }

    fun showHourlyForDay(day: DayForecast) {
        val data = lastHourlyData ?: return

        // Keeps the entries whose time string starts with the day's fullDate, so the date part
        // before "T" must be written in the same form as fullDate.
        val forecasts = data.time.indices.filter { data.time[it].startsWith(day.fullDate) }
            .map { i ->
                HourForecast(
                    time = data.time[i].substringAfter("T"),
                    temp = data.temperatures[i],
                    icon = WeatherHelper.getWeatherIcon(data.weatherCodes[i]),
                    humidity = data.humidities[i],
                    wind = data.windSpeeds[i]
                )
            }

        // Українська локаль
        val uaLocale = Locale.forLanguageTag("uk-UA")
        // LocalDate.parse expects the ISO year-month-day form and throws for any other text.
        val date = LocalDate.parse(day.fullDate)

        val weekday = date.dayOfWeek
            .getDisplayName(TextStyle.FULL, uaLocale)
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase(uaLocale) else it.toString() }

        val month = date.month.getDisplayName(TextStyle.FULL, uaLocale)
        val dayNum = date.dayOfMonth

        // The label shows the capitalised weekday, then the day number, then the month name in the
        // Ukrainian locale.
        selectedDayLabel = "$weekday, $dayNum $month"
        hourlyTableData = forecasts
        showHourlySheet = true
    }
}
