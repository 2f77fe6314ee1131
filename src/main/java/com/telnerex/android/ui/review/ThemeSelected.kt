/*
 * Binds one theme option to the selection callback, and invoking it calls the callback with that
 * option.
 */
package com.telnerex.android.ui.review

import com.telnerex.android.feature.review.ReviewTheme

internal class ThemeSelected(
    private val onTheme: (ReviewTheme) -> Unit,
    private val option: ReviewTheme,
) : () -> Unit {
    override fun invoke() = onTheme(option)
}
