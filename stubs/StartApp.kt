// The start command's host (README): through AppTest it starts the API stand-in on 127.0.0.1,
// points the app at it through telnerex.apiBaseUrl and launches MainActivity through the manifest
// under Robolectric; it prints what the sign-in screens show (the Compose semantics tree) with a
// PNG of each under target/start/. The stand-in prints the sign-in code it sends.
package com.telnerex.android.stub

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import com.telnerex.android.AppTest
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {
    @Test
    fun start() {
        launch()
        show("Welcome back.", "sign-in")
        requestCode(EMAIL)
        show("Check your email", "code")
    }

    private fun show(text: String, name: String) {
        waitFor(text)
        println(compose.onRoot().printToString(maxDepth = Int.MAX_VALUE))
        var result = -1
        lateinit var bitmap: Bitmap
        scenario!!.onActivity { activity ->
            val window = activity.window
            bitmap = Bitmap.createBitmap(window.decorView.width, window.decorView.height, Bitmap.Config.ARGB_8888)
            PixelCopy.request(window, bitmap, { result = it }, Handler(Looper.getMainLooper()))
        }
        compose.waitUntil(5_000) {
            compose.waitForIdle()
            result != -1
        }
        val file = File("target/start/$name.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: $file")
    }
}
