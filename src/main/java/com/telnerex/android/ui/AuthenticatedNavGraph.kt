package com.telnerex.android.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.telnerex.android.data.UserInfo
import com.telnerex.android.feature.review.ReviewPhase
import com.telnerex.android.feature.review.ReviewUiState
import com.telnerex.android.feature.review.ReviewViewModel
import com.telnerex.android.feature.saved.SavedUiState
import com.telnerex.android.feature.saved.SavedViewModel
import com.telnerex.android.ui.review.ReviewScreen

/**
 * Implementing Function1 lets an instance stand in for the NavGraphBuilder lambda; every
 * destination shares the ViewModels and states captured at construction.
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
        // The {id} placeholder and the navArgument name must stay identical for the id to be
        // parsed from the route.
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
            // The Unit key runs load once each time this destination enters composition;
            // recompositions do not reload.
            LaunchedEffect(Unit) { reviewViewModel.load() }
            // Keyed on the phase, so this effect restarts on each phase change and the toast fires
            // once per switch into Empty, not on every recomposition.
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
