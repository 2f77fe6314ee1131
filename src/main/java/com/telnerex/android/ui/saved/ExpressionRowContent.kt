/*
 * Composable function object that renders one expression as an ExpressionRow, with open sent to
 * the supplied callback and delete sent to the view model.
 */
package com.telnerex.android.ui.saved

import androidx.compose.runtime.Composable
import com.telnerex.android.data.Expression
import com.telnerex.android.feature.saved.SavedViewModel

private class ExpressionRowContent(
    private val onOpenExpression: (Expression) -> Unit,
    private val viewModel: SavedViewModel
) : @Composable (Expression) -> Unit {
    @Composable
    override fun invoke(expression: Expression) = ExpressionRow(
        expression = expression,
        onOpen = { onOpenExpression(expression) },
        onDelete = { viewModel.deleteExpression(expression) }
    )
}
