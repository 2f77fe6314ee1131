/*
 * Runs AndroidPendingAnswerStore under Robolectric. It checks that queued answers are kept
 * separately per account, that a new store on the same context still sees them, and that adding an
 * answer id again replaces the earlier entry.
 */
package com.telnerex.android.feature.review

import androidx.test.core.app.ApplicationProvider
import com.telnerex.android.data.ReviewAnswerRequest
import com.telnerex.android.data.ReviewRating
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AndroidPendingAnswerStoreTest {
    private fun store() = AndroidPendingAnswerStore(ApplicationProvider.getApplicationContext())

    private fun answer(id: String, rating: ReviewRating = ReviewRating.Easy) =
        PendingAnswer(ReviewAnswerRequest("s", id, "i-$id", "word", rating, "t-$id", "2026-12-16T00:00:00Z"), extra = false)

    /**
     * Pairs each answer id with its rating, so a replaced entry can be told apart from the
     * original.
     */
    private fun ids(store: PendingAnswerStore) = store.all().map { it.request.answerId to it.request.rating }

    @Test
    fun answersAreKeptPerAccountAndOutliveTheStore() {
        val store = store()
        // Added before any account is chosen; it appears in neither account's list later.
        store.add(answer("before-any-account"))
        store.useAccount("Reader@Example.com ")
        store.add(answer("a1"))
        store.add(answer("a2"))
        store.add(answer("a1", ReviewRating.Hard))
        store.useAccount("other@example.com")
        assertEquals(emptyList<Any>(), ids(store))
        store.add(answer("b1"))

        val reopened = store()
        reopened.useAccount("reader@example.com")
        // The repeated a1 took the Hard rating and moved behind a2.
        assertEquals(listOf("a2" to ReviewRating.Easy, "a1" to ReviewRating.Hard), ids(reopened))
        // Removal goes by answer id, for the current account only.
        reopened.remove("a2")
        assertEquals(listOf("a1" to ReviewRating.Hard), ids(reopened))
        reopened.useAccount("other@example.com")
        assertEquals(listOf("b1" to ReviewRating.Easy), ids(reopened))
    }
}
