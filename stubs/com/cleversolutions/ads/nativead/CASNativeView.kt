// Stand-in for the mediation host SDK (no registry serves it): the view that holds a native ad.
package com.cleversolutions.ads.nativead

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.cleversolutions.ads.AdSize

/** Puts one native ad's views into the host's view. */
interface NativeAdRenderer {
    fun render(view: CASNativeView, size: AdSize)
}

class CASNativeView(context: Context) : LinearLayout(context) {
    /** The views that a user taps to open the ad. */
    val clickableViews = ArrayList<View>()

    fun renderAd(renderer: NativeAdRenderer, size: AdSize) {
        removeAllViews()
        clickableViews.clear()
        orientation = VERTICAL
        renderer.render(this, size)
    }
}
