/*
 * Renders one saved-word row by building its open and delete callbacks and passing them to WordRow
 * along with the word.
 */
package com.telnerex.android.ui.saved

import android.annotation.SuppressLint
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.telnerex.android.data.SavedWord
import com.telnerex.android.feature.saved.SavedViewModel

private class SavedWordRowContent(
    private val onOpenWord: (SavedWord) -> Unit,
    private val viewModel: SavedViewModel,
) : @Composable (SavedWord) -> Unit {
    @SuppressLint("ComposableNaming")
    @Composable
    override fun invoke(word: SavedWord) {
        // Keep the open action stable across recompositions for the same word and callback.
        val onOpen = remember(onOpenWord, word) { OpenWordAction(onOpenWord, word) }
        // The delete action is built anew on every recomposition, unlike the remembered open
        // action, so WordRow receives a new instance each time.
        WordRow(
            word,
            onOpen,
            DeleteWordAction(viewModel, word),
        )
    }
}
