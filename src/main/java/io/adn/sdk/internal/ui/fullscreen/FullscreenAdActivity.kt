/*
 * Shows a fullscreen ad controller that is handed over through a static field. show stores the
 * controller and then starts this activity in a new task. onCreate reads the controller back,
 * draws its content, and finishes once the controller reports closed. If no controller has been
 * set, the activity finishes at once.
 */
package io.adn.sdk.internal.ui.fullscreen

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.lifecycleScope
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenAdViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** Shows the fullscreen ad given to [show] and finishes when it closes. */
class FullscreenAdActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // finish returns Unit, so `return finish()` both finishes the activity and leaves
        // onCreate.
        val controller = controller ?: return finish()
        // Called directly: passed as the content, the class misses the bridge that setContent calls.
        setContent { FullscreenAdContent(controller)() }
        lifecycleScope.launch {
            // first suspends until isClosed is true, so finish runs once; the wait is cancelled
            // together with the activity's lifecycle.
            controller.isClosed.first { it }
            finish()
        }
    }

    companion object {
        /**
         * Holds only the latest controller: show overwrites it, and nothing here clears it.
         */
        private var controller: FullscreenAdViewModel? = null

        fun show(context: Context, controller: FullscreenAdViewModel) {
            // Stored before startActivity so that onCreate finds it.
            this.controller = controller
            // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity, such as the
            // application context, start the activity.
            val intent = Intent(context, FullscreenAdActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
