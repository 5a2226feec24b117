/*
 * Compose UI for a weather forecast: a scrolling list of days that reports taps through a
 * callback, a modal bottom sheet with an hourly table, and a text-based weather icon. The sheet's
 * table puts its header and each hour row in one lazy list, sharing column weights so the cells
 * line up.
 */
package com.dordalix.sw.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Air
import androidx.compose.material.icons.rounded.WaterDrop
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dordalix.sw.model.DayForecast
import com.dordalix.sw.model.HourForecast

@Composable
fun ForecastList(days: List<DayForecast>, onDayClick: (DayForecast) -> Unit) {
    LazyColumn(modifier = Modifier.fillMaxWidth()) {
        // Items are keyed by position. The whole list and callback go to ForecastItemContent, and
        // its returned function is called with this item scope and the index.
        items(days.size) { index ->
            ForecastItemContent(days, onDayClick).invoke(this, index)
        }
    }
}

@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun HourlyWeatherSheet(label: String, hours: List<HourForecast>, onDismiss: () -> Unit) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        // The column fills at most 70% of the height the sheet offers, and the list scrolls inside
        // it.
        Column(modifier = Modifier.padding(16.dp).fillMaxHeight(0.7f)) {
            Text(label, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(16.dp))

            LazyColumn {
                // Header
                item {
                    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
                        // These weights (1, 1, 0.6, 0.7, 0.6) must match the data row's weights in
                        // the same order, or the headers drift from their columns.
                        Text("Time", modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold)
                        Text("Condition", modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold)
                        Text("Temp", modifier = Modifier.weight(0.6f), fontWeight = FontWeight.Bold)
                        Text("Humidity", modifier = Modifier.weight(0.7f), fontWeight = FontWeight.Bold)
                        Text("Wind", modifier = Modifier.weight(0.6f), fontWeight = FontWeight.Bold)
                    }
                    HorizontalDivider()
                }

                items(hours) { hour ->
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Keeps the text after the first space, cut to five characters, so "day
                        // 14:30:00" shows "14:30". With no space, the whole string is kept and cut
                        // to five characters.
                        Text(hour.time.substringAfter(" ").take(5), modifier = Modifier.weight(1f))
                        Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                            // The condition cell shows the icon string twice: once sized through
                            // WeatherIcon and once as plain text.
                            WeatherIcon(hour.icon, modifier = Modifier.size(20.dp))
                            Spacer(Modifier.width(4.dp))
                            Text(hour.icon)
                        }
                        Text("${hour.temp}°", modifier = Modifier.weight(0.6f))
                        Row(modifier = Modifier.weight(0.7f), verticalAlignment = Alignment.CenterVertically) {
                            // The null content description marks the icon as decorative, so only
                            // the value text beside it is read out.
                            Icon(Icons.Rounded.WaterDrop, null, modifier = Modifier.size(14.dp))
                            Text("${hour.humidity}%", fontSize = 12.sp)
                        }
                        Row(modifier = Modifier.weight(0.6f), verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Rounded.Air, null, modifier = Modifier.size(14.dp))
                            Text("${hour.wind}", fontSize = 12.sp)
                        }
                    }
                    // Row dividers use the theme's outlineVariant, while the header divider keeps
                    // the default color.
                    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                }
            }
        }
    }
}

/**
 * Shows a weather icon given as text, the emoji that WeatherHelper.getWeatherIcon returns.
 */
@Composable
fun WeatherIcon(icon: String, modifier: Modifier = Modifier) {
    // The modifier sizes the Text's box only. The glyph keeps the default font size, so a 20.dp
    // size does not scale the emoji.
    Text(icon, modifier = modifier)
}
