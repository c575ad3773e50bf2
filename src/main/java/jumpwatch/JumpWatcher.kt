package jumpwatch

import android.content.Intent
import com.torbedor.iReader.read.ui.manager.JumpOuterManager

/**
 * Watches the intents the reader starts while it is open: between startWatch() and stopWatch(),
 * each intent passed to onStartActivity is handed to JumpOuterManager, which tells whether it
 * leaves the app.
 */
class JumpWatcher private constructor() {

    @Volatile
    private var watching = false

    fun startWatch() {
        watching = true
    }

    fun stopWatch() {
        watching = false
    }

    fun isWatching(): Boolean = watching

    /** Called with every intent the reader starts. */
    fun onStartActivity(intent: Intent?) {
        if (watching) {
            JumpOuterManager.parseIntent(intent)
        }
    }

    companion object {
        private val INSTANCE = JumpWatcher()

        @JvmStatic
        fun getInstance(): JumpWatcher = INSTANCE
    }
}
