/*
 * Loads and saves ReviewPreferences, leaving the storage mechanism to each implementation.
 */
package com.telnerex.android.feature.review

interface ReviewPreferenceStore {
    fun load(): ReviewPreferences
    fun save(preferences: ReviewPreferences)
}
