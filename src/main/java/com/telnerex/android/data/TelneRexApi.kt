/*
 * Wraps the backend's HTTP API for sign-in by emailed code, saved words, expressions, review
 * sessions and review settings. Each endpoint method builds a path and optional JSON body and
 * calls request, which moves to Dispatchers.IO, calls execute and decodes the reply. execute sends
 * once with the stored access token; on a 401 it refreshes the tokens under a mutex and retries
 * once. requireBody turns HTTP failures and 2xx bodies with "success": false into ApiException.
 * Tokens are shared through TokenStore, written by saveTokens and cleared on logout or account
 * deletion.
 */
package com.telnerex.android.data

import com.telnerex.android.core.CursorRequest
import java.net.URLEncoder
import java.time.ZoneId
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.serializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class TelneRexApi(
    baseUrl: String = "https://api.wordapp.example",
    private val tokenStore: TokenStore,
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build(),
) {
    private val root = baseUrl.trimEnd('/')
    /**
     * Lets only one caller in this instance refresh tokens at a time.
     */
    private val refreshMutex = Mutex()

    suspend fun requestOtp(email: String) {
        // A 401 here is reported as an error instead of starting a token refresh.
        request<UnitResponse>(
            "/api/v1/auth/otp/request",
            "POST",
            apiJson.encodeToString(OtpRequest(email)),
            retryAuthentication = false,
        )
    }

    suspend fun verifyOtp(email: String, code: String): UserInfo {
        val response = request<AuthResponse>(
            "/api/v1/auth/otp/verify",
            "POST",
            apiJson.encodeToString(OtpVerifyRequest(email, code)),
            retryAuthentication = false,
        )
        // Tokens are stored first so that the fallback getMe call is sent with the new access
        // token.
        saveTokens(response)
        return response.userInfo ?: getMe()
    }

    suspend fun getMe(): UserInfo = request("/api/v1/auth/me", "GET")

    suspend fun logout() {
        // The refresh token is read before the call because the stored tokens are cleared
        // afterwards.
        val refreshToken = tokenStore.read()?.refreshToken
        // Server errors are swallowed, so local tokens are cleared even when the logout request
        // fails.
        runCatching {
            request<UnitResponse>(
                "/api/v1/auth/logout",
                "POST",
                apiJson.encodeToString(LogoutRequest(refreshToken)),
                retryAuthentication = true,
            )
        }
        tokenStore.clear()
    }

    suspend fun deleteAccount() {
        // If this throws, the clear below is skipped and the stored tokens stay.
        request<UnitResponse>("/api/v1/auth/delete-account", "POST", "{}", retryAuthentication = true)
        tokenStore.clear()
    }

    suspend fun listWords(query: String?, cursor: String?): SavedWordListResponse {
        // Each page asks for 50 items.
        val path = CursorRequest(50, query, cursor).path("/api/v1/saved-words")
        return request(path, "GET")
    }

    suspend fun listExpressions(query: String?, cursor: String?): ExpressionListResponse {
        val path = CursorRequest(50, query, cursor).path("/api/v1/expression")
        return request(path, "GET")
    }

    suspend fun deleteWord(id: String): SavedWordOperationResponse =
        request("/api/v1/saved-words/${id.encode()}", "DELETE")

    suspend fun deleteExpression(id: String): ExpressionDeleteResponse =
        request("/api/v1/expression/${id.encode()}", "DELETE")

    suspend fun getReviewSession(): ReviewSessionResponse =
        request("/api/v1/review/session?tz=${ZoneId.systemDefault().id.encode()}", "GET")

    suspend fun submitReviewAnswer(answer: ReviewAnswerRequest, extra: Boolean): ReviewSessionResponse {
        val base = if (extra) "/api/v1/review/session/extra/answer" else "/api/v1/review/session/answer"
        return request(
            "$base?tz=${ZoneId.systemDefault().id.encode()}",
            "POST",
            apiJson.encodeToString(answer),
        )
    }

    suspend fun getExtraReview(): ReviewExtraResponse =
        request("/api/v1/review/session/extra?limit=50&tz=${ZoneId.systemDefault().id.encode()}", "GET")

    suspend fun getReviewSettings(): ReviewSettingsResponse =
        request("/api/v1/review/settings?tz=${ZoneId.systemDefault().id.encode()}", "GET")

    suspend fun updateReviewSettings(goal: Int, appliesNextDay: Boolean): ReviewSettingsResponse =
        request(
            "/api/v1/review/settings?tz=${ZoneId.systemDefault().id.encode()}",
            "PUT",
            apiJson.encodeToString(ReviewSettingsRequest(goal, appliesNextDay)),
        )

    private suspend inline fun <reified T> request(
        path: String,
        method: String,
        body: String? = null,
        retryAuthentication: Boolean = true,
    ): T = withContext(Dispatchers.IO) {
        val raw = execute(path, method, body, retryAuthentication)
        // A blank body short-circuits only for UnitResponse; for other types a blank body is
        // decoded as "{}".
        if (T::class == UnitResponse::class && raw.isBlank()) return@withContext UnitResponse() as T
        apiJson.decodeFromString(serializer<T>(), raw.ifBlank { "{}" })
    }

    /**
     * Sends the request and returns the raw body, or throws ApiException through requireBody.
     */
    suspend fun execute(path: String, method: String, body: String?, retryAuthentication: Boolean): String {
        val accessToken = tokenStore.read()?.accessToken
        val first = executeOnce(path, method, body, accessToken)
        // Any non-401 response, or a 401 when retry is off, is checked and returned as is.
        if (first.code != 401 || !retryAuthentication) return first.requireBody()

        val currentTokens = tokenStore.read()
        // With no refresh token the original 401 becomes the thrown error.
        if (currentTokens?.refreshToken == null) return first.requireBody()
        first.close()

        // Only refresh if no concurrent caller has already replaced the token.
        refreshMutex.withLock {
            // If another caller already replaced the access token used in the first attempt, this
            // caller skips the refresh and reuses the new token.
            if (tokenStore.read()?.accessToken == accessToken) refreshTokens()
        }
        // The retry happens once; a second 401 is thrown by requireBody.
        return executeOnce(path, method, body, tokenStore.read()?.accessToken).use { it.requireBody() }
    }

    private fun executeOnce(
        path: String,
        method: String,
        body: String?,
        accessToken: String?,
    ): Response {
        val request = Request.Builder()
            .url(root + path)
            .method(method, body?.toRequestBody(JSON_MEDIA_TYPE))
            .header("Accept", "application/json")
            .header("X-Client-Platform", "android")
            .apply {
                if (body != null) header("Content-Type", "application/json")
                // A null or blank token sends the request without an Authorization header.
                if (!accessToken.isNullOrBlank()) header("Authorization", "Bearer $accessToken")
            }
            .build()
        // This call blocks; request runs it on Dispatchers.IO.
        return client.newCall(request).execute()
    }

    private fun refreshTokens() {
        // Missing tokens count as an expired session and carry code 401.
        val current = tokenStore.read() ?: throw ApiException("Your session has expired.", 401)
        val refreshToken = current.refreshToken ?: throw ApiException("Your session has expired.", 401)
        val body = apiJson.encodeToString(RefreshRequest(refreshToken))
        // No access token is sent, because the stored one has just been rejected.
        executeOnce("/api/v1/auth/refresh", "POST", body, null).use { response ->
            val auth = apiJson.decodeFromString<AuthResponse>(response.requireBody())
            // If the reply has no new refresh token, the one just used is kept.
            saveTokens(auth, refreshToken)
        }
    }

    private fun saveTokens(response: AuthResponse, fallbackRefresh: String? = null) {
        val accessToken = response.accessToken ?: throw ApiException("The server did not return a login token.")
        // A refresh token from the server wins, then the fallback; if both are null this throws.
        val refreshToken = response.refreshToken ?: fallbackRefresh
            ?: throw ApiException("The server did not return a refresh token.")
        tokenStore.write(AuthTokens(accessToken, refreshToken))
    }

    private fun Response.requireBody(): String {
        // A null body is treated as an empty string.
        val raw = body?.string().orEmpty()
        if (!isSuccessful) {
            // Without a readable message the text includes the status, e.g. "Request failed
            // (500).".
            val message = parseError(raw) ?: "Request failed ($code)."
            throw ApiException(message, code)
        }
        // A 2xx reply whose JSON has success set to false still fails, and carries the HTTP code.
        parseBusinessError(raw)?.let { throw ApiException(it, code) }
        return raw
    }

    private fun parseBusinessError(raw: String): String? {
        // Bodies that are not JSON, or not a JSON object, count as no business error.
        val root = runCatching { apiJson.parseToJsonElement(raw) }.getOrNull() as? JsonObject ?: return null
        val success = root["success"] as? JsonPrimitive
        // contentOrNull is compared as text, so both false and "false" mark a failure.
        return if (success?.contentOrNull == "false") {
            (root["message"] as? JsonPrimitive)?.contentOrNull ?: "Request failed."
        } else {
            null
        }
    }

    private fun parseError(raw: String): String? {
        val root = runCatching { apiJson.parseToJsonElement(raw) }.getOrNull() as? JsonObject ?: return null
        (root["message"] as? JsonPrimitive)?.contentOrNull?.let { return it }
        val detail = root["detail"]
        return when (detail) {
            is JsonObject -> (detail["message"] as? JsonPrimitive)?.contentOrNull
            is JsonPrimitive -> detail.contentOrNull
            else -> null
        }
    }

    private fun String.encode(): String = URLEncoder.encode(this, Charsets.UTF_8.name())

    private companion object {
        val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
    }
}
