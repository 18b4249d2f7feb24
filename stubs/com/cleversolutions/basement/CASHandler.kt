// Stand-in for the mediation host SDK (no registry serves it): its handler of the main thread.
package com.cleversolutions.basement

import android.os.Handler
import android.os.Looper

object CASHandler {
    fun post(action: () -> Unit) {
        Handler(Looper.getMainLooper()).post(action)
    }
}
