/*
 * Drives the review screen: it loads a session, shows one card at a time, records ratings and
 * publishes each new ReviewUiState through a StateFlow. A rating is first written to the pending
 * store and applied optimistically, then submitted under submitMutex with up to three attempts,
 * and the confirmed response is merged back by keeping the further-along counts. start replays
 * stored pending answers before fetching a session and stops in the Error phase if one still
 * fails. Extra review uses its own card queue, which is refilled from the repository when it runs
 * low and skips attempts still awaiting confirmation.
 */
package com.telnerex.android.feature.review

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telnerex.android.core.ReviewPolicy
import com.telnerex.android.data.ReviewAnswerRequest
import com.telnerex.android.data.ReviewItem
import com.telnerex.android.data.ReviewRating
import com.telnerex.android.data.ReviewSessionResponse
import com.telnerex.android.data.ReviewStatus
import java.time.Instant
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * pendingStore holds answers the server has not yet confirmed; onAccountChanged points it at the
 * signed-in account.
 */
class ReviewViewModel(
    private val repository: ReviewRepository,
    private val pendingStore: PendingAnswerStore,
    private val preferenceStore: ReviewPreferenceStore = MemoryReviewPreferenceStore()
) : ViewModel() {
    /**
     * Starts in Loading with preferences read from preferenceStore; each full reset below reloads
     * them, so saved settings survive the reset.
     */
    private val mutableState = MutableStateFlow(
        ReviewUiState(
            preferences = preferenceStore.load()
        )
    )
    val state: StateFlow<ReviewUiState> = mutableState.asStateFlow()
    /**
     * Attempt ids that are stored pending or in flight; loadExtraItems skips items with these ids,
     * so an answered card is not queued again before the server confirms it.
     */
    private val submittedAttemptIds = mutableSetOf<String>()
    /**
     * Serializes submissions from rate and retryPending, so answers reach the repository one at a
     * time.
     */
    private val submitMutex = Mutex()
    /**
     * Used only with tryLock, so when a refill is already running, other refill requests return at
     * once instead of waiting.
     */
    private val extraRefillMutex = Mutex()

    /**
     * Rebuilds submittedAttemptIds from the new account's pending answers and drops all screen
     * state except preferences. Nothing is loaded here; the phase stays Loading until start runs.
     */
    fun onAccountChanged(email: String) {
        pendingStore.useAccount(email)
        submittedAttemptIds.clear()
        submittedAttemptIds += pendingStore.all().map { it.request.attemptId }
        mutableState.value = ReviewUiState(preferences = preferenceStore.load())
    }

    /**
     * Pending answers are replayed first, so the session fetched afterwards already includes them.
     * If a replay fails, the screen stops in Error with the message retryPendingInternal set, or
     * the generic text when that message is null.
     */
    fun start(): Job = viewModelScope.launch {
        mutableState.value = ReviewUiState(phase = ReviewPhase.Loading, preferences = preferenceStore.load())
        val pendingSynced = retryPendingInternal()
        if (!pendingSynced) {
            mutableState.update {
                it.copy(
                    phase = ReviewPhase.Error,
                    message = it.message ?: "Your saved answers could not sync yet."
                )
            }
            return@launch
        }
        // A session failure replaces the whole state, dropping the session and cards; a failed
        // settings call is ignored and leaves the goal at its previous value.
        runCatching { repository.session() }
            .onSuccess { session ->
                applySession(session)
                // Settings are only fetched once the session itself loaded
                runCatching { repository.settings() }
                    .onSuccess { settings ->
                        mutableState.update {
                            it.copy(
                                selectedDailyGoal = settings.dailyGoal,
                                goalAppliesToday = settings.appliesToday
                            )
                        }
                    }
            }
            .onFailure { error ->
                mutableState.value = ReviewUiState(
                    phase = ReviewPhase.Error,
                    preferences = preferenceStore.load(),
                    message = error.message ?: "Could not load your review."
                )
            }
    }

    /**
     * rate requires revealed to be true, so a card must pass through here before it can be rated.
     */
    fun reveal() {
        if (state.value.currentItem == null) return
        mutableState.update { it.copy(revealed = true) }
    }

    /**
     * Shows the new goal immediately and restores previousGoal if the server rejects the change.
     */
    fun updateDailyGoal(goal: Int) {
        val current = state.value
        // Ignores goals ReviewPolicy rejects, a goal equal to the current one, and calls made
        // while an update is in flight, so only one goal request runs at a time.
        if (!ReviewPolicy.isAllowedGoal(goal) || goal == current.selectedDailyGoal || current.isUpdatingDailyGoal) return
        // Once today's review has progress, a new goal only takes effect from the next day
        val applyTomorrow = (current.session?.completedCount ?: 0) > 0 || current.session?.status == ReviewStatus.Completed
        // Kept so a failed request can restore the goal shown before the optimistic change.
        val previousGoal = current.selectedDailyGoal
        mutableState.update {
            it.copy(selectedDailyGoal = goal, isUpdatingDailyGoal = true, message = null)
        }
        viewModelScope.launch {
            // applyTomorrow is sent as appliesNextDay; for example, a session with completedCount
            // 3 sends true, while an Active session with 0 completed sends false.
            runCatching { repository.updateDailyGoal(goal, applyTomorrow) }
                .onSuccess { settings ->
                    mutableState.update {
                        it.copy(
                            selectedDailyGoal = settings.dailyGoal,
                            goalAppliesToday = settings.appliesToday,
                            isUpdatingDailyGoal = false
                        )
                    }
                    // Only a goal that takes effect today reloads the session. applySession then
                    // replaces the card queue with the server's items and clears revealed. A
                    // failed reload is ignored and the old session stays.
                    if (settings.appliesToday) {
                        runCatching { repository.session() }
                            .onSuccess { session -> applySession(session) }
                    }
                }
                .onFailure { error ->
                    mutableState.update {
                        it.copy(
                            selectedDailyGoal = previousGoal,
                            isUpdatingDailyGoal = false,
                            message = error.message ?: "Could not update your daily goal."
                        )
                    }
                }
        }
    }

    fun updateAutoPronounce(enabled: Boolean) = updatePreferences { it.copy(autoPronounce = enabled) }

    fun updateSoundFeedback(enabled: Boolean) = updatePreferences { it.copy(soundFeedback = enabled) }

    fun updateHapticFeedback(enabled: Boolean) = updatePreferences { it.copy(hapticFeedback = enabled) }

    fun updateTheme(theme: ReviewTheme) = updatePreferences { it.copy(theme = theme) }

    fun dismissCompletionConfetti() {
        mutableState.update { it.copy(showCompletionConfetti = false) }
    }

    fun dismissCheckinCelebration() {
        mutableState.update { it.copy(showCheckinCelebration = false) }
    }

    /**
     * Writes the whole updated preferences object to the store first and then publishes it in the
     * state.
     */
    private fun updatePreferences(transform: (ReviewPreferences) -> ReviewPreferences) {
        val updated = transform(state.value.preferences)
        preferenceStore.save(updated)
        mutableState.update { it.copy(preferences = updated) }
    }

    /**
     * Drops the rating silently unless there is a current card, a session id and a revealed card.
     * The answer goes into pendingStore before any network call, so it survives a failed
     * submission and can be replayed by retryPending or start.
     */
    fun rate(rating: ReviewRating) {
        val snapshot = state.value
        val item = snapshot.currentItem ?: return
        val sessionId = snapshot.session?.sessionId ?: return
        if (!snapshot.revealed) return
        // A fresh answerId identifies this submission in pendingStore, while attemptId comes from
        // the item and is what submittedAttemptIds tracks.
        val request = ReviewAnswerRequest(
            sessionId = sessionId,
            answerId = UUID.randomUUID().toString(),
            itemId = item.itemId,
            sourceType = item.sourceType,
            rating = rating,
            attemptId = item.attemptId,
            answeredAt = Instant.now().toString()
        )
        val pendingAnswer = PendingAnswer(request, snapshot.isExtra)
        pendingStore.add(pendingAnswer)
        submittedAttemptIds += item.attemptId
        mutableState.update { state ->
            val nextCards = state.cards.drop(1)
            // Only counted cards in a normal session advance local progress; extra cards and cards
            // with countsTowardGoal false leave the session as it is.
            val countedItem = !snapshot.isExtra && item.countsTowardGoal
            val optimisticSession = if (countedItem) state.session?.optimisticallyRated(rating) else state.session
            // Extra review ends when its queue runs out. A normal session ends once completedCount
            // reaches actualTaskCount, even if cards remain: 19 of 20 completed plus this rating
            // gives 20 >= 20 and moves to Completed. Otherwise the phase is unchanged.
            val nextPhase = when {
                snapshot.isExtra && nextCards.isEmpty() -> ReviewPhase.Completed
                !snapshot.isExtra && optimisticSession != null && optimisticSession.completedCount >= optimisticSession.actualTaskCount -> ReviewPhase.Completed
                else -> state.phase
            }
            // Uses the same condition as normal completion. Because it is OR-ed with the previous
            // flag, the confetti stays requested until dismissCompletionConfetti clears it.
            val celebrateCompletion = !snapshot.isExtra && optimisticSession != null &&
                optimisticSession.completedCount >= optimisticSession.actualTaskCount
            state.copy(
                phase = nextPhase,
                session = optimisticSession,
                cards = nextCards,
                revealed = false,
                isSaving = true,
                showCompletionConfetti = state.showCompletionConfetti || celebrateCompletion,
                message = null
            )
        }
        // An emptied extra queue has already moved to Completed and is not refilled here;
        // otherwise a refill is tried alongside the submission in case the queue fell to 10 or
        // fewer.
        if (snapshot.isExtra && state.value.cards.isNotEmpty()) {
            viewModelScope.launch { refillExtraItemsIfNeeded() }
        }
        // Waits behind any earlier submission or retryPending pass that holds submitMutex.
        viewModelScope.launch {
            submitMutex.withLock {
                submit(pendingAnswer)
            }
        }
    }

    /**
     * On success, the attempt id is released only after the response is applied and any refill has
     * run, so that refill still skips the answered item. On failure, the answer stays in
     * pendingStore for a later retry, and only isSaving and the message change.
     */
    private suspend fun submit(pendingAnswer: PendingAnswer) {
        runCatching { submitWithRetry(pendingAnswer) }
            .onSuccess { response ->
                pendingStore.remove(pendingAnswer.request.answerId)
                applySubmittedResponse(response, pendingAnswer.extra)
                if (pendingAnswer.extra) refillExtraItemsIfNeeded()
                submittedAttemptIds -= pendingAnswer.request.attemptId
            }
            .onFailure { error ->
                mutableState.update {
                    it.copy(
                        isSaving = false,
                        message = error.message ?: "Your answer will be retried when online."
                    )
                }
            }
    }

    /**
     * Tries up to three times: immediately, after 400 ms, then after a further 1200 ms. An answer
     * that keeps failing therefore waits 1.6 s in total before the last error is thrown.
     */
    private suspend fun submitWithRetry(pendingAnswer: PendingAnswer): ReviewSessionResponse {
        var lastError: Throwable? = null
        // Delay before each attempt, in milliseconds
        listOf(0L, 400L, 1_200L).forEach { delayMillis ->
            if (delayMillis > 0) delay(delayMillis)
            try {
                return repository.submit(pendingAnswer.request, pendingAnswer.extra)
            } catch (error: Throwable) {
                // Cancellation is rethrown so a cancelled coroutine stops retrying instead of
                // counting the cancellation as a failed attempt.
                if (error is CancellationException) throw error
                lastError = error
            }
        }
        throw lastError ?: IllegalStateException("Review save failed")
    }

    /**
     * isSaving stays set for the whole replay and is cleared afterwards even if the replay stopped
     * on a failure; any failure message set during the replay is kept.
     */
    fun retryPending(): Job = viewModelScope.launch {
        mutableState.update { it.copy(isSaving = true, message = null) }
        submitMutex.withLock {
            retryPendingInternal()
        }
        mutableState.update { it.copy(isSaving = false) }
    }

    /**
     * Replays stored answers in the order pendingStore.all returns them and stops at the first one
     * that still fails after its retries, returning false; later answers are not tried. Returns
     * true when every stored answer was confirmed, including when none were stored.
     */
    private suspend fun retryPendingInternal(): Boolean {
        pendingStore.all().forEach { pendingAnswer ->
            val result = runCatching { submitWithRetry(pendingAnswer) }
            val failure = result.exceptionOrNull()
            if (failure != null) {
                // A null failure message clears any earlier message; start then supplies its own
                // fallback text.
                mutableState.update { it.copy(message = failure.message) }
                return false
            }
            val response = result.getOrThrow()
            pendingStore.remove(pendingAnswer.request.answerId)
            applySubmittedResponse(response, pendingAnswer.extra)
            if (pendingAnswer.extra) refillExtraItemsIfNeeded()
            submittedAttemptIds -= pendingAnswer.request.attemptId
        }
        return true
    }

    /**
     * Replaces the queue with freshly loaded extra cards. loadExtraItems moves to Completed when
     * nothing new is available, and a load error also lands on Completed, carrying its message.
     */
    fun startExtraReview(): Job = viewModelScope.launch {
        mutableState.update { it.copy(phase = ReviewPhase.Loading, message = null) }
        val loadError = runCatching { loadExtraItems(replace = true) }.exceptionOrNull()
        if (loadError != null) {
            mutableState.update { it.copy(phase = ReviewPhase.Completed, message = loadError.message) }
        }
    }

    /**
     * Only the extra queue and flag are cleared; session progress is left untouched.
     */
    fun stopExtraReview() {
        mutableState.update { it.copy(phase = ReviewPhase.Completed, cards = emptyList(), isExtra = false) }
    }

    /**
     * Maps the server status to a phase and installs the session. Cards are kept only while
     * Reviewing, taking preserveCards when given and the session's own items otherwise. It also
     * clears revealed, isSaving and message.
     */
    private fun applySession(response: ReviewSessionResponse, preserveCards: List<ReviewItem>? = null) {
        val phase = when (response.status) {
            ReviewStatus.Active -> ReviewPhase.Reviewing
            ReviewStatus.Completed -> ReviewPhase.Completed
            ReviewStatus.NoDue -> ReviewPhase.Empty
        }
        mutableState.update {
            it.copy(
                phase = phase,
                session = response,
                cards = if (phase == ReviewPhase.Reviewing) preserveCards ?: response.items else emptyList(),
                revealed = false,
                isSaving = false,
                message = null
            )
        }
    }

    /**
     * Merges a confirmed answer into the session without touching the card queue, since rate
     * already removed the answered card.
     */
    private fun applySubmittedResponse(response: ReviewSessionResponse, wasExtra: Boolean) {
        mutableState.update { current ->
            val answeredSession = current.session?.mergeProgress(response, current.cards) ?: response
            // Extra answers leave the phase alone, so extra review continues whatever the session
            // status; only the check-in flag can change.
            if (wasExtra) {
                current.copy(
                    session = answeredSession,
                    isSaving = false,
                    showCheckinCelebration = current.showCheckinCelebration || response.newlyCheckedInToday,
                    message = null
                )
            } else {
                current.copy(
                    session = answeredSession,
                    phase = when {
                        // A Completed status wins even when cards are left. Otherwise a non-empty
                        // queue returns to Reviewing, and an empty one keeps the current phase.
                        answeredSession.status == ReviewStatus.Completed -> ReviewPhase.Completed
                        current.cards.isNotEmpty() -> ReviewPhase.Reviewing
                        else -> current.phase
                    },
                    isSaving = false,
                    showCheckinCelebration = current.showCheckinCelebration || response.newlyCheckedInToday,
                    message = null
                )
            }
        }
    }

    /**
     * Refilling starts only in extra review with 10 or fewer cards left. The check is repeated
     * after tryLock to catch a queue that another refill topped up in between.
     */
    private suspend fun refillExtraItemsIfNeeded() {
        // Only refill once the extra queue has run down to 10 cards or fewer
        if (!state.value.isExtra || state.value.cards.size > 10) return
        if (!extraRefillMutex.tryLock()) return
        try {
            if (!state.value.isExtra || state.value.cards.size > 10) return
            // A successful load returns here. A failure ends extra review only when no cards are
            // left; otherwise the remaining cards stay playable and the error is dropped.
            val error = runCatching { loadExtraItems(replace = false) }.exceptionOrNull() ?: return
            if (state.value.cards.isEmpty()) {
                mutableState.update {
                    it.copy(phase = ReviewPhase.Completed, isExtra = false, message = error.message)
                }
            }
        } finally {
            extraRefillMutex.unlock()
        }
    }

    /**
     * The network call happens outside update, so the update lambda, which may run more than once
     * under contention, does no suspending work.
     */
    private suspend fun loadExtraItems(replace: Boolean) {
        val loaded = repository.extraItems()
        mutableState.update { current ->
            if (!replace && !current.isExtra) return@update current
            // A refill is discarded if extra review was stopped while loading, so stopExtraReview
            // is not undone.
            val existingCards = if (replace) emptyList() else current.cards
            // Cards are keyed by sourceType and itemId.
            val knownItemIds = existingCards.map { item -> "${item.sourceType}:${item.itemId}" }.toMutableSet()
            // add returns false for a key already seen, so an item matching a queued card or an
            // earlier item in the same batch is skipped, as is any item whose attemptId is pending
            // or in flight.
            val additions = loaded.filter { item ->
                item.attemptId !in submittedAttemptIds && knownItemIds.add("${item.sourceType}:${item.itemId}")
            }
            val cards = existingCards + additions
            // An empty result ends extra review. On a refill, revealed is kept so the card on
            // screen stays revealed.
            current.copy(
                phase = if (cards.isEmpty()) ReviewPhase.Completed else ReviewPhase.Reviewing,
                cards = cards,
                isExtra = cards.isNotEmpty(),
                revealed = if (replace) false else current.revealed
            )
        }
    }
}

// Applies one answered card to the session locally, before the server confirms it.
private fun ReviewSessionResponse.optimisticallyRated(rating: ReviewRating): ReviewSessionResponse {
    // Caps completion at actualTaskCount: rating with 20 of 20 done keeps 20 and remainingCount 0,
    // and the status becomes Completed once the cap is reached.
    val completed = minOf(actualTaskCount, completedCount + 1)
    // ratingCounts is keyed by lowercase rating name; the chosen key is incremented, starting from
    // 0 if absent.
    val ratingName = when (rating) {
        ReviewRating.Again -> "again"
        ReviewRating.Hard -> "hard"
        ReviewRating.Easy -> "easy"
    }
    return copy(
        status = if (completed >= actualTaskCount) ReviewStatus.Completed else status,
        completedCount = completed,
        remainingCount = maxOf(0, actualTaskCount - completed),
        ratingCounts = ratingCounts + (ratingName to ((ratingCounts[ratingName] ?: 0) + 1)),
    )
}

// Combines local and server progress, keeping whichever is further along.
private fun ReviewSessionResponse.mergeProgress(
    server: ReviewSessionResponse,
    currentCards: List<ReviewItem>,
): ReviewSessionResponse {
    // Takes the larger completed count and the smaller remaining count: local 5 done/15 left
    // against server 4/16 yields 5/15. A local Completed status and either check-in flag carry
    // over, and items become the current local queue rather than the server's list.
    val completed = maxOf(completedCount, server.completedCount)
    return server.copy(
        status = if (status == ReviewStatus.Completed) ReviewStatus.Completed else server.status,
        completedCount = completed,
        remainingCount = minOf(remainingCount, server.remainingCount),
        ratingCounts = (ratingCounts.keys + server.ratingCounts.keys).associateWith { key ->
            maxOf(ratingCounts[key] ?: 0, server.ratingCounts[key] ?: 0)
        },
        items = currentCards,
        checkedInToday = checkedInToday || server.checkedInToday,
        newlyCheckedInToday = newlyCheckedInToday || server.newlyCheckedInToday,
    )
}
