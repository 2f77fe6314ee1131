/*
 * Selectable tabs in the saved section: words or expressions.
 */
package com.telnerex.android.ui.saved

internal enum class SavedTab {
    Words,
    Expressions,
}
