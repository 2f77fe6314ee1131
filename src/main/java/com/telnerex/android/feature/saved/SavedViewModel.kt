package com.telnerex.android.feature.saved

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telnerex.android.core.appendDistinctById
import com.telnerex.android.data.Expression
import com.telnerex.android.data.SavedWord
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Holds two independent paged lists, saved words and expressions, each with its own query, cursor
 * and loading flag.
 */
class SavedViewModel(
    private val repository: SavedRepository,
) : ViewModel() {
    private val mutableState = MutableStateFlow(SavedUiState())
    val state: StateFlow<SavedUiState> = mutableState.asStateFlow()
    private var accountGeneration = 0

    fun setWordsQuery(value: String) {
        mutableState.update { it.copy(words = it.words.copy(query = value)) }
    }

    fun setExpressionsQuery(value: String) {
        mutableState.update { it.copy(expressions = it.expressions.copy(query = value)) }
    }

    fun clearMessage() = mutableState.update { it.copy(message = null) }

    fun refreshWords(): Job = viewModelScope.launch { loadWords(refresh = true) }

    fun loadMoreWords(): Job = viewModelScope.launch { loadWords(refresh = false) }

    fun refreshExpressions(): Job = viewModelScope.launch { loadExpressions(refresh = true) }

    fun loadMoreExpressions(): Job = viewModelScope.launch { loadExpressions(refresh = false) }

    /**
     * With no argument, this reruns the query text already held in state.
     */
    fun searchWords(value: String = state.value.words.query) {
        setWordsQuery(value)
        refreshWords()
    }

    fun searchExpressions(value: String = state.value.expressions.query) {
        setExpressionsQuery(value)
        refreshExpressions()
    }

    /**
     * Resetting first drops the old account's lists and cursors and clears isLoading, so neither
     * refresh is skipped by the loading guard. Loads and deletes still running for the previous
     * account see the generation change and drop their results.
     */
    fun onAccountChanged() {
        accountGeneration++
        mutableState.value = SavedUiState()
        refreshWords()
        refreshExpressions()
    }

    // Skips while a load is running, or when paging further has no cursor left.
    private suspend fun loadWords(refresh: Boolean) {
        val current = state.value.words
        // No suspension point lies between this check and setting isLoading, so a second launch on
        // the main dispatcher sees isLoading and returns.
        if (current.isLoading || (!refresh && (!current.hasMore || current.nextCursor == null))) return
        val query = if (refresh) current.query.trim() else current.appliedQuery
        val generation = accountGeneration
        // appliedQuery changes only on refresh, so pages appended later stay tied to the query the
        // list was built from. Failure notices are hidden while loading.
        mutableState.update { it.copy(words = current.copy(appliedQuery = if (refresh) query else current.appliedQuery, isLoading = true, loadMoreFailed = false, initialLoadFailed = false)) }
        // A null cursor restarts at the first page. On success, paging appends to the list held
        // before the load and drops ids already present. On failure, loadMoreFailed marks items
        // kept after a failed page, and initialLoadFailed a failed refresh with nothing listed
        // before.
        runCatching { repository.listWords(query = query, cursor = if (refresh) null else current.nextCursor) }
            .onSuccess { response ->
                if (generation == accountGeneration) mutableState.update { it.copy(words = it.words.copy(items = if (refresh) response.words else appendDistinctById(current.items, response.words) { item -> item.id }, isLoading = false, hasLoaded = true, hasMore = response.hasMore, nextCursor = response.nextCursor)) }
            }
            .onFailure { error ->
                if (generation == accountGeneration) mutableState.update { it.copy(words = it.words.copy(isLoading = false, hasLoaded = true, loadMoreFailed = !refresh && current.items.isNotEmpty(), initialLoadFailed = refresh && current.items.isEmpty()), message = error.message ?: "Could not load saved words.") }
            }
    }

    // Skips while a load is running, or when paging further has no cursor left.
    private suspend fun loadExpressions(refresh: Boolean) {
        val current = state.value.expressions
        if (current.isLoading || (!refresh && (!current.hasMore || current.nextCursor == null))) return
        val query = if (refresh) current.query.trim() else current.appliedQuery
        val generation = accountGeneration
        // Same rules as loadWords: the applied query changes only on refresh, and paging appends
        // to the pre-load list without duplicate ids.
        mutableState.update { it.copy(expressions = current.copy(appliedQuery = if (refresh) query else current.appliedQuery, isLoading = true, loadMoreFailed = false, initialLoadFailed = false)) }
        runCatching { repository.listExpressions(query = query, cursor = if (refresh) null else current.nextCursor) }
            .onSuccess { response ->
                if (generation == accountGeneration) mutableState.update { it.copy(expressions = it.expressions.copy(items = if (refresh) response.expressions else appendDistinctById(current.items, response.expressions) { item -> item.id }, isLoading = false, hasLoaded = true, hasMore = response.hasMore, nextCursor = response.nextCursor)) }
            }
            .onFailure { error ->
                if (generation == accountGeneration) mutableState.update { it.copy(expressions = it.expressions.copy(isLoading = false, hasLoaded = true, loadMoreFailed = !refresh && current.items.isNotEmpty(), initialLoadFailed = refresh && current.items.isEmpty()), message = error.message ?: "Could not load expressions.") }
            }
    }

    // Removes the item right away and restores the previous list if the delete fails, keeping pages
    // appended meanwhile; a refresh or an account change that replaced the list is left as it is.
    fun deleteWord(word: SavedWord): Job = viewModelScope.launch {
        // This snapshot is taken before removal, and a failed delete puts the whole list back,
        // order included, with any page loaded since after it.
        val previous = state.value.words.items
        val remaining = previous.filterNot { item -> item.id == word.id }
        val generation = accountGeneration
        mutableState.update { it.copy(words = it.words.copy(items = remaining)) }
        runCatching { repository.deleteWord(word.id) }.onFailure { error ->
            if (generation == accountGeneration) mutableState.update { it.copy(words = it.words.copy(items = restoredAfterFailedDelete(it.words.items, previous, remaining) { item -> item.id }), message = error.message ?: "Delete failed") }
        }
    }

    // Removes the item right away and restores the previous list if the delete fails, keeping pages
    // appended meanwhile; a refresh or an account change that replaced the list is left as it is.
    fun deleteExpression(expression: Expression): Job = viewModelScope.launch {
        val previous = state.value.expressions.items
        val remaining = previous.filterNot { item -> item.id == expression.id }
        val generation = accountGeneration
        mutableState.update { it.copy(expressions = it.expressions.copy(items = remaining)) }
        runCatching { repository.deleteExpression(expression.id) }.onFailure { error ->
            if (generation == accountGeneration) mutableState.update { it.copy(expressions = it.expressions.copy(items = restoredAfterFailedDelete(it.expressions.items, previous, remaining) { item -> item.id }), message = error.message ?: "Delete failed") }
        }
    }

    // previous back in place after a failed delete, followed by any page appended to remaining
    // since; a list that no longer starts with remaining was replaced by a refresh and stays.
    private fun <T> restoredAfterFailedDelete(current: List<T>, previous: List<T>, remaining: List<T>, id: (T) -> String): List<T> =
        if (current.take(remaining.size) == remaining) appendDistinctById(previous, current.drop(remaining.size), id) else current

    /**
     * hasLoaded is set so the seeded lists count as a finished first load.
     */
    fun seedForTest(words: List<SavedWord> = emptyList(), expressions: List<Expression> = emptyList()) {
        mutableState.value = SavedUiState(
            words = PageState(items = words, hasLoaded = true),
            expressions = PageState(items = expressions, hasLoaded = true),
        )
    }
}
