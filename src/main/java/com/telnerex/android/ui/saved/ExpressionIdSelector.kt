/*
 * Function object returning each expression's id, typed as Any.
 */
package com.telnerex.android.ui.saved

import com.telnerex.android.data.Expression

private object ExpressionIdSelector : (Expression) -> Any {
    override fun invoke(expression: Expression): Any = expression.id
}
