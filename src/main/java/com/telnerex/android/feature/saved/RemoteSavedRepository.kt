/*
 * Implements SavedRepository by passing each call straight to the API, so query, cursor and id
 * reach it unchanged and any exception it throws propagates to the caller.
 */
package com.telnerex.android.feature.saved

import com.telnerex.android.data.TelneRexApi
import com.telnerex.android.data.ExpressionListResponse
import com.telnerex.android.data.SavedWordListResponse

class RemoteSavedRepository(private val api: TelneRexApi) : SavedRepository {
    override suspend fun listWords(query: String, cursor: String?): SavedWordListResponse = api.listWords(query, cursor)
    override suspend fun listExpressions(query: String, cursor: String?): ExpressionListResponse = api.listExpressions(query, cursor)
    /**
     * Discards whatever the API call returns and returns Unit.
     */
    override suspend fun deleteWord(id: String) {
        api.deleteWord(id)
    }
    override suspend fun deleteExpression(id: String) {
        api.deleteExpression(id)
    }
}
