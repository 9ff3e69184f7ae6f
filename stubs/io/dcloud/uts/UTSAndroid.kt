// Stand-in for the host app's plug-in runtime (io.dcloud.uts): the Android side that the host app
// hands to its plug-ins. Written from the modules' calls; not the runtime itself. The host's
// activity (stubs/host/HostActivity.kt) attaches itself and passes its results on.
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.content.Intent

object UTSAndroid {
    private var activity: Activity? = null
    private val activityResultCallbacks = ArrayList<(Number, Number, Intent?) -> Unit>()

    fun getUniActivity(): Activity? = activity

    fun getAppContext(): Context? = activity?.applicationContext

    fun onAppActivityResult(callback: (requestCode: Number, resultCode: Number, data: Intent?) -> Unit) {
        activityResultCallbacks.add(callback)
    }

    /** Removes every activity result callback. */
    fun offAppActivityResult() {
        activityResultCallbacks.clear()
    }

    internal fun attachActivity(hostActivity: Activity) {
        activity = hostActivity
    }

    internal fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        for (callback in ArrayList(activityResultCallbacks)) {
            callback(requestCode, resultCode, data)
        }
    }
}
