/*
 * Callback that passes the captured item's prompt text to the supplied speak function.
 */
package com.telnerex.android.ui.review

import com.telnerex.android.data.ReviewItem

internal class ReviewScreenSpeakPrompt(
    private val speak: (String) -> Unit,
    private val item: ReviewItem,
) : () -> Unit {
    override fun invoke() {
        speak(item.prompt)
    }
}
