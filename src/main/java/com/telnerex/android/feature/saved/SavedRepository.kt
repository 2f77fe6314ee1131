/*
 * Declares suspending calls to list saved words or expressions by query and cursor, and to delete
 * either by id.
 */
package com.telnerex.android.feature.saved

import com.telnerex.android.data.ExpressionListResponse
import com.telnerex.android.data.SavedWordListResponse

interface SavedRepository {
    suspend fun listWords(query: String, cursor: String?): SavedWordListResponse
    suspend fun listExpressions(query: String, cursor: String?): ExpressionListResponse
    suspend fun deleteWord(id: String): Unit
    suspend fun deleteExpression(id: String): Unit
}
