/*
 * Each call creates a new observable boolean state that starts as false.
 */
package com.telnerex.android.ui.review

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ShowSettingsState : () -> MutableState<Boolean> {
    override fun invoke() = mutableStateOf(false)
}
