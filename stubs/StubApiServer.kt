// Stand-in for the TelneRex API server, which can't be had here. It serves the calls that
// data/TelneRexApi.kt makes, over okhttp's MockWebServer on 127.0.0.1, and keeps every account in
// memory: sign-in codes and tokens, saved words and expressions (seeded from stubs/seed.json), and
// the daily review with its goal, answers and check-ins. Tests start it in-process; main() serves
// it on a port given on the command line.
package com.telnerex.android.stub

import com.telnerex.android.data.AuthResponse
import com.telnerex.android.data.Expression
import com.telnerex.android.data.ExpressionDeleteResponse
import com.telnerex.android.data.ExpressionListResponse
import com.telnerex.android.data.LogoutRequest
import com.telnerex.android.data.OtpRequest
import com.telnerex.android.data.OtpVerifyRequest
import com.telnerex.android.data.RefreshRequest
import com.telnerex.android.data.ReviewAnswerRequest
import com.telnerex.android.data.ReviewExtraResponse
import com.telnerex.android.data.ReviewItem
import com.telnerex.android.data.ReviewRating
import com.telnerex.android.data.ReviewSessionResponse
import com.telnerex.android.data.ReviewSettingsRequest
import com.telnerex.android.data.ReviewSettingsResponse
import com.telnerex.android.data.ReviewStatus
import com.telnerex.android.data.SavedWord
import com.telnerex.android.data.SavedWordListResponse
import com.telnerex.android.data.SavedWordOperationResponse
import com.telnerex.android.data.UnitResponse
import com.telnerex.android.data.UserInfo
import com.telnerex.android.data.apiJson
import java.net.InetAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.LocalDate
import java.time.ZoneId
import java.util.UUID
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

@Serializable
class StubSeed(val words: List<SavedWord> = emptyList(), val expressions: List<Expression> = emptyList())

class StubApiServer {
    class Account(val email: String, seed: StubSeed) {
        val words = seed.words.toMutableList()
        val expressions = seed.expressions.toMutableList()
        val nextDue = mutableMapOf<String, LocalDate>()
        var goal = 20
        var nextDayGoal: Pair<LocalDate, Int>? = null
        val answerIds = mutableSetOf<String>()
        var session: DaySession? = null
        val checkIns = sortedSetOf<LocalDate>()
    }

    class DaySession(val id: String, val date: LocalDate, val tasks: List<ReviewItem>, val dueCount: Int) {
        val done = mutableSetOf<String>()
        val ratingCounts = mutableMapOf<String, Int>()
        val extraAttempts = mutableMapOf<String, ReviewItem>()
        val extraDone = mutableSetOf<String>()
    }

    private class Failure(val code: Int, val body: String) : Exception()

    private val server = MockWebServer()
    private val random = SecureRandom()
    private val accounts = mutableMapOf<String, Account>()
    private val codes = mutableMapOf<String, String>()
    private val accessTokens = mutableMapOf<String, String>()
    private val refreshTokens = mutableMapOf<String, String>()
    private var failuresLeft = 0
    private var seed: StubSeed = javaClass.getResourceAsStream("/seed.json")!!.use {
        apiJson.decodeFromString(it.readBytes().decodeToString())
    }

    /** Starts on 127.0.0.1 (port 0 picks a free one) and returns the base URL for the app. */
    fun start(port: Int = 0): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), port)
        return server.url("/").toString()
    }

    fun shutdown() = server.shutdown()

    /** The items an account made from now on starts with. */
    @Synchronized fun seed(words: List<SavedWord>, expressions: List<Expression> = emptyList()) {
        seed = StubSeed(words, expressions)
    }

    @Synchronized fun account(email: String): Account? = accounts[email]

    @Synchronized fun lastCode(email: String): String? = codes[email]

    /** The account's access tokens stop being accepted, as when they run out. */
    @Synchronized fun expireAccessTokens(email: String) {
        accessTokens.values.removeAll { it == email }
    }

    /** The next count calls fail with a 503, as when the server can't be reached. */
    @Synchronized fun failNext(count: Int) {
        failuresLeft = count
    }

    @Synchronized private fun handle(request: RecordedRequest): MockResponse = try {
        if (failuresLeft > 0) {
            failuresLeft--
            throw Failure(503, message("The server is unavailable."))
        }
        route(request)
    } catch (failure: Failure) {
        MockResponse().setResponseCode(failure.code).setHeader("Content-Type", "application/json").setBody(failure.body)
    }

    private fun route(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val path = url.encodedPath.removePrefix("/api/v1")
        val body = request.body.readUtf8()
        when ("${request.method} $path") {
            "POST /auth/otp/request" -> return ok(requestCode(decode<OtpRequest>(body).email))
            "POST /auth/otp/verify" -> return ok(verify(decode(body)))
            "POST /auth/refresh" -> return ok(refresh(decode<RefreshRequest>(body).refreshToken))
        }
        val account = authenticate(request)
        val tz = url.queryParameter("tz") ?: "UTC"
        val today = { LocalDate.now(ZoneId.of(tz)) }
        return when {
            path == "/auth/me" -> ok(userOf(account))
            path == "/auth/logout" -> ok(logout(request, decode<LogoutRequest>(body).refreshToken))
            path == "/auth/delete-account" -> ok(deleteAccount(account))
            request.method == "GET" && path == "/saved-words" ->
                page(account.words, url.queryParameter("q"), url, { it.displayText + " " + it.surfaceText + " " + it.englishDefinition + " " + it.nativeDefinition.orEmpty() }) { items, total, next ->
                    SavedWordListResponse(words = items, totalCount = total, hasMore = next != null, nextCursor = next)
                }
            request.method == "GET" && path == "/expression" ->
                page(account.expressions, url.queryParameter("q"), url, { it.displayText + " " + it.phrase + " " + it.primaryDefinition + " " + it.nativeDefinition.orEmpty() }) { items, total, next ->
                    ExpressionListResponse(expressions = items, totalCount = total, hasMore = next != null, nextCursor = next)
                }
            request.method == "DELETE" && path.startsWith("/saved-words/") -> {
                if (!account.words.removeIf { it.id == idOf(path) }) throw Failure(404, message("Saved word not found."))
                ok(SavedWordOperationResponse(message = "Deleted."))
            }
            request.method == "DELETE" && path.startsWith("/expression/") -> {
                if (!account.expressions.removeIf { it.id == idOf(path) }) throw Failure(404, message("Expression not found."))
                ok(ExpressionDeleteResponse(message = "Deleted."))
            }
            path == "/review/session" -> ok(sessionResponse(account, sessionFor(account, today()), tz))
            path == "/review/session/answer" -> answer(account, decode(body), today(), tz, extra = false)
            path == "/review/session/extra/answer" -> answer(account, decode(body), today(), tz, extra = true)
            path == "/review/session/extra" -> ok(extraItems(account, today(), url.queryParameter("limit")?.toInt() ?: 50))
            request.method == "GET" && path == "/review/settings" -> ok(settings(account, today()))
            request.method == "PUT" && path == "/review/settings" -> ok(updateSettings(account, decode(body), today()))
            else -> throw Failure(404, message("Not found."))
        }
    }

    // ---- sign-in

    private fun requestCode(email: String): UnitResponse {
        if (!email.contains('@')) throw Failure(422, detail("Enter a valid email address."))
        val code = "%06d".format(random.nextInt(1_000_000))
        codes[email] = code
        println("[stub] sign-in code for $email: $code")
        return UnitResponse()
    }

    private fun verify(request: OtpVerifyRequest): AuthResponse {
        if (codes[request.email] != request.code) throw Failure(400, message("That code is wrong or has expired."))
        codes.remove(request.email)
        val account = accounts.getOrPut(request.email) { Account(request.email, seed) }
        return issueTokens(account.email).copy(userInfo = userOf(account))
    }

    private fun refresh(token: String): AuthResponse {
        val email = refreshTokens.remove(token)
            ?: throw Failure(401, apiJson.encodeToString(buildJsonObject { putJsonObject("detail") { put("message", "Your session has expired.") } }))
        return issueTokens(email)
    }

    private fun issueTokens(email: String): AuthResponse {
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        accessTokens[access] = email
        refreshTokens[refresh] = email
        return AuthResponse(accessToken = access, refreshToken = refresh)
    }

    private fun authenticate(request: RecordedRequest): Account {
        val token = request.getHeader("Authorization")?.removePrefix("Bearer ")
        val email = accessTokens[token] ?: throw Failure(401, detail("Not authenticated."))
        return accounts[email] ?: throw Failure(401, detail("Not authenticated."))
    }

    private fun logout(request: RecordedRequest, refreshToken: String?): UnitResponse {
        accessTokens.remove(request.getHeader("Authorization")?.removePrefix("Bearer "))
        refreshTokens.remove(refreshToken)
        return UnitResponse()
    }

    private fun deleteAccount(account: Account): UnitResponse {
        accounts.remove(account.email)
        accessTokens.values.removeAll { it == account.email }
        refreshTokens.values.removeAll { it == account.email }
        return UnitResponse()
    }

    private fun userOf(account: Account) = UserInfo(email = account.email, username = account.email.substringBefore('@'))

    // ---- saved items

    private inline fun <T, reified R> page(all: List<T>, query: String?, url: okhttp3.HttpUrl, text: (T) -> String, respond: (List<T>, Int, String?) -> R): MockResponse {
        val matching = if (query.isNullOrBlank()) all else all.filter { text(it).contains(query.trim(), ignoreCase = true) }
        val limit = url.queryParameter("limit")?.toIntOrNull() ?: 50
        val offset = url.queryParameter("cursor")?.let { it.toIntOrNull() ?: throw Failure(400, message("Invalid cursor.")) } ?: 0
        val next = (offset + limit).takeIf { it < matching.size }?.toString()
        return ok(respond(matching.drop(offset).take(limit), matching.size, next))
    }

    private fun idOf(path: String) = URLDecoder.decode(path.substringAfterLast('/'), "UTF-8")

    // ---- review

    private fun reviewItems(account: Account): List<ReviewItem> =
        account.words.map { word ->
            ReviewItem(
                itemId = word.id, sourceType = "word", sourceName = word.source?.title ?: "Saved words",
                expression = word.surfaceText, baseForm = word.baseForm, definition = word.englishDefinition,
                nativeDefinition = word.nativeDefinition, partOfSpeech = word.partOfSpeech, phonetics = word.phonetics,
                contextText = word.contextText, attemptId = "",
            )
        } + account.expressions.map { expression ->
            ReviewItem(
                itemId = expression.id, sourceType = "expression", sourceName = expression.source?.title ?: "Saved expressions",
                expression = expression.phrase, baseForm = expression.baseForm, definition = expression.primaryDefinition,
                nativeDefinition = expression.nativeDefinition, context = expression.context,
                explanation = expression.explanation, attemptId = "",
            )
        }

    private fun ReviewItem.key() = "$sourceType:$itemId"

    private fun applyGoal(account: Account, today: LocalDate) {
        val (from, goal) = account.nextDayGoal ?: return
        if (today >= from) {
            account.goal = goal
            account.nextDayGoal = null
        }
    }

    private fun sessionFor(account: Account, today: LocalDate): DaySession {
        applyGoal(account, today)
        account.session?.takeIf { it.date == today }?.let { return it }
        val due = reviewItems(account).filter { (account.nextDue[it.key()] ?: today) <= today }
        val tasks = due.take(account.goal).map { it.copy(attemptId = UUID.randomUUID().toString()) }
        return DaySession(UUID.randomUUID().toString(), today, tasks, due.size).also { account.session = it }
    }

    private fun sessionResponse(account: Account, session: DaySession, tz: String, newlyCheckedIn: Boolean = false, accepted: Boolean? = null, duplicate: Boolean = false): ReviewSessionResponse {
        val completed = session.done.size
        val status = when {
            session.tasks.isEmpty() -> ReviewStatus.NoDue
            completed >= session.tasks.size -> ReviewStatus.Completed
            else -> ReviewStatus.Active
        }
        return ReviewSessionResponse(
            status = status, sessionId = session.id, localDate = session.date.toString(), timezone = tz,
            dailyGoal = account.goal, actualTaskCount = session.tasks.size, completedCount = completed,
            remainingCount = session.tasks.size - completed, dueCount = session.dueCount,
            remainingDueCount = session.dueCount - completed, reviewableCount = reviewItems(account).size,
            ratingCounts = session.ratingCounts.toMap(), items = session.tasks.filter { it.attemptId !in session.done },
            checkedInToday = session.date in account.checkIns, newlyCheckedInToday = newlyCheckedIn,
            currentStreak = streak(account, session.date), accepted = accepted, duplicate = duplicate,
        )
    }

    private fun streak(account: Account, today: LocalDate): Int {
        var day = if (today in account.checkIns) today else today.minusDays(1)
        var count = 0
        while (day in account.checkIns) {
            count++
            day = day.minusDays(1)
        }
        return count
    }

    private fun answer(account: Account, request: ReviewAnswerRequest, today: LocalDate, tz: String, extra: Boolean): MockResponse {
        val session = sessionFor(account, today)
        if (request.answerId in account.answerIds) return ok(sessionResponse(account, session, tz, accepted = false, duplicate = true))
        val item = if (extra) session.extraAttempts[request.attemptId] else session.tasks.firstOrNull { it.attemptId == request.attemptId }
        if (item == null || (!extra && item.attemptId in session.done)) {
            return ok(buildJsonObject { put("success", false); put("message", "This card is not part of today's review.") })
        }
        account.answerIds += request.answerId
        // The next review moves further out the easier the card was.
        val days = when (request.rating) {
            ReviewRating.Again -> 1L
            ReviewRating.Hard -> 3L
            ReviewRating.Easy -> 7L
        }
        account.nextDue[item.key()] = today.plusDays(days)
        var newlyCheckedIn = false
        if (extra) {
            session.extraDone += item.key()
        } else {
            session.done += item.attemptId
            val name = apiJson.encodeToString(request.rating).trim('"')
            session.ratingCounts[name] = (session.ratingCounts[name] ?: 0) + 1
            if (session.done.size >= session.tasks.size) newlyCheckedIn = account.checkIns.add(today)
        }
        return ok(sessionResponse(account, session, tz, newlyCheckedIn, accepted = true))
    }

    private fun extraItems(account: Account, today: LocalDate, limit: Int): ReviewExtraResponse {
        val session = sessionFor(account, today)
        val taskKeys = session.tasks.map { it.key() }.toSet()
        val candidates = reviewItems(account).filter { it.key() !in taskKeys && it.key() !in session.extraDone }
        // An item keeps its attempt id for the day, so one served again is known as the same card.
        val items = candidates.take(limit).map { item ->
            val attemptId = session.extraAttempts.values.firstOrNull { it.key() == item.key() }?.attemptId ?: UUID.randomUUID().toString()
            item.copy(attemptId = attemptId, countsTowardGoal = false)
        }
        items.forEach { session.extraAttempts[it.attemptId] = it }
        return ReviewExtraResponse(items = items, totalCount = candidates.size)
    }

    private fun settings(account: Account, today: LocalDate): ReviewSettingsResponse {
        applyGoal(account, today)
        val pending = account.nextDayGoal
        return ReviewSettingsResponse(dailyGoal = pending?.second ?: account.goal, appliesToday = pending == null)
    }

    private fun updateSettings(account: Account, request: ReviewSettingsRequest, today: LocalDate): ReviewSettingsResponse {
        if (request.dailyGoal !in 1..200) throw Failure(422, detail("The daily goal must be between 1 and 200."))
        if (request.applyFromNextDay) {
            account.nextDayGoal = today.plusDays(1) to request.dailyGoal
        } else {
            account.goal = request.dailyGoal
            account.nextDayGoal = null
            // Today's tasks are drawn again under the new goal while none has been answered.
            if (account.session?.let { it.date == today && it.done.isEmpty() } == true) account.session = null
        }
        return settings(account, today)
    }

    // ---- JSON

    private inline fun <reified T> decode(body: String): T =
        runCatching { apiJson.decodeFromString<T>(body) }.getOrElse { throw Failure(400, message("Malformed request.")) }

    private inline fun <reified T> ok(value: T): MockResponse =
        MockResponse().setHeader("Content-Type", "application/json").setBody(apiJson.encodeToString(value))

    private fun message(text: String) = apiJson.encodeToString(buildJsonObject { put("message", text) })

    private fun detail(text: String) = apiJson.encodeToString(buildJsonObject { put("detail", text) })
}

/** Serves the stand-in on 127.0.0.1 at the port given as the first argument (8080 without one). */
fun main(args: Array<String>) {
    val url = StubApiServer().start(args.firstOrNull()?.toInt() ?: 8080)
    println("[stub] TelneRex API stand-in at $url")
    Thread.currentThread().join()
}
