/*
 * Stored as a composable lambda with a LazyItemScope receiver, so it can be handed to a lazy list
 * item slot; row weights split the width among four bold labels.
 */
package com.dordalix.sw.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

// Header row of the hourly weather list, followed by a divider.
internal val hourlyTableHeader: @Composable LazyItemScope.() -> Unit = {
    Row(modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp)) {
        // Weights total 4.5, so each 1f column takes 2/9 of the row; this one keeps the default
        // start alignment.
        Text("\u0427\u0430\u0441", modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold)
        Text(
            "\u041f\u043e\u0433\u043e\u0434\u0430",
            modifier = Modifier.weight(1f),
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Text(
            "\u0422\u0435\u043c\u043f.",
            modifier = Modifier.weight(1f),
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        // The 1.5f weight gives this column one third of the width, end-aligned to close the row.
        Text(
            "\u0412\u043e\u043b/\u0412\u0456\u0442\u0435\u0440",
            modifier = Modifier.weight(1.5f),
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.End
        )
    }
    HorizontalDivider()
}
