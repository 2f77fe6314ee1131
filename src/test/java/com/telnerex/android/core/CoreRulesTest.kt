/*
 * Unit checks of the pure rules in core, with worked inputs. These cover which emails and codes
 * are rejected, how the path encodes query and cursor, first-wins deduplication by id, and the set
 * of allowed daily goals.
 */
package com.telnerex.android.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class CoreRulesTest {
    @Test
    fun authValidatorAcceptsOnlyAnEmailAndASixDigitCode() {
        listOf("", "  ", "reader", "reader@", "reader@example", "a b@example.com").forEach { assertNotNull(it, AuthValidator.emailError(it)) }
        assertNull(AuthValidator.emailError("reader@example.com"))
        listOf("", "12345", "1234567", "12a456").forEach { assertNotNull(it, AuthValidator.otpError(it)) }
        assertNull(AuthValidator.otpError("123456"))
    }

    @Test
    fun cursorRequestPathCarriesLimitQueryAndCursorEncoded() {
        assertEquals("/w?limit=50", CursorRequest(50, null, null).path("/w"))
        // A blank query and an empty cursor are dropped from the path entirely.
        assertEquals("/w?limit=50", CursorRequest(50, "  ", "").path("/w"))
        // The query is trimmed first. Spaces encode as plus and & as %26, and the cursor's / and =
        // encode too.
        assertEquals("/w?limit=50&q=break+the+ice%26more&cursor=a%2Fb%3D", CursorRequest(50, " break the ice&more ", "a/b=").path("/w"))
    }

    @Test
    fun appendDistinctByIdKeepsOrderAndDropsIdsAlreadyListed() {
        // The key is the first character. b2 and c3 are dropped because b and c are already taken,
        // and the original order is kept.
        assertEquals(listOf("a1", "b1", "c2", "d2"), appendDistinctById(listOf("a1", "b1"), listOf("b2", "c2", "c3", "d2")) { it.first() })
    }

    @Test
    fun reviewPolicyAllowsOnlyTheGoalsOffered() {
        assertTrue(ReviewPolicy.dailyGoals.all(ReviewPolicy::isAllowedGoal))
        assertFalse(ReviewPolicy.isAllowedGoal(0))
        assertFalse(ReviewPolicy.isAllowedGoal(25))
    }
}
