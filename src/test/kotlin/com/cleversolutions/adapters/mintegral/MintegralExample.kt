/*
 * Walks every ad format through a host's whole flow against StubServer. First it sets a price for
 * each unit id. Then, for each slot, it bids, sends a win notice, gives the agent the won price as
 * its cpm, loads, lets a lambda act as the user, and disposes. Both the unit and the agent print
 * everything they tell the host, prefixed with the slot name, so the output reads as one trace per
 * format.
 */
package com.cleversolutions.adapters.mintegral

import android.os.Looper
import android.widget.TextView
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BidRequest
import com.cleversolutions.ads.bidding.BiddingError
import com.cleversolutions.ads.bidding.BiddingResponseListener
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.ads.nativead.CASNativeView
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener
import com.mbridge.msdk.out.StubServer
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The host's part, run by the README's start command: each format bid for, loaded, shown and disposed. */
@RunWith(RobolectricTestRunner::class)
class MintegralExample {
    private val context = RuntimeEnvironment.getApplication()
    private val adapter = MintegralAdapter()

    @Test
    fun run() {
        // Slot unit ids are the slot names in lower case, so these keys select each slot's answer.
        StubServer.answers["banner"] = StubServer.Answer("1.25")
        StubServer.answers["interstitial"] = StubServer.Answer("2.5")
        StubServer.answers["rewarded"] = StubServer.Answer("4.0")
        // Only the native answer carries a campaign; a native load whose answer has none fails.
        StubServer.answers["native"] = StubServer.Answer("3.0", campaign = Campaign("c1", "Puzzle Quest", "Match three gems", "Install", 4.5))
        slot("Banner", 1, AdSize(320, 50)) { (it as BannerAdListener).onClick(null) }
        slot("Interstitial", 2) {
            it.showAd()
            (it as NewInterstitialListener).onAdClicked(null)
            it.onAdClose(null, null)
        }
        slot("Rewarded", 4) {
            it.showAd()
            (it as RewardVideoListener).onVideoAdClicked(null)
            it.onAdClose(null, RewardInfo(true))
        }
        // No size is given at bid time, so type 1 yields a native agent; the 300x250 size is used
        // only at load time.
        slot("Native", 1, native = AdSize(300, 250)) {
            val view = (it as MediationBannerAgent).getView() as CASNativeView
            for (i in 0 until view.childCount) (view.getChildAt(i) as? TextView)?.let { text -> println("Native: text '${text.text}'") }
            // The renderer adds the call-to-action button last to the clickable views.
            view.clickableViews.last().performClick()
            (it as MintegralNativeAgent).onLoggingImpression(0)
        }
    }

    /**
     * [size] is passed at bid time and makes type 1 a banner, while [native] is used only as the
     * load size; a type 1 slot needs one of the two, or the load size lookup throws.
     */
    private fun slot(name: String, type: Int, size: AdSize? = null, native: AdSize? = null, user: (com.cleversolutions.ads.mediation.MediationAgent) -> Unit) {
        val say = { line: String -> println("$name: $line") }
        val info = MediationInfo(JSONObject().put("placementId", "placement-" + name.lowercase()).put("unitId", name.lowercase()))
        val unit = adapter.initBidding(type, info, size)
        unit.listener = say
        unit.bid(BidRequest(context, 1.0))
        // The bid's answer is queued, so it arrives only once the main looper is idled.
        idle()
        unit.sendWinNotice(0.0, object : BiddingResponseListener {
            override fun onBidResponse(response: JSONObject) = say("win notice sent $response")
            override fun onBidRequestFailed(error: BiddingError) = say("win notice failed: ${error.message}")
        })
        val agent = unit.initAgent()
        agent.context = context
        // The won price becomes the agent's cpm; the native impression's revenue is worked out
        // from it.
        agent.cpm = unit.bid!!.price
        agent.listener = say
        if (agent is MediationBannerAgent) agent.size = size ?: native!!
        agent.requestAd()
        idle()
        if (agent is MediationBannerAgent) agent.getView()?.layoutParams?.let { say("view ${it.width}x${it.height} px") }
        user(agent)
        agent.disposeAd()
        // Lets anything posted to the main looper during disposal run before "disposed" is
        // printed.
        idle()
        say("disposed")
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
