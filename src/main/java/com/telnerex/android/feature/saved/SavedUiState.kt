/*
 * Pairs a page state for words with one for expressions, plus an optional message that is null by
 * default.
 */
package com.telnerex.android.feature.saved

import com.telnerex.android.data.Expression
import com.telnerex.android.data.SavedWord

data class SavedUiState(
    val words: PageState<SavedWord> = PageState(),
    val expressions: PageState<Expression> = PageState(),
    val message: String? = null,
)
