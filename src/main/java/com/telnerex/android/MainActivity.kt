/*
 * Builds the app's data layer and hands it to three view models, then hosts the Compose UI with
 * them. One lazily built token store and API client are shared by every repository. Each view
 * model comes from a local factory that ignores the requested class and returns whatever its
 * lambda builds. onCreate sets up transparent edge-to-edge system bars before setting the themed
 * content.
 */
package com.telnerex.android

import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.telnerex.android.data.AndroidTokenStore
import com.telnerex.android.data.TelneRexApi
import com.telnerex.android.feature.auth.AuthViewModel
import com.telnerex.android.feature.auth.RemoteAuthRepository
import com.telnerex.android.feature.review.AndroidPendingAnswerStore
import com.telnerex.android.feature.review.AndroidReviewPreferenceStore
import com.telnerex.android.feature.review.RemoteReviewRepository
import com.telnerex.android.feature.review.ReviewViewModel
import com.telnerex.android.feature.saved.RemoteSavedRepository
import com.telnerex.android.feature.saved.SavedViewModel
import com.telnerex.android.ui.TelneRexApp
import com.telnerex.android.ui.theme.TelneRexTheme

class MainActivity : ComponentActivity() {
    /**
     * Lazy, so applicationContext is read only after the activity is attached; the one instance is
     * shared by the API client and the auth repository.
     */
    private val tokens by lazy { AndroidTokenStore(applicationContext) }
    /**
     * A set system property takes precedence over the build-time base URL.
     */
    private val api by lazy {
        // On this machine the telnerex.apiBaseUrl property points the app at the server stand-in.
        TelneRexApi(baseUrl = System.getProperty("telnerex.apiBaseUrl") ?: BuildConfig.API_BASE_URL, tokenStore = tokens)
    }

    /**
     * viewModels keeps the model across configuration changes, so the factory lambda runs only
     * when this owner has no model yet.
     */
    private val authViewModel: AuthViewModel by viewModels {
        factory { AuthViewModel(RemoteAuthRepository(api, tokens)) }
    }

    private val savedViewModel: SavedViewModel by viewModels {
        factory { SavedViewModel(RemoteSavedRepository(api)) }
    }

    private val reviewViewModel: ReviewViewModel by viewModels {
        factory {
            ReviewViewModel(
                repository = RemoteReviewRepository(api),
                pendingStore = AndroidPendingAnswerStore(applicationContext),
                preferenceStore = AndroidReviewPreferenceStore(applicationContext),
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val barStyle = SystemBarStyle.dark(Color.TRANSPARENT)
        // The same dark transparent style is used for both the status and navigation bars, so
        // content draws behind both.
        enableEdgeToEdge(statusBarStyle = barStyle, navigationBarStyle = barStyle)
        setContent {
            TelneRexTheme {
                TelneRexApp(authViewModel, savedViewModel, reviewViewModel)
            }
        }
    }
}

// Builds a factory that always hands out the model produced by createModel.
private fun <T : ViewModel> factory(createModel: () -> T): ViewModelProvider.Factory =
    object : ViewModelProvider.Factory {
        // The cast is unchecked because modelClass is never read, so each factory must only be
        // asked for the type its lambda creates.
        @Suppress("UNCHECKED_CAST")
        override fun <VM : ViewModel> create(modelClass: Class<VM>): VM = createModel() as VM
    }
