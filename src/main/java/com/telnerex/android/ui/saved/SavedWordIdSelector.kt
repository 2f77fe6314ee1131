package com.telnerex.android.ui.saved

import com.telnerex.android.data.SavedWord

/** Stable key for word rows. */
private object SavedWordIdSelector : (SavedWord) -> Any {
    /**
     * Keys by id alone, so edits to other fields keep the same key.
     */
    override fun invoke(word: SavedWord): Any = word.id
}
