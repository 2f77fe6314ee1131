/*
 * Tests word paging in the saved-items view model against a repository that records each listWords
 * call and waits on a replaceable gate, so a test can hold a load open while it fires more calls
 * or changes account. Pages are fixed: no cursor gives w1 and cursor "c2", and any cursor gives w2
 * and ends the list.
 */
package com.telnerex.android.feature.saved

import com.telnerex.android.data.ExpressionListResponse
import com.telnerex.android.data.SavedWord
import com.telnerex.android.data.SavedWordListResponse
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

@OptIn(ExperimentalCoroutinesApi::class)
class SavedViewModelTest {
    private class PagedRepository : SavedRepository {
        val calls = mutableListOf<Pair<String, String?>>()
        /**
         * Starts completed, so loads return at once until a test swaps in an open gate; a call
         * already waiting keeps the gate it read.
         */
        var gate = CompletableDeferred(Unit)

        override suspend fun listWords(query: String, cursor: String?): SavedWordListResponse {
            calls += query to cursor
            gate.await()
            // Any non-null cursor, not only "c2", yields page 2.
            val page = if (cursor == null) 1 else 2
            return SavedWordListResponse(
                words = listOf(SavedWord(id = "w$page", surfaceText = "$query $page", englishDefinition = "")),
                hasMore = page == 1,
                nextCursor = if (page == 1) "c2" else null,
            )
        }

        override suspend fun listExpressions(query: String, cursor: String?) = ExpressionListResponse()
        override suspend fun deleteWord(id: String) = Unit
        override suspend fun deleteExpression(id: String) = Unit
    }

    private val repository = PagedRepository()
    private val model by lazy { SavedViewModel(repository) }

    @Before
    fun main() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @After
    fun reset() = Dispatchers.resetMain()

    @Test
    fun noSecondLoadRunsWhileOneIsRunning() {
        // The first refresh now hangs until the gate opens.
        repository.gate = CompletableDeferred()
        model.refreshWords()
        model.refreshWords()
        model.loadMoreWords()
        repository.gate.complete(Unit)
        // A single recorded call: the second refresh and the load-more are expected to start
        // nothing, even after the gate opens.
        assertEquals(listOf("" to null), repository.calls)
    }

    @Test
    fun pagingKeepsTheAppliedQueryAndStopsWithoutACursor() {
        model.searchWords("alpha")
        // Typed but not searched, so paging must keep using "alpha".
        model.setWordsQuery("typed but not searched")
        model.loadMoreWords()
        // Page 2 has no next cursor, so this call is expected to make no request.
        model.loadMoreWords()
        assertEquals(listOf("alpha" to null, "alpha" to "c2"), repository.calls)
        val words = model.state.value.words
        assertEquals("alpha", words.appliedQuery)
        assertEquals(listOf("w1", "w2"), words.items.map { it.id })
    }

    @Test
    fun aLoadForThePreviousAccountDoesNotLandAfterTheAccountChanges() {
        val previousAccount = CompletableDeferred<Unit>()
        repository.gate = previousAccount
        model.refreshWords()
        // A new open gate, so any load the account change starts stays pending.
        repository.gate = CompletableDeferred()
        model.onAccountChanged()
        // The old account's page w1 arrives now and must not show: the list stays empty and
        // loading.
        previousAccount.complete(Unit)
        val words = model.state.value.words
        assertTrue(words.isLoading)
        assertEquals(emptyList<SavedWord>(), words.items)
    }
}
