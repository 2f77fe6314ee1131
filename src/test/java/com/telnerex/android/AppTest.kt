/*
 * Base for UI tests that run MainActivity against a StubApiServer. The rule at order 0 starts the
 * server and puts its URL in the telnerex.apiBaseUrl property. It removes the property after
 * shutdown. The helpers drive sign-in in order: launch, request a code for an email, enter the
 * code the server last issued for it, then wait for the Words screen.
 */
package com.telnerex.android

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.telnerex.android.stub.StubApiServer
import org.junit.After
import org.junit.Rule
import org.junit.rules.ExternalResource

/** MainActivity, launched through the manifest, against the API stand-in on 127.0.0.1. */
abstract class AppTest {
    val stub = StubApiServer()

    /**
     * Order 0 means the property is set before the test body launches any activity.
     */
    @get:Rule(order = 0)
    val stubRule = object : ExternalResource() {
        override fun before() {
            System.setProperty("telnerex.apiBaseUrl", stub.start())
        }

        override fun after() {
            stub.shutdown()
            System.clearProperty("telnerex.apiBaseUrl")
        }
    }

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    /**
     * Null until launch is called. pressBack needs a launched scenario.
     */
    var scenario: ActivityScenario<MainActivity>? = null

    /** A new launch, as after the app was closed: new view models, the same stored data. */
    fun launch() {
        // Closing the previous scenario first makes each call behave like a fresh start of the
        // app.
        scenario?.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    @After
    fun close() {
        scenario?.close()
    }

    /**
     * Waits up to 10 seconds for any node whose text contains the given string, and fails the test
     * on timeout.
     */
    fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    fun pressBack() {
        // Waits for pending compositions to settle before sending back.
        compose.waitForIdle()
        scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
    }

    fun requestCode(email: String) {
        waitFor("Welcome back.")
        // This expects exactly one text field on screen; a second one would make the lookup fail.
        compose.onNode(hasSetTextAction()).performTextReplacement(email)
        compose.onNodeWithText("Continue").performClick()
        waitFor("Check your email")
    }

    fun enterCode(code: String) {
        compose.onNode(hasSetTextAction()).performTextReplacement(code)
        compose.onNodeWithText("Verify").performClick()
    }

    fun signIn(email: String = EMAIL) {
        launch()
        requestCode(email)
        // The code comes from the server's record for that email; !! fails the test if none was
        // issued.
        enterCode(stub.lastCode(email)!!)
        waitFor("Words")
    }

    companion object {
        const val EMAIL = "reader@example.com"
    }
}
