/*
 * UI tests of the saved-words list against the stub server: a search with no results, a failed
 * search and its retry, paging past the first 50 matches through a failed page, and clearing the
 * search; a swiped row whose delete is refused and one that succeeds; and a detail pager that
 * loads the next page and speaks a word. Helpers find the search field and the scrolling list by
 * their semantics actions, not their text.
 */
package com.telnerex.android.ui

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import android.speech.tts.TextToSpeech
import com.telnerex.android.AppTest
import com.telnerex.android.data.DetectedExpression
import com.telnerex.android.data.Phonetics
import com.telnerex.android.data.SavedWord
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
class SavedJobsTest : AppTest() {
    /**
     * Every word carries phonetics, context and a detected expression, so a detail page has each
     * part to show.
     */
    private fun word(n: Int, text: String) = SavedWord(
        id = "id$n", surfaceText = text, englishDefinition = "meaning $n", phonetics = Phonetics("wɜrd", "wɜːd"),
        contextText = "She said $text twice.", detectedExpression = DetectedExpression("said twice", explanation = "repeated"),
    )

    /**
     * The search field is found as the only node with a set-text action; the IME action submits
     * it.
     */
    private fun search(text: String) {
        compose.onNode(hasSetTextAction()).performTextReplacement(text)
        compose.onNode(hasSetTextAction()).performImeAction()
    }

    private fun gone(text: String) = compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    private fun waitForSnackbarToClose(text: String) {
        waitFor(text)
        // Moves the test clock 5 s, so the snackbar times out.
        compose.mainClock.advanceTimeBy(5_000)
        gone(text)
    }

    /**
     * onNode needs exactly one scrollable node, and scrolling past the loaded rows throws, so this
     * retries until the index can be reached.
     */
    private fun scrollTo(index: Int) =
        compose.waitUntil(10_000) { runCatching { compose.onNode(hasScrollToIndexAction()).performScrollToIndex(index) }.isSuccess }

    @Test
    fun aSearchPagesOnRetriesAndClears() {
        // 63 words; the stub serves 50 matches per page by default, so 60 alpha matches take two
        // pages.
        stub.seed((1..3).map { word(100 + it, "beta $it") } + (1..60).map { word(it, "alpha $it") })
        signIn()
        waitFor("beta 1")
        search("zzz")
        waitFor("No results for “zzz”")
        // The next call fails with a 503, so this search fails.
        stub.failNext(1)
        search("alpha")
        waitFor("You're offline")
        compose.onNodeWithText("Retry").performClick()
        waitFor("alpha 1")
        // This snackbar must be gone before the next failure, so the next wait sees a new one.
        waitForSnackbarToClose("The server is unavailable.")
        stub.failNext(1)
        // Index 50 lies on the second page, whose request fails.
        scrollTo(50)
        waitForSnackbarToClose("The server is unavailable.")
        // A second scroll is expected to show a Retry row rather than fetch the page again.
        scrollTo(50)
        waitFor("Retry")
        compose.onNodeWithText("Retry").performClick()
        // The last of the 60 alpha matches.
        scrollTo(59)
        waitFor("alpha 60")
        // Clearing is expected to bring back the unfiltered list, whose first rows are the beta
        // words.
        compose.onNodeWithContentDescription("Clear").performClick()
        gone("alpha 60")
        scrollTo(0)
        waitFor("beta 1")
    }

    @Test
    fun aSwipedRowIsDeletedAndComesBackWhenTheServerRefuses() {
        signIn()
        waitFor("run")
        // The row shown as "run" is taken to have id w1; with it gone from the stub, the delete
        // gets a 404 and the row should return.
        stub.account(EMAIL)!!.words.removeIf { it.id == "w1" }
        // Delete is chosen by its index among all Delete nodes, so the index must match the swiped
        // row.
        swipeAndDelete("run", 0)
        waitForSnackbarToClose("Saved word not found.")
        scrollTo(0)
        compose.onNodeWithText("run").assertIsDisplayed()
        swipeAndDelete("gleam", 1)
        gone("gleam")
        // Confirms that the stub itself removed the word.
        compose.waitUntil(10_000) { stub.account(EMAIL)!!.words.none { it.id == "w2" } }
    }

    private fun swipeAndDelete(text: String, row: Int) {
        compose.onNodeWithText(text).performTouchInput { swipeLeft() }
        compose.onAllNodesWithText("Delete")[row].performClick()
    }

    @Test
    fun aRowOpensAPagerThatLoadsTheNextPageAndSpeaks() {
        // 55 words: the first page holds 50, so word 53 needs the second.
        stub.seed((1..55).map { word(it, "word $it") })
        signIn()
        scrollTo(44)
        compose.onNodeWithText("word 45").performClick()
        waitFor("US /wɜrd/   UK /wɜːd/")
        compose.onNodeWithText("She said word 45 twice.").assertIsDisplayed()
        compose.onNodeWithText("said twice repeated").assertIsDisplayed()
        // Reaching index 52 in the pager needs the second page loaded.
        scrollTo(52)
        compose.onNodeWithText("word 53").performClick()
        // Robolectric records the last TextToSpeech instance and what it was asked to speak.
        val speaker: TextToSpeech = ShadowTextToSpeech.getLastTextToSpeechInstance()
        assertEquals("word 53", shadowOf(speaker).lastSpokenText)
        pressBack()
        waitFor("Words")
    }
}
