/*
 * Persists the last chosen city and its coordinates in a Preferences DataStore and exposes them as
 * a Flow. saveLocation writes all three values in one edit; lastLocation emits a new triple after
 * each change, filling any missing key with a fixed default.
 */
package com.dordalix.sw.data

import android.content.Context
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Top-level delegate, so the process shares one DataStore for the "settings" file.
 */
val Context.dataStore by preferencesDataStore("settings")

class SettingsManager(private val androidContext: Context) {

    private val cityKey = stringPreferencesKey("last_city")
    private val latKey = doublePreferencesKey("last_lat")
    private val lonKey = doublePreferencesKey("last_lon")

    // Read the last selected location
    val lastLocation: Flow<Triple<String, Double, Double>> = androidContext.dataStore.data
        .map { prefs ->
            Triple(
                prefs[cityKey] ?: "Bar, Montenegro", // Default fallback
                prefs[latKey] ?: 42.1,
                prefs[lonKey] ?: 19.1
            )
        }

    // Save the new location
    suspend fun saveLocation(name: String, lat: Double, lon: Double) {
        // edit applies all three writes as one transaction and suspends until they are stored.
        androidContext.dataStore.edit { prefs ->
            prefs[cityKey] = name
            prefs[latKey] = lat
            prefs[lonKey] = lon
        }
    }
}
