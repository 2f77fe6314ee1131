/*
 * Holds review settings in a field, and load returns the last saved object or the initial one.
 */
package com.telnerex.android.feature.review

class MemoryReviewPreferenceStore(
    initial: ReviewPreferences = ReviewPreferences(),
) : ReviewPreferenceStore {
    private var preferences = initial

    override fun load(): ReviewPreferences = preferences

    override fun save(preferences: ReviewPreferences) {
        this.preferences = preferences
    }
}
