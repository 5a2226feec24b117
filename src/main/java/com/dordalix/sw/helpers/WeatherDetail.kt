/*
 * Composable that stacks a label above its value, both centred horizontally; the label is drawn
 * smaller in the theme's secondary colour, and the value is larger in the default colour.
 */
package com.dordalix.sw.helpers

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.sp

@Composable
fun WeatherDetail(label: String, value: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = label,
            color = MaterialTheme.colorScheme.secondary,
            fontSize = 14.sp
        )
        Text(
            text = value,
            fontSize = 18.sp
        )
    }
}
