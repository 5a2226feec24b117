/*
 * Renders one row of a lazy forecast list: the date, a weather icon, the max/min temperature, and
 * humidity and wind, followed by a thin divider. The instance holds the forecast list and the tap
 * callback. invoke looks up its item by index, so the caller's item count must match items.size.
 */
package com.dordalix.sw.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dordalix.sw.helpers.WeatherHelper
import com.dordalix.sw.model.DayForecast

internal class ForecastItemContent(
    private val items: List<DayForecast>,
    private val onDayClick: (DayForecast) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // Throws IndexOutOfBoundsException unless index is in 0 until items.size.
        val forecast = items[index]
        // clickable comes before padding, so the padded insets are also tappable. The weights
        // total 3.7, so the date gets about 32% of the width and the icon about 14%.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onDayClick(forecast) }
                .padding(horizontal = 8.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Дата
            Text(
                text = forecast.date,
                modifier = Modifier.weight(1.2f),
                fontSize = 14.sp,
            )
            // Иконка погоды
            val icon = WeatherHelper.getWeatherIcon(forecast.code)
            Text(
                text = icon,
                modifier = Modifier.weight(0.5f),
                fontSize = 22.sp,
                textAlign = TextAlign.Center,
            )
            // Температура
            val tempRange = "${forecast.max.toInt()}°/${forecast.min.toInt()}°"
            // toInt truncates toward zero, so a max of 23.8 and a min of -2.6 display as
            // "23°/-2°".
            Text(
                text = tempRange,
                modifier = Modifier.weight(1.0f),
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
            )
            // Влажность/ветер
            Column(modifier = Modifier.weight(1.0f), horizontalAlignment = Alignment.End) {
                Text("💧 ${forecast.humidity}%", fontSize = 11.sp)
                // Wind speed is truncated the same way, while humidity is shown unchanged.
                Text("💨 ${forecast.windSpeed.toInt()} км/г", fontSize = 11.sp)
            }
        }
        // The divider sits outside the Row, so it spans the full width under every item, including
        // the last.
        HorizontalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.outlineVariant)
    }
}
