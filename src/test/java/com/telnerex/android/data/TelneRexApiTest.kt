/*
 * Tests TelneRexApi against replies queued in MockWebServer, which serves them in the order they
 * were enqueued. The cases cover how error bodies become an ApiException message and code, how a
 * single 401 leads to one refresh and one retry, and account deletion clearing the stored tokens.
 */
package com.telnerex.android.data

import com.telnerex.android.stub.StubApiServer
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class TelneRexApiTest {
    private val server = MockWebServer()
    /**
     * The refresh test relies on these starting values, access old and refresh r1.
     */
    private val tokens = MemoryTokenStore(AuthTokens("old", "r1"))
    private val api by lazy { TelneRexApi(server.url("/").toString(), tokens) }

    @After
    fun stop() = server.shutdown()

    private fun reply(code: Int, body: String) = server.enqueue(MockResponse().setResponseCode(code).setBody(body))

    /**
     * Fails the test if getMe succeeds or throws anything other than ApiException.
     */
    private fun failure(): ApiException = runCatching { runBlocking { api.getMe() } }.exceptionOrNull() as ApiException

    @Test
    fun errorsCarryTheServersMessage() {
        // With no stored tokens, the 401 reply is thrown instead of starting a refresh, so each
        // call uses exactly one queued reply.
        tokens.clear()
        reply(400, """{"message":"Bad code."}""")
        reply(422, """{"detail":"Invalid email."}""")
        reply(401, """{"detail":{"message":"Expired."}}""")
        reply(200, """{"success":false,"message":"Not allowed."}""")
        reply(500, "oops")
        // The message comes from a top-level message, a detail string, a nested detail message,
        // success false on a 200, or the status fallback for a body that is not JSON.
        listOf("Bad code." to 400, "Invalid email." to 422, "Expired." to 401, "Not allowed." to 200, "Request failed (500)." to 500)
            .forEach { (message, code) ->
                val error = failure()
                assertEquals(message, error.message)
                assertEquals(code, error.code)
            }
    }

    @Test
    fun a401IsRefreshedOnceAndTheCallRetried() {
        reply(401, "{}")
        reply(200, """{"access_token":"new","refresh_token":"r2"}""")
        reply(200, """{"email":"reader@example.com"}""")
        assertEquals("reader@example.com", runBlocking { api.getMe() }.email)
        // takeRequest returns requests in arrival order: the original call, then the refresh, then
        // the retry.
        assertEquals("Bearer old", server.takeRequest().getHeader("Authorization"))
        val refresh = server.takeRequest()
        assertEquals("/api/v1/auth/refresh", refresh.path)
        assertEquals("""{"refresh_token":"r1"}""", refresh.body.readUtf8())
        // The refresh call carries no bearer header.
        assertNull(refresh.getHeader("Authorization"))
        assertEquals("Bearer new", server.takeRequest().getHeader("Authorization"))
        assertEquals(AuthTokens("new", "r2"), tokens.read())

        // A second 401 after the refresh is thrown, not refreshed again.
        reply(401, "{}")
        // This refresh reply has no refresh token, and the stored r2 is kept, as checked below.
        reply(200, """{"access_token":"newer"}""")
        reply(401, """{"detail":"Not authenticated."}""")
        assertEquals(401, failure().code)
        assertEquals(AuthTokens("newer", "r2"), tokens.read())
        // Six requests, three per round, show that the second 401 did not trigger another refresh.
        assertEquals(6, server.requestCount)
    }

    @Test
    fun deleteAccountRemovesTheAccountAndClearsTheTokens() {
        // The full sign-in and delete flow, run through StubApiServer rather than queued replies.
        val stub = StubApiServer()
        val api = TelneRexApi(stub.start(), tokens)
        runBlocking {
            api.requestOtp("reader@example.com")
            api.verifyOtp("reader@example.com", stub.lastCode("reader@example.com")!!)
            api.deleteAccount()
        }
        assertNull(tokens.read())
        assertNull(stub.account("reader@example.com"))
        stub.shutdown()
    }
}
