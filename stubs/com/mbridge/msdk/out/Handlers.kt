// Stand-in for the ad network's SDK (its servers can't be reached from here): its banner and media
// views and its rewarded video and native handlers, loading from the bid tokens that StubServer issued.
package com.mbridge.msdk.out

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.FrameLayout

class MBBannerView(context: Context) : FrameLayout(context) {
    private var ids: MBridgeIds? = null
    private var listener: BannerAdListener? = null
    var requestId: String? = null
        private set

    fun init(size: BannerSize, placementId: String, unitId: String) {
        ids = MBridgeIds(placementId, unitId)
    }
    /**
     * Both setters are ignored in this stub; the SDK's banner view refreshes at the given interval
     * and shows or hides its close button.
     */
    fun setRefreshTime(seconds: Int) {}
    fun setAllowShowCloseBtn(allow: Boolean) {}
    fun setBannerAdListener(listener: BannerAdListener?) {
        this.listener = listener
    }
    fun loadFromBid(token: String?) = StubServer.load(token) { error ->
        if (error != null) listener?.onLoadFailed(ids, error)
        else {
            requestId = token
            listener?.onLoadSuccessed(ids)
        }
    }
    fun release() {
        listener = null
    }
}

/** Plays a native ad's video; here it only holds the ad. */
class MBMediaView(context: Context) : FrameLayout(context) {
    private var campaign: Campaign? = null
    private var listener: OnMBMediaViewListener? = null

    fun setNativeAd(campaign: Campaign) {
        this.campaign = campaign
    }
    fun setOnMediaViewListener(listener: OnMBMediaViewListener?) {
        this.listener = listener
    }
}

class MBBidRewardVideoHandler(context: Context, placementId: String, unitId: String) {
    private val ids = MBridgeIds(placementId, unitId)
    private var listener: RewardVideoListener? = null
    var isBidReady = false
        private set
    var requestId: String? = null
        private set

    fun setRewardVideoListener(listener: RewardVideoListener?) {
        this.listener = listener
    }
    /**
     * In this stub the call only logs the mode, while the SDK's handler mutes or unmutes the
     * video.
     */
    fun playVideoMute(mute: Int) {
        Log.i(StubServer.TAG, "playVideoMute $mute")
    }
    fun loadFromBid(token: String?) = StubServer.load(token) { error ->
        if (error != null) listener?.onVideoLoadFail(ids, error)
        else {
            isBidReady = true
            requestId = token
            listener?.onLoadSuccess(ids)
            listener?.onVideoLoadSuccess(ids)
        }
    }
    fun showFromBid() {
        if (isBidReady) listener?.onAdShow(ids) else listener?.onShowFail(ids, "Ad not ready")
        isBidReady = false
    }
}

class MBBidNativeHandler(private val properties: Map<String, Any>, context: Context) {
    private var listener: NativeListener.NativeAdListener? = null

    fun setAdListener(listener: NativeListener.NativeAdListener?) {
        this.listener = listener
    }
    fun bidLoad(token: String?) = StubServer.load(token) { error ->
        if (error != null) listener?.onAdLoadError(error)
        else listener?.onAdLoaded(listOfNotNull(StubServer.answers[StubServer.tokens[token]]?.campaign), 0)
    }
    /** A tap on one of [views] is a click on [campaign]. */
    fun registerView(view: View?, views: List<View>, campaign: Campaign) {
        for (v in views) v.setOnClickListener { listener?.onAdClick(campaign) }
    }
    fun unregisterView(view: View?, views: List<View>, campaign: Campaign?) {
        for (v in views) v.setOnClickListener(null)
    }
    /**
     * This body is empty in this stub, whereas the SDK's handler frees the loaded ad.
     */
    fun bidRelease() {}

    companion object {
        fun getNativeProperties(placementId: String, unitId: String): MutableMap<String, Any> =
            hashMapOf("placement_id" to placementId, "unit_id" to unitId)
    }
}
