/*
 * Each call creates a fresh observable tab state that starts on the Words tab.
 */
package com.telnerex.android.ui.saved

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object SavedTabStateFactory : () -> MutableState<SavedTab> {
    override fun invoke(): MutableState<SavedTab> = mutableStateOf(SavedTab.Words)
}
