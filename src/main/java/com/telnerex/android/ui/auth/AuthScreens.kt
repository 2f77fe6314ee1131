/*
 * Two sign-in screens, one for entering an email address and one for entering the emailed code,
 * both built from the small private layout, field, button and error-text helpers at the end. The
 * caller owns the busy flag and the message and gets the typed text back through callbacks, so the
 * screens themselves keep only the typed text and the resend countdown. That state lives in
 * rememberSaveable, so it survives configuration changes. Both screens move focus to their field
 * and raise the keyboard once, when they first appear.
 */
package com.telnerex.android.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

@Composable
fun EmailLoginScreen(isBusy: Boolean, message: String?, onContinue: (String) -> Unit) {
    // Saveable, so a rotation keeps what the user has typed.
    var email by rememberSaveable { mutableStateOf("") }
    val emailFocus = remember { FocusRequester() }
    val keyboard = LocalSoftwareKeyboardController.current
    val uriHandler = LocalUriHandler.current
    // Wait for a frame so the field is attached before focusing it and showing the keyboard
    LaunchedEffect(Unit) {
        withFrameNanos {}
        emailFocus.requestFocus()
        withFrameNanos {}
        // The controller can be null when no software keyboard is available, and the safe call
        // then skips showing it.
        keyboard?.show()
    }

    AuthFrame {
        // This spacer and the one below both have weight 1, so they split the spare height
        // equally, centring the heading, field and button while pushing the links row to the
        // bottom.
        Spacer(Modifier.weight(1f))
        Text("Welcome back.", color = MaterialTheme.colorScheme.onBackground, fontSize = 30.sp, fontWeight = FontWeight.Normal)
        Spacer(Modifier.height(48.dp))
        // The Done key checks only isBusy, so repeated presses while a request is running do not
        // call onContinue again.
        AuthTextField(email, { email = it }, "Email address", KeyboardType.Email, ImeAction.Done, { if (!isBusy) onContinue(email) }, Modifier.focusRequester(emailFocus))
        if (message != null) AuthMessage(message)
        Spacer(Modifier.height(14.dp))
        // Enabled only for non-blank text; AuthButton also disables it while busy.
        AuthButton("Continue", isBusy, email.isNotBlank()) { onContinue(email) }
        Spacer(Modifier.weight(1f))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // Opens the page through the platform URI handler, which normally hands it to a
            // browser.
            Text("Terms of Service", modifier = Modifier.clickable { uriHandler.openUri("https://app.example/terms") }, color = MaterialTheme.colorScheme.onBackground)
            Text("|", color = MaterialTheme.colorScheme.onBackground)
            Text("Privacy Policy", modifier = Modifier.clickable { uriHandler.openUri("https://app.example/privacy") }, color = MaterialTheme.colorScheme.onBackground)
        }
        Spacer(Modifier.height(28.dp))
    }
}

@Composable
fun OtpScreen(email: String, isBusy: Boolean, message: String?, onBack: () -> Unit, onVerify: (String) -> Unit, onResend: () -> Unit) {
    var code by rememberSaveable { mutableStateOf("") }
    // Countdown before resending is allowed, starting at 45 seconds; being saveable, it resumes
    // from the same value after a rotation.
    var seconds by rememberSaveable { mutableIntStateOf(45) }
    val codeFocus = remember { FocusRequester() }
    val keyboard = LocalSoftwareKeyboardController.current
    // Keyed on seconds, so each decrement changes the key and restarts the effect, giving one tick
    // per second: 45, 44, and so on down to 0 after about 45 seconds, where the guard stops it.
    LaunchedEffect(seconds) { if (seconds > 0) { delay(1000); seconds -= 1 } }
    // Wait for a frame so the field is attached before focusing it and showing the keyboard
    LaunchedEffect(Unit) {
        withFrameNanos {}
        codeFocus.requestFocus()
        withFrameNanos {}
        keyboard?.show()
    }
    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).statusBarsPadding()) {
        // The back button sits at the top start corner and hands navigation to the caller.
        IconButton(onClick = onBack, Modifier.align(Alignment.TopStart).padding(12.dp)) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
        AuthFrame {
            Spacer(Modifier.weight(1f))
            Text("Check your email", color = MaterialTheme.colorScheme.onBackground, fontSize = 30.sp)
            Spacer(Modifier.height(12.dp))
            Text("We sent a 6-digit code to\n$email", color = MaterialTheme.colorScheme.onSurfaceVariant)
            Spacer(Modifier.height(36.dp))
            // NumberPassword asks for a numeric keypad, but the field itself does not limit the
            // length or the characters.
            AuthTextField(code, { code = it }, "6-digit code", KeyboardType.NumberPassword, ImeAction.Done, { if (!isBusy) onVerify(code) }, Modifier.focusRequester(codeFocus))
            if (message != null) AuthMessage(message)
            Spacer(Modifier.height(14.dp))
            // Verify turns on only at exactly six characters, so a seventh character disables it
            // again.
            AuthButton("Verify", isBusy, code.length == 6) { onVerify(code) }
            Spacer(Modifier.height(18.dp))
            // Shows the remaining seconds while counting, e.g. "Resend code in 12s", and a plain
            // label at 0.
            val resendText = if (seconds > 0) "Resend code in ${seconds}s" else "Resend code"
            val resendColor = if (seconds > 0) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onBackground
            // Clickable only at 0 and when not busy; setting seconds back to 45 changes the effect
            // key above, which restarts the countdown before onResend runs.
            Text(resendText, modifier = Modifier.clickable(enabled = seconds == 0 && !isBusy) { seconds = 45; onResend() }, color = resendColor)
            Spacer(Modifier.weight(1f))
        }
    }
}

/**
 * Fills the screen with the background colour and 24dp side padding, and caps the column at 480dp
 * wide, centred, on wide screens. The content runs in ColumnScope so callers can use weight
 * spacers.
 */
@Composable private fun AuthFrame(content: @Composable ColumnScope.() -> Unit) = Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(horizontal = 24.dp), contentAlignment = Alignment.Center) {
    Column(Modifier.widthIn(max = 480.dp).fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally, content = content)
}
/**
 * A single-line, rounded field. Only onDone is wired, so done runs only when the IME action is
 * Done, as both callers pass.
 */
@Composable private fun AuthTextField(value: String, onValueChange: (String) -> Unit, placeholder: String, type: KeyboardType, action: ImeAction, done: () -> Unit, modifier: Modifier = Modifier) {
    OutlinedTextField(value, onValueChange, modifier.fillMaxWidth(), placeholder = { Text(placeholder) }, keyboardOptions = KeyboardOptions(keyboardType = type, imeAction = action), keyboardActions = KeyboardActions(onDone = { done() }), singleLine = true, shape = RoundedCornerShape(28.dp), colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = MaterialTheme.colorScheme.onBackground.copy(alpha = .45f), unfocusedBorderColor = MaterialTheme.colorScheme.outline.copy(alpha = .35f)))
}
@Composable private fun AuthButton(text: String, busy: Boolean, enabled: Boolean, onClick: () -> Unit) {
    // While busy the button is disabled and a small spinner replaces the label. Its colours invert
    // the screen's background and foreground.
    Button(onClick, Modifier.fillMaxWidth().height(56.dp), enabled = enabled && !busy, shape = RoundedCornerShape(28.dp), colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.onBackground, contentColor = MaterialTheme.colorScheme.background)) {
        if (busy) CircularProgressIndicator(Modifier.height(20.dp), strokeWidth = 2.dp) else Text(text, fontSize = 16.sp, fontWeight = FontWeight.Medium)
    }
}
/**
 * Error-coloured text placed 12dp below the field it follows.
 */
@Composable private fun AuthMessage(message: String) = Text(message, Modifier.padding(top = 12.dp), color = MaterialTheme.colorScheme.error, fontSize = 13.sp)
