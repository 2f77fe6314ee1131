/*
 * Builds the signed-in part of the navigation graph: a saved list, a profile page, word and
 * expression detail pages keyed by an id in the route, and a review flow. A private class holds
 * the view models, state holders, controller and context, and registers every route when it is
 * invoked on a NavGraphBuilder. The internal extension creates that class and invokes it at once.
 * The saved list's callbacks navigate to detail routes with URL-encoded ids, which the detail
 * destinations read back from the current back stack entry. The review route starts its view model
 * and pops itself once the phase becomes Empty.
 */
package com.telnerex.android.ui

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.telnerex.android.data.UserInfo
import com.telnerex.android.feature.review.ReviewPhase
import com.telnerex.android.feature.review.ReviewUiState
import com.telnerex.android.feature.review.ReviewViewModel
import com.telnerex.android.feature.saved.SavedUiState
import com.telnerex.android.feature.saved.SavedViewModel
import com.telnerex.android.ui.review.ReviewScreen
import com.telnerex.android.ui.saved.ExpressionDetailScreen
import com.telnerex.android.ui.saved.SavedScreen
import com.telnerex.android.ui.saved.WordDetailScreen

/**
 * Implements Function1 so that all route setup is a single invoke call on a NavGraphBuilder. The
 * constructor captures the dependencies once, and the State holders let each destination read the
 * latest value whenever it composes.
 */
private class AuthenticatedNavGraph(
    private val savedViewModel: SavedViewModel,
    private val savedState: State<SavedUiState>,
    private val navController: NavHostController,
    private val user: UserInfo,
    private val onLogout: () -> Unit,
    private val reviewViewModel: ReviewViewModel,
    private val reviewState: State<ReviewUiState>,
    private val context: Context,
) : Function1<NavGraphBuilder, Unit> {

    /**
     * The with block makes the builder the receiver, so each composable call adds one route to it.
     * These route strings must match the ones built in savedDestination, so "word/{id}" is reached
     * by navigating to "word/abc".
     */
    override fun invoke(navGraphBuilder: NavGraphBuilder) = with(navGraphBuilder) {
        composable(RootDestination.Saved.route) {
            savedDestination(
                savedViewModel = savedViewModel,
                savedState = savedState,
                navController = navController,
            )
        }
        composable(RootDestination.Me.route) {
            meDestination(
                user = user,
                onLogout = onLogout,
            )
        }
        // The {id} placeholder takes the single encoded path segment. The argument is typed as a
        // string, so routeId's getString call finds it.
        composable(
            route = "word/{id}",
            arguments = listOf(navArgument("id", wordIdArgumentBuilder)),
        ) {
            wordDestination(
                navController = navController,
                savedViewModel = savedViewModel,
                savedState = savedState,
            )
        }
        composable(
            route = "expression/{id}",
            arguments = listOf(navArgument("id", expressionIdArgumentBuilder)),
        ) {
            expressionDestination(
                navController = navController,
                savedViewModel = savedViewModel,
                savedState = savedState,
            )
        }
        composable("review") {
            // The Unit key runs start once each time this destination enters composition;
            // recompositions do not reload.
            LaunchedEffect(Unit) { reviewViewModel.start() }
            // Keyed on the phase, so this check runs again only when the phase changes, not on
            // every other update to the review state.
            LaunchedEffect(reviewState.value.phase) {
                if (reviewState.value.phase == ReviewPhase.Empty) {
                    // Nothing to review: tell the user and leave the review screen.
                    Toast.makeText(context, "No review items are due today.", Toast.LENGTH_LONG).show()
                    navController.popBackStack()
                }
            }
            ReviewScreen(
                state = reviewState.value,
                viewModel = reviewViewModel,
                onBack = { navController.popBackStack() },
            )
        }
    }
}

/**
 * Adds the signed-in destinations to the NavHost. The states are passed as State objects, so this
 * graph is not rebuilt on each change; each destination reads the current value.
 */
internal fun NavGraphBuilder.authenticatedNavGraph(
    rootNavController: NavHostController,
    savedViewModel: SavedViewModel,
    savedState: State<SavedUiState>,
    user: UserInfo,
    onLogout: () -> Unit,
    reviewViewModel: ReviewViewModel,
    reviewState: State<ReviewUiState>,
    context: Context,
) = AuthenticatedNavGraph(
    savedViewModel, savedState, rootNavController, user, onLogout, reviewViewModel, reviewState, context,
).invoke(this)

/**
 * Both id arguments use the string type, so ids are never parsed as numbers and any text survives
 * the route.
 */
private val wordIdArgumentBuilder: NavArgumentBuilder.() -> Unit = { type = NavType.StringType }

private val expressionIdArgumentBuilder: NavArgumentBuilder.() -> Unit = { type = NavType.StringType }

@Composable
private fun savedDestination(
    savedViewModel: SavedViewModel,
    savedState: State<SavedUiState>,
    navController: NavHostController,
) {
    // Uri.encode escapes characters such as '/' and '?', so an id "a/b" becomes "word/a%2Fb" and
    // still fills the one {id} segment instead of breaking the route match.
    SavedScreen(
        state = savedState.value,
        viewModel = savedViewModel,
        onOpenWord = { navController.navigate("word/${Uri.encode(it.id)}") },
        onOpenExpression = { navController.navigate("expression/${Uri.encode(it.id)}") },
        onOpenReview = { navController.navigate("review") },
    )
}

@Composable
private fun meDestination(user: UserInfo, onLogout: () -> Unit) {
    // Status bar padding is applied before the 24dp inset, so the title sits 24dp below the status
    // bar rather than underneath it.
    Column(Modifier.fillMaxSize().statusBarsPadding().padding(24.dp)) {
        Text("Me", color = MaterialTheme.colorScheme.onBackground, fontSize = 30.sp, fontWeight = FontWeight.Bold)
        // The username is optional. When it is null this line is skipped, and the email follows
        // the title directly with only its own 8dp top padding.
        user.username?.let { Text(it, Modifier.padding(top = 24.dp), color = MaterialTheme.colorScheme.onBackground, fontSize = 18.sp) }
        Text(user.email, Modifier.padding(top = 8.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
        Button(onClick = onLogout, Modifier.padding(top = 32.dp)) { Text("Log out") }
    }
}

// The id of the entry this destination shows, read once when it first composes.
@Composable
private fun routeId(navController: NavHostController): String =
    remember { navController.currentBackStackEntry?.arguments?.getString("id").orEmpty() }

@Composable
private fun wordDestination(
    navController: NavHostController,
    savedViewModel: SavedViewModel,
    savedState: State<SavedUiState>,
) {
    // Passes the route id, the current saved state, a back callback that pops this entry, and the
    // view model's loadMoreWords, so the detail screen can ask for more words without holding the
    // view model itself.
    WordDetailScreen(routeId(navController), savedState.value, { navController.popBackStack() }, savedViewModel::loadMoreWords)
}

@Composable
private fun expressionDestination(
    navController: NavHostController,
    savedViewModel: SavedViewModel,
    savedState: State<SavedUiState>,
) {
    // Mirrors the word destination: the same route id lookup and back callback, but with
    // loadMoreExpressions as the loader.
    ExpressionDetailScreen(routeId(navController), savedState.value, { navController.popBackStack() }, savedViewModel::loadMoreExpressions)
}
