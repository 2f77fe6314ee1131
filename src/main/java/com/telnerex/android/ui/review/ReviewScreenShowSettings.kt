/*
 * Callback that sets the caller-owned showSettings state to true through a delegated property.
 * This class never sets it back to false.
 */
package com.telnerex.android.ui.review

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

internal class ReviewScreenShowSettings(
    private val showSettingsState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showSettings = true
    }

    private var showSettings by showSettingsState
}
