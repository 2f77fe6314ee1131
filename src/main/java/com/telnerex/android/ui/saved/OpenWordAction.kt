/*
 * Binds one saved word to an open callback, so it can be invoked without arguments.
 */
package com.telnerex.android.ui.saved

import com.telnerex.android.data.SavedWord

internal class OpenWordAction(
    private val onOpenWord: (SavedWord) -> Unit,
    private val word: SavedWord,
) : () -> Unit {
    override fun invoke() {
        onOpenWord(word)
    }
}
