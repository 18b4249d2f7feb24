// Stand-in for the mediation host SDK (no registry serves it): the adapter's start, its agents and the
// slot's settings, with what the host's part needs to drive them and to hear back.
package com.cleversolutions.ads.mediation

import android.content.Context
import android.util.Log
import android.view.View
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.basement.CASHandler
import org.json.JSONObject

/** The network's settings of one ad slot. */
class MediationInfo(val settings: JSONObject)

class AdSettings {
    var mutedAdSounds = false
}

/** The adapter's start: the host asks it for an ad slot's bidding unit; [size] is a banner's, in dp. */
abstract class MediationAdapter {
    abstract fun initBidding(adType: Int, info: MediationInfo, size: AdSize?): BiddingUnit?
}

open class MediationAgent {
    lateinit var context: Context
    val adSettings = AdSettings()
    var cpm = 0.0

    /** What the host heard, in order; each line is also told to [listener]. */
    val events = ArrayList<String>()
    var listener: ((String) -> Unit)? = null
    private var loaded = false

    open fun getVersionInfo() = ""
    open fun getCreativeIdentifier(): String? = null
    open fun isAdCached() = loaded
    open fun requestAd() {}
    open fun onRequestMainThread() {}
    open fun showAd() {}
    open fun disposeAd() {
        loaded = false
    }
    open fun isShowWithoutNetwork() = true
    open fun onDestroyMainThread(target: Any) {}

    fun requestMainThread() = CASHandler.post { onRequestMainThread() }
    fun destroyMainThread(target: Any?) {
        if (target != null) CASHandler.post { onDestroyMainThread(target) }
    }
    fun log(message: String) {
        Log.d("CAS", message)
    }

    protected fun tell(event: String) {
        events.add(event)
        listener?.invoke(event)
    }
    fun onAdLoaded() {
        loaded = true
        tell("loaded")
    }
    fun onAdFailedToLoad(message: String?, code: Int) = tell("failed $code: $message")
    fun onAdFailedToLoad(code: Int) = onAdFailedToLoad(null, code)
    fun showFailed(message: String) = tell("show failed: $message")
    fun onAdShown() {
        loaded = false
        tell("shown")
    }
    fun onAdClicked() = tell("clicked")
    fun onAdClosed() = tell("closed")
    fun onAdCompleted() = tell("completed")
    fun onAdRevenuePaid(value: Double, precision: Int) = tell("revenue $value")
}

open class MediationBannerAgent : MediationAgent() {
    lateinit var size: AdSize

    open fun getView(): View? = null
    fun setRefreshTimerPause(paused: Boolean) = tell(if (paused) "refresh paused" else "refresh resumed")
}
