/*
 * Pairs each theme with the string it is stored under and the label it shows.
 */
package com.telnerex.android.feature.review

enum class ReviewTheme(val storageValue: String, val displayName: String) {
    Light("light", "Light"),
    Dark("dark", "Dark"),
    Midnight("midnight", "Midnight"),
    Calm("calm", "Calm");

    companion object {
        /**
         * Null or unrecognised stored values fall back to Light.
         */
        fun fromStorage(value: String?): ReviewTheme =
            entries.firstOrNull { it.storageValue == value } ?: Light
    }
}
