package com.telnerex.android.ui.common

import android.media.AudioAttributes
import android.os.Bundle
import android.speech.tts.TextToSpeech
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import java.util.Locale

/**
 * Remembers a device text-to-speech engine bound to the current context and
 * returns a function that speaks the given text with it, replacing any speech
 * already queued. The engine is stopped and shut down when the effect leaves.
 */
@Composable
fun rememberSystemSpeaker(utterancePrefix: String): (String) -> Unit {
    val context = LocalContext.current
    val tts = remember { mutableStateOf<TextToSpeech?>(null) }
    DisposableEffect(context) {
        // lateinit because the init callback reads the engine, and the reference is only assigned
        // once the constructor returns.
        lateinit var engine: TextToSpeech
        engine = TextToSpeech(context) { status ->
            if (status == TextToSpeech.SUCCESS) {
                engine.language = Locale.US
                engine.setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build(),
                )
            }
        }
        // Setting this state re-keys the remembered function below, so callers receive one bound
        // to this engine.
        tts.value = engine
        onDispose {
            engine.stop()
            engine.shutdown()
            // The returned function reads this state on each call, so after disposal it does
            // nothing instead of using a shut-down engine.
            tts.value = null
        }
    }
    return remember(tts.value, utterancePrefix) {
        { text ->
            val params = Bundle().apply {
                putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1.0f)
            }
            // Repeating the same text reuses the same utterance id, since it is the prefix plus
            // the text's hash.
            tts.value?.speak(
                text,
                TextToSpeech.QUEUE_FLUSH,
                params,
                "$utterancePrefix-${text.hashCode()}",
            )
            Unit
        }
    }
}
