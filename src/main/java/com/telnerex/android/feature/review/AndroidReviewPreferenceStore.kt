/*
 * Persists review settings in their own private SharedPreferences file, with one key per field.
 * load rebuilds ReviewPreferences from those keys, and save writes all four fields in a single
 * edit that is applied asynchronously.
 */
package com.telnerex.android.feature.review

import android.content.Context

class AndroidReviewPreferenceStore(context: Context) : ReviewPreferenceStore {
    private val preferences = context.getSharedPreferences("telnerex_review_preferences", Context.MODE_PRIVATE)

    override fun load(): ReviewPreferences = ReviewPreferences(
        theme = ReviewTheme.fromStorage(preferences.getString(KEY_THEME, null)),
        autoPronounce = preferences.getBoolean(KEY_AUTO_PRONOUNCE, true),
        soundFeedback = preferences.getBoolean(KEY_SOUND_FEEDBACK, true),
        hapticFeedback = preferences.getBoolean(KEY_HAPTIC_FEEDBACK, true),
    )

    override fun save(preferences: ReviewPreferences) {
        this.preferences.edit()
            .putString(KEY_THEME, preferences.theme.storageValue)
            .putBoolean(KEY_AUTO_PRONOUNCE, preferences.autoPronounce)
            .putBoolean(KEY_SOUND_FEEDBACK, preferences.soundFeedback)
            .putBoolean(KEY_HAPTIC_FEEDBACK, preferences.hapticFeedback)
            .apply()
    }

    private companion object {
        const val KEY_THEME = "theme"
        const val KEY_AUTO_PRONOUNCE = "auto_pronounce"
        const val KEY_SOUND_FEEDBACK = "sound_feedback"
        const val KEY_HAPTIC_FEEDBACK = "haptic_feedback"
    }
}
