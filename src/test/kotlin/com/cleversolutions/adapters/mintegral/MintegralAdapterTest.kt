/*
 * Robolectric tests that drive the adapter's bidding unit and agents against the network SDK's
 * StubServer. Each test first sets the answer for unit id "unit", then bids and loads through the
 * helpers. It idles the main looper after each asynchronous step, then checks two things: the
 * host-visible events lists and the lines the SDK side logged under StubServer.TAG. Nothing is
 * reset between calls, so an assert on sent() reads the log in call order, and the last line
 * reflects the latest bid or load.
 */
package com.cleversolutions.adapters.mintegral

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.AuctionNotice
import com.cleversolutions.ads.bidding.BidRequest
import com.cleversolutions.ads.bidding.BiddingError
import com.cleversolutions.ads.bidding.BiddingResponseListener
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.ads.nativead.CASNativeView
import com.mbridge.msdk.mbbid.out.BidListennning
import com.mbridge.msdk.mbbid.out.BidResponsed
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.MBMediaView
import com.mbridge.msdk.out.NativeListener
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener
import com.mbridge.msdk.out.StubServer
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MintegralAdapterTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Runs what is queued on the main looper after advancing its clock by [time]; the asserts
     * after bid and load depend on the queued answers having run.
     */
    private fun idle(time: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(time)
    /**
     * The log lines written under StubServer.TAG, in order; the tests read bids, win and loss
     * notices and mute calls from here, because none of these reach the host's events.
     */
    private fun sent() = ShadowLog.getLogsForTag(StubServer.TAG).map { it.msg }
    private fun ViewGroup.views() = (0 until childCount).map(::getChildAt)

    /**
     * Sets the answer for unit id "unit" (a null price is a no-fill), builds a unit through the
     * adapter with placement "p", bids at [floor] and idles; the returned unit holds either the
     * bid or a "bid failed" line in its events.
     */
    private fun bid(type: Int, price: String?, size: AdSize? = null, floor: Double = 1.0, campaign: Campaign? = null): BiddingUnit {
        StubServer.answers["unit"] = StubServer.Answer(price, campaign = campaign)
        val info = MediationInfo(JSONObject().put("placementId", "p").put("unitId", "unit"))
        val unit = MintegralAdapter().initBidding(type, info, size)
        unit.bid(BidRequest(context, floor))
        idle()
        return unit
    }

    /**
     * The default 320x50 is the size used for banner loads; non-banner agents ignore [size].
     */
    private fun load(unit: BiddingUnit, size: AdSize = AdSize(320, 50), muted: Boolean = false): MediationAgent {
        val agent = unit.initAgent()
        agent.context = context
        agent.adSettings.mutedAdSounds = muted
        if (agent is MediationBannerAgent) agent.size = size
        agent.requestAd()
        idle()
        return agent
    }

    /**
     * Returns the response JSON as text, or "failed: " plus the message; it stays empty if neither
     * callback fires before sendWinNotice returns.
     */
    private fun winNotice(unit: BiddingUnit): String {
        var heard = ""
        unit.sendWinNotice(0.0, object : BiddingResponseListener {
            override fun onBidResponse(response: JSONObject) { heard = "$response" }
            override fun onBidRequestFailed(error: BiddingError) { heard = "failed: ${error.message}" }
        })
        return heard
    }

    @Test
    fun bidReachesHost() {
        // Type 2 is an interstitial; the ad mark-up must be one of the tokens that StubServer
        // issued, because agents load from it.
        val bid = bid(2, "1.5").also { assertFalse(it.isExpired()) }.bid!!
        assertEquals(1.5, bid.price, 0.0)
        assertTrue(bid.adMarkup in StubServer.tokens)
    }

    @Test
    fun winNoticeOnceAndLossNoticeOnExpiry() {
        val unit = bid(2, "1.5")
        val id = unit.bid!!.id
        assertEquals("{}", winNotice(unit))
        // An hour moves the clock past the bid's lifetime; the loss notice with reason 1 is then
        // expected to go out as "price not highest" and to clear the bid.
        idle(Duration.ofHours(1))
        unit.sendLossNotice(AuctionNotice(1))
        // The log should hold exactly three lines: the bid at floor 1.0, then one win notice and
        // one loss notice for the same bid id.
        assertEquals(listOf("bid p/unit floor 1.0", "win notice $id", "loss notice $id: price not highest"), sent())
        assertNull(unit.bid)
    }

    /**
     * Under xhdpi one dp is two pixels, so the 320x50 dp banner is expected at 640x100 px.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    fun bannerLoadsVisibleAndSizedInPx() {
        val agent = load(bid(1, "1.5", AdSize(320, 50))) as MediationBannerAgent
        val view = agent.getView()!!
        assertEquals(View.VISIBLE, view.visibility)
        assertEquals(640 to 100, view.layoutParams.width to view.layoutParams.height)
        (agent as BannerAdListener).onClick(null)
        agent.disposeAd()
        assertNull(agent.getView())
        assertEquals(listOf("loaded", "clicked"), agent.events)
    }

    @Test
    fun bannerPausesRefreshWhileFullScreen() {
        val agent = load(bid(1, "1.5", AdSize(320, 50))) as BannerAdListener
        // The test expects a full-screen expansion to pause the host's refresh timer, and its
        // close to resume it.
        agent.showFullScreen(null)
        agent.closeFullScreen(null)
        assertEquals(listOf("loaded", "refresh paused", "refresh resumed"), (agent as MediationAgent).events)
    }

    @Test
    fun interstitialLoadsShowsAndCloses() {
        val agent = load(bid(2, "1.5"))
        assertTrue(agent.isAdCached())
        // The close is driven by calling the agent's listener method directly, in the same way the
        // SDK would.
        agent.showAd()
        (agent as NewInterstitialListener).onAdClose(null, null)
        assertEquals(listOf("loaded", "shown", "closed"), agent.events)
    }

    @Test
    fun rewardedCompletesAndCloses() {
        val agent = load(bid(4, "1.5"))
        // Because the reward info reports a completed view, "completed" is expected before
        // "closed"; in fullScreenRules an incomplete view gives no "completed".
        agent.showAd()
        (agent as RewardVideoListener).onAdClose(null, RewardInfo(true))
        assertEquals(listOf("loaded", "shown", "completed", "closed"), agent.events)
    }

    @Test
    fun nativeRendersCampaignAndIsDisposed() {
        // Rating 4.0 makes the renderer add a RatingBar. Because no banner size is given at bid
        // time, type 1 yields a native agent, which is loaded at 300x250.
        val campaign = Campaign("c", "Title", "Description", "Install", 4.0)
        val agent = load(bid(1, "1.5", campaign = campaign), AdSize(300, 250)) as MediationBannerAgent
        val view = agent.getView() as CASNativeView
        assertEquals(listOf("Title", "Description", "Install"), view.views().mapNotNull { (it as? TextView)?.text?.toString() })
        assertEquals(4f, view.views().filterIsInstance<RatingBar>().single().rating)
        // Each of the four clickable views should give one "clicked".
        view.clickableViews.forEach { it.performClick() }
        assertEquals(listOf("loaded", "clicked", "clicked", "clicked", "clicked"), agent.events)
        agent.disposeAd()
        // Disposing is expected to remove every click listener that registerView set.
        assertFalse(view.clickableViews.any { it.hasOnClickListeners() })
        assertNull(agent.getView())
    }

    @Test
    fun rejectedBidsAndFloor() {
        // The price "abc" is not a number. Next, an answer with a price but no token is fed
        // straight to the unit's bid listener. Both are expected to be rejected with code 0, and
        // each one gets a loss notice.
        val unit = bid(2, "abc")
        (unit as BidListennning).onSuccessed(BidResponsed("b", "USD", "1.0", null))
        idle()
        assertEquals(listOf("bid failed 0: Price is empty or not Double: abc", "bid failed 0: AdMarkup is empty with price: 1.0"), unit.events)
        assertEquals(2, sent().count { it.startsWith("loss notice") })
        // A null price makes the SDK side report "No fill", which is expected to arrive as code 3.
        assertEquals(listOf("bid failed 3: No fill: no ads for unit"), bid(2, null).events)
        // A floor of 0.0 is expected to go out as no price ("floor null"), and a banner bid
        // carries its size.
        bid(1, "1.0", AdSize(320, 50), floor = 0.0)
        assertEquals("bid p/unit floor null 320x50", sent().last())
    }

    @Test
    fun auctionNoticeRules() {
        val unit = bid(2, "1.5")
        winNotice(unit)
        // A second win notice gets a warning in the response, not a failure.
        assertEquals("""{"warning":"Win notice already send"}""", winNotice(unit))
        // A loss notice with reason 2 before the bid expires leaves the bid in place; once the bid
        // has expired, reason 2 goes out as a timeout.
        unit.sendLossNotice(AuctionNotice(2))
        assertNotNull(unit.bid)
        idle(Duration.ofHours(1))
        unit.sendLossNotice(AuctionNotice(2))
        assertTrue(sent().last().endsWith(": timeout"))
        // With no bid, the win notice fails at once.
        assertEquals("failed: Bid is null", winNotice(bid(2, null)))
    }

    @Test
    fun initAgentPicksByTypeAndSize() {
        // Type 4 gives a rewarded agent and type 2 an interstitial. Type 1 gives a banner agent
        // only when a size was given at bid time, and a native agent otherwise.
        assertTrue(bid(4, "1").initAgent() is MintegralRewardedAgent)
        assertTrue(bid(2, "1").initAgent() is MintegralInterstitialAgent)
        assertTrue(bid(1, "1", AdSize(320, 50)).initAgent() is MintegralBannerAgent)
        assertTrue(bid(1, "1").initAgent() is MintegralNativeAgent)
    }

    @Test
    fun fullScreenRules() {
        // With sounds muted, the handler is expected to be asked for mute mode 1.
        load(bid(2, "1"), muted = true)
        assertEquals("playVideoMute 1", sent().last())
        // Showing without a load fails with the handler's "Ad not ready".
        assertEquals(listOf("show failed: Ad not ready"), bid(2, "1").initAgent().apply { showAd() }.events)
        val early = load(bid(4, "1"))
        // A rewarded video closed before it completes gives no "completed".
        early.showAd()
        (early as RewardVideoListener).onAdClose(null, RewardInfo(false))
        assertEquals(listOf("loaded", "shown", "closed"), early.events)
        val unit = bid(4, "1")
        // Clearing the issued tokens after the bid makes the load fail; its "Invalid bid token"
        // text is expected to map to code 10.
        StubServer.tokens.clear()
        assertEquals(listOf("failed 10: Invalid bid token"), load(unit).events)
    }

    @Test
    fun nativeRules() {
        // An answer without a campaign makes the native load fail with code 3 and no message.
        assertEquals(listOf("failed 3: null"), load(bid(1, "1"), AdSize(300, 250)).events)
        val campaign = Campaign("c", "Title", "Description", "Install")
        // The expected boundary is at 120 dp: a height of 120 or less gets the plain image, and
        // 121 or more gets the video media view.
        val short = load(bid(1, "1", campaign = campaign), AdSize(300, 120)) as MediationBannerAgent
        assertFalse((short.getView() as ViewGroup).views().any { it is MBMediaView })
        val tall = load(bid(1, "1", campaign = campaign), AdSize(300, 121)) as MediationBannerAgent
        assertTrue((tall.getView() as ViewGroup).views().any { it is MBMediaView })
        // The cpm is a price per thousand impressions, so one impression at 2.5 is expected to pay
        // 2.5 / 1000 = 0.0025.
        tall.cpm = 2.5
        (tall as NativeListener.NativeAdListener).onLoggingImpression(0)
        assertEquals("revenue 0.0025", tall.events.last())
    }

    @Test
    fun errorMapperCodes() {
        // A null error gives the generic text and code 0, and "Server busy" matches none of the
        // mapper's words, so it gets 0 as well.
        val codes = listOf(null, "No fill", "Request timeout", "Network connection lost", "Invalid bid token", "Server busy")
            .map { MintegralErrorMapper.toBiddingError(it).code }
        assertEquals(listOf(0, 3, 8, 9, 10, 0), codes)
        assertEquals("Request timeout", MintegralErrorMapper.toBiddingError("Request timeout").message)
        assertTrue(MintegralErrorMapper.toBiddingError(null).message.isNotEmpty())
    }
}
