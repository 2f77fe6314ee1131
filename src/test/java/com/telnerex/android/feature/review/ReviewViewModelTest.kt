/*
 * Unit-tests the review view model against an in-memory repository whose answer replies are
 * CompletableDeferreds that the test completes by hand, so each check sees the state while an
 * answer is in flight and again after its reply lands. Main is swapped for an unconfined test
 * dispatcher before each test and reset after it, so coroutines dispatched to Main start eagerly.
 * The model is built on first use and started at once. rate() queues a reply, reveals and rates
 * the current card, and hands the pending reply back.
 */
package com.telnerex.android.feature.review

import com.telnerex.android.data.ReviewAnswerRequest
import com.telnerex.android.data.ReviewItem
import com.telnerex.android.data.ReviewRating
import com.telnerex.android.data.ReviewSessionResponse
import com.telnerex.android.data.ReviewSettingsResponse
import com.telnerex.android.data.ReviewStatus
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
class ReviewViewModelTest {
    /**
     * The attempt id defaults to "a-" plus the id, so two items with one id share an attempt id
     * unless one is given, as the extra test does for "x2".
     */
    private fun item(id: String, attempt: String = "a-$id") =
        ReviewItem(itemId = id, sourceType = "word", sourceName = "", expression = id, definition = "", attemptId = attempt)

    /**
     * Items are always cards a and b, whatever completed is, so a reply can list a card the model
     * has already answered.
     */
    private fun session(completed: Int, status: ReviewStatus = ReviewStatus.Active, counts: Map<String, Int> = emptyMap()) =
        ReviewSessionResponse(
            status = status, sessionId = "s", localDate = "2026-12-16", timezone = "UTC", actualTaskCount = 2,
            completedCount = completed, remainingCount = 2 - completed, ratingCounts = counts, items = listOf(item("a"), item("b")),
        )

    /**
     * Inner so it can call the outer session helper. Each submit takes the oldest queued reply and
     * each extraItems call pops one batch; both throw on an empty queue, so the test must queue
     * one per call.
     */
    private inner class Repository : ReviewRepository {
        val replies = ArrayDeque<CompletableDeferred<ReviewSessionResponse>>()
        val extraBatches = ArrayDeque<List<ReviewItem>>()

        override suspend fun session() = session(0)
        override suspend fun submit(answer: ReviewAnswerRequest, extra: Boolean) = replies.removeFirst().await()
        override suspend fun extraItems() = extraBatches.removeFirst()
        override suspend fun settings() = ReviewSettingsResponse()
        override suspend fun updateDailyGoal(goal: Int, appliesNextDay: Boolean) = ReviewSettingsResponse(dailyGoal = goal, appliesToday = !appliesNextDay)
    }

    private val repository = Repository()
    /**
     * Lazy, so a test can fill the repository's queues before the model exists and start() runs.
     */
    private val model by lazy { ReviewViewModel(repository, MemoryPendingAnswerStore()).also { it.start() } }

    @Before
    fun main() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @After
    fun reset() = Dispatchers.resetMain()

    /**
     * The reply is queued before rating, so the submit that the rating triggers finds it.
     */
    private fun rate(rating: ReviewRating): CompletableDeferred<ReviewSessionResponse> {
        val reply = CompletableDeferred<ReviewSessionResponse>().also(repository.replies::add)
        model.reveal()
        model.rate(rating)
        return reply
    }

    @Test
    fun ratingCountsAtOnceAndAStaleReplyNeverUndoesIt() {
        val first = rate(ReviewRating.Easy)
        // Counts, the rating tally and the card queue are expected to move before any reply
        // arrives.
        with(model.state.value) {
            assertEquals(1, session!!.completedCount)
            assertEquals(1, session!!.remainingCount)
            assertEquals(mapOf("easy" to 1), session!!.ratingCounts)
            assertEquals(listOf("b"), cards.map { it.itemId })
            assertTrue(isSaving)
        }
        // A stale reply that claims nothing is completed, with a hard count of 2.
        first.complete(session(0, counts = mapOf("hard" to 2)))
        // Expected: the local count of 1 holds, hard:2 joins the local easy:1, and answered card a
        // is dropped from the reply's items.
        with(model.state.value) {
            assertEquals(1, session!!.completedCount)
            assertEquals(mapOf("easy" to 1, "hard" to 2), session!!.ratingCounts)
            assertEquals(listOf("b"), session!!.items.map { it.itemId })
            assertEquals(ReviewPhase.Reviewing, phase)
        }
        // This reply still says Active with one completed, yet the model is expected to show
        // Completed with 2, led by its own count.
        rate(ReviewRating.Hard).complete(session(1).copy(newlyCheckedInToday = true))
        with(model.state.value) {
            assertEquals(ReviewStatus.Completed, session!!.status)
            assertEquals(2, session!!.completedCount)
            assertEquals(ReviewPhase.Completed, phase)
            assertTrue(showCompletionConfetti && showCheckinCelebration)
        }
    }

    @Test
    fun extraReviewRefillsWithoutCardsAlreadyQueuedOrAnswered() {
        // The first batch fills the queue; the second is for a refill and repeats x1, and x2 under
        // another attempt id.
        repository.extraBatches += listOf(item("x1"), item("x2"))
        repository.extraBatches += listOf(item("x1"), item("x2", "other"), item("x3"))
        model.startExtraReview()
        assertTrue(model.state.value.isExtra)
        // Rating x1 leaves one card; the expected queue drops answered x1 and the second copy of
        // x2, adding only x3.
        rate(ReviewRating.Easy)
        assertEquals(listOf("x2", "x3"), model.state.value.cards.map { it.itemId })
    }
}
