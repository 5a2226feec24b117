/*
 * Content-type function that returns null for every item, whatever its value.
 */
package com.dordalix.sw.ui

private object HourlyWeatherSheetNullContentType : (@JvmSuppressWildcards Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
