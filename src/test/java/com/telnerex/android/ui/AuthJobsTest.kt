/*
 * Robolectric UI tests that drive the whole app against the stub server through AppTest helpers:
 * sign-in by emailed code with a back, a resend and a wrong code; relaunches over an expired
 * access token and then a failed call; and the Me tab's account view and logout.
 */
package com.telnerex.android.ui

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.telnerex.android.AppTest
import com.telnerex.android.data.AndroidTokenStore
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthJobsTest : AppTest() {
    @Test
    fun signInTakesTheRightCodeAfterAWrongOneAndAResend() {
        launch()
        requestCode(EMAIL)
        compose.onNodeWithContentDescription("Back").performClick()
        requestCode(EMAIL)
        // The stub keeps the last code sent to the address until it is verified.
        val first = stub.lastCode(EMAIL)!!
        // Picks a code certain to differ from the real one.
        enterCode(if (first == "000000") "111111" else "000000")
        waitFor("That code is wrong or has expired.")
        compose.mainClock.advanceTimeBy(46_000)
        compose.onNodeWithText("Resend code").performClick()
        // A resend replaces the stored code with a new random one.
        compose.waitUntil(10_000) { stub.lastCode(EMAIL) != first }
        enterCode(stub.lastCode(EMAIL)!!)
        waitFor("Words")
        compose.onNodeWithText("run").assertIsDisplayed()
    }

    @Test
    fun aNewLaunchStaysSignedInThroughAnExpiredTokenAndFallsBackWhenTheSessionIsLost() {
        signIn()
        // Only the access tokens are dropped; the refresh token stays valid, so the relaunch must
        // refresh to reach the word "gleam".
        stub.expireAccessTokens(EMAIL)
        launch()
        waitFor("gleam")
        // The next server call gets a 503, and this relaunch is expected to fall back to the
        // sign-in prompt.
        stub.failNext(1)
        launch()
        waitFor("Please sign in to continue.")
    }

    @Test
    fun theMeTabShowsTheAccountAndLogsOut() {
        signIn()
        compose.onNodeWithContentDescription("Me").performClick()
        compose.onNodeWithText(EMAIL).assertIsDisplayed()
        compose.onNodeWithContentDescription("Saved").performClick()
        compose.onNodeWithContentDescription("Me").performClick()
        // Back from Me is expected to return to the Words tab.
        pressBack()
        waitFor("Words")
        compose.onNodeWithContentDescription("Me").performClick()
        compose.onNodeWithText("Log out").performClick()
        waitFor("Welcome back.")
        // A fresh token store reading the same app storage must find nothing after logout.
        assertNull(AndroidTokenStore(ApplicationProvider.getApplicationContext()).read())
    }
}
