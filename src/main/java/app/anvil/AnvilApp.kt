/*
 * Runs once per process, before any activity starts, handing itself to RootController after base
 * setup.
 */
package app.anvil

import android.app.Application
import app.anvil.core.RootController

/** Application entry: connects the root controller at startup. */
class AnvilApp : Application() {
    override fun onCreate() {
        super.onCreate()
        RootController.connect(this)
    }
}
