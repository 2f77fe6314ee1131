// The start command's host (README): starts the API stand-in on 127.0.0.1, points the app at it
// through telnerex.apiBaseUrl, launches MainActivity through the manifest under Robolectric, and
// prints what the sign-in screens show (the Compose semantics tree) with a PNG of each under
// target/start/. The stand-in prints the sign-in code it sends.
package com.telnerex.android.stub

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import com.telnerex.android.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val server = StubApiServer()

    @get:Rule(order = 0)
    val serverRule = object : ExternalResource() {
        override fun before() {
            System.setProperty("telnerex.apiBaseUrl", server.start())
        }

        override fun after() {
            server.shutdown()
            System.clearProperty("telnerex.apiBaseUrl")
        }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        show("Welcome back.", "sign-in")
        compose.onNodeWithText("Email address").performTextInput("reader@example.com")
        compose.onNodeWithText("Continue").performClick()
        show("Check your email", "code")
    }

    private fun show(text: String, name: String) {
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
        println(compose.onRoot().printToString(maxDepth = Int.MAX_VALUE))
        val window = compose.activity.window
        val bitmap = Bitmap.createBitmap(window.decorView.width, window.decorView.height, Bitmap.Config.ARGB_8888)
        var result = -1
        compose.runOnUiThread { PixelCopy.request(window, bitmap, { result = it }, Handler(Looper.getMainLooper())) }
        compose.waitUntil(5_000) { result != -1 }
        val file = File("target/start/$name.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: $file")
    }
}
