/*
 * UI tests of the daily review screen against the stub server: reaching the goal while an answer
 * is refused and retried, extra review after a goal of one, settings kept across a relaunch, and a
 * day with nothing due. Helpers wait for a button's text before clicking it, and answeredOnServer
 * polls the stub's session for how many answers it has recorded.
 */
package com.telnerex.android.ui

import android.os.Looper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.telnerex.android.AppTest
import com.telnerex.android.data.SavedWord
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ReviewJobsTest : AppTest() {
    /**
     * Seeded words get ids r1, r2 and so on; the stub keys their review items as "word:" plus the
     * id.
     */
    private fun card(n: Int) = SavedWord(id = "r$n", surfaceText = "card $n", englishDefinition = "answer $n", contextText = "example $n")

    private fun openReview() {
        compose.onNodeWithText("Review").performClick()
    }

    private fun rate(rating: String) {
        waitFor("Reveal")
        compose.onNodeWithText("Reveal").performClick()
        waitFor(rating)
        compose.onNodeWithText(rating).performClick()
    }

    // The main looper is idled as well: the reply to an earlier answer resumes there before the next
    // answer is sent.
    private fun answeredOnServer(count: Int) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        // Needs today's session to exist on the stub; done counts answered attempts from today's
        // tasks only.
        stub.account(EMAIL)!!.session!!.done.size == count
    }

    private fun openSettings() {
        waitFor("Reveal")
        compose.onNodeWithContentDescription("Review settings").performClick()
    }

    @Test
    fun aDailyReviewReachesItsGoalAndRetriesARefusedAnswer() {
        // Three cards under the default goal of 20, so all three are today's tasks and progress
        // reads out of 3.
        stub.seed((1..3).map(::card))
        signIn()
        openReview()
        waitFor("card 1")
        compose.onNodeWithText("example 1").assertIsDisplayed()
        compose.onNodeWithText("Reveal").performClick()
        waitFor("answer 1")
        compose.onNodeWithText("Easy").performClick()
        waitFor("1/3")
        rate("Hard")
        // Both earlier answers must be stored first, so the failures set next fall only on the
        // third.
        answeredOnServer(2)
        // The next three calls fail with a 503, one for each try.
        stub.failNext(3)
        rate("Again")
        // Completion is expected on screen while the third answer is still unsent.
        waitFor("Today's review is complete")
        // The answer is tried three times, 0.4 s and 1.2 s apart, before it is left for Retry.
        compose.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
            compose.onAllNodesWithText("The server is unavailable.  Retry").fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithText("The server is unavailable.  Retry").performClick()
        waitFor("Checked in today · 1-day streak")
        answeredOnServer(3)
    }

    @Test
    fun extraReviewFollowsTheGoalAndStopsWhenLeft() {
        stub.seed((1..3).map(::card))
        signIn()
        // Set before the review opens, so the session drawn then holds only card 1.
        stub.account(EMAIL)!!.goal = 1
        openReview()
        rate("Easy")
        waitFor("Today's review is complete")
        compose.onNodeWithText("Extra review").performClick()
        // Extra items skip today's tasks and cards already answered as extra, so cards 2 and 3 are
        // offered.
        waitFor("card 2")
        rate("Easy")
        waitFor("card 3")
        compose.onNodeWithContentDescription("Exit review").performClick()
        waitFor("Words")
        // Card 3 was shown but not rated, so only card 2's key is recorded.
        compose.waitUntil(10_000) { stub.account(EMAIL)!!.session!!.extraDone == setOf("word:r2") }
    }

    @Test
    fun reviewSettingsAreKeptAcrossLaunches() {
        signIn()
        openReview()
        openSettings()
        compose.onNodeWithText("10").performClick()
        compose.onNodeWithText("Midnight").performClick()
        compose.onAllNodes(isToggleable())[0].performClick()
        // The stub sets the account's goal only for an update that applies today; one from the
        // next day waits apart until that day.
        compose.waitUntil(10_000) { stub.account(EMAIL)!!.goal == 10 }
        launch()
        waitFor("Words")
        openReview()
        openSettings()
        // The goal comes from the server once the session has loaded.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("10") and isSelected()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Midnight").assertIsSelected()
        // The switch is expected to stay off after the relaunch.
        compose.onAllNodes(isToggleable())[0].assertIsOff()
    }

    @Test
    fun aDayWithNothingDueSaysSoAndGoesBack() {
        // No items, so the session has no tasks and the stub reports nothing due.
        stub.seed(emptyList())
        signIn()
        openReview()
        compose.waitUntil(10_000) {
            // Idling inside the poll lets the toast get posted.
            compose.waitForIdle()
            ShadowToast.showedToast("No review items are due today.")
        }
        waitFor("Words")
        assertEquals(0, compose.onAllNodesWithText("Reveal").fetchSemanticsNodes().size)
    }
}
