/*
 * Plays a one-shot confetti burst. A single linear progress value runs from 0 to 3 over three
 * seconds, and onFinished is called when it ends. On each frame the canvas maps that shared
 * progress onto every particle's own time window. It draws only the particles inside their window,
 * as rotated, fading rounded rectangles.
 */
package com.telnerex.android.ui.review

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.withTransform
import kotlin.math.pow

@Composable
fun ReviewConfetti(
    onFinished: () -> Unit,
    modifier: Modifier = Modifier
) {
    val progress = remember { Animatable(0f) }
    // Keyed on Unit, the effect starts once per entry into composition. If the composable leaves
    // before the animation ends, animateTo is cancelled and onFinished is skipped.
    LaunchedEffect(Unit) {
        progress.animateTo(3f, tween(3000, easing = LinearEasing))
        onFinished()
    }
    Canvas(modifier.fillMaxSize()) {
        ConfettiLayout.particles.forEach { particle ->
            val local = (progress.value - particle.delay) / particle.duration
            if (local !in 0f..1f) return@forEach
            // Cubic ease-out: falls fast, then slows. Local 0.5 gives fall 0.875.
            val fall = 1f - (1f - local).pow(3)
            val x = size.width * (particle.x + particle.drift * fall)
            val y = size.height * (particle.yOffset - 0.05f + fall * 0.78f)
            // Alpha reaches zero at local ≈ 0.87, before the particle's window ends. Local 0.5
            // gives 0.425.
            val alpha = (1f - 1.15f * local).coerceIn(0f, 1f)
            val angle = particle.rotation + local * 520f
            // Pivoting on the particle's own centre makes it spin in place.
            withTransform({ rotate(angle, Offset(x, y)) }) {
                drawRoundRect(
                    color = particle.color.copy(alpha = alpha),
                    topLeft = Offset(x - particle.size / 2f, y - particle.size * 0.35f),
                    size = androidx.compose.ui.geometry.Size(particle.size, particle.size * 0.7f),
                    cornerRadius = CornerRadius(2f, 2f)
                )
            }
        }
    }
}
