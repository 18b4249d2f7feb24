// Stand-in for the ad network's SDK (its servers can't be reached from here): its interstitial,
// loading from the bid tokens that StubServer issued.
package com.mbridge.msdk.newinterstitial.out

import android.content.Context
import android.util.Log
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.StubServer

interface NewInterstitialListener {
    fun onLoadCampaignSuccess(unitId: MBridgeIds?)
    fun onResourceLoadSuccess(unitId: MBridgeIds?)
    fun onResourceLoadFail(unitId: MBridgeIds?, error: String?)
    fun onAdShow(unitId: MBridgeIds?)
    fun onAdClose(unitId: MBridgeIds?, info: RewardInfo?)
    fun onShowFail(unitId: MBridgeIds?, error: String?)
    fun onAdClicked(unitId: MBridgeIds?)
    fun onVideoComplete(unitId: MBridgeIds?)
    fun onAdCloseWithNIReward(unitId: MBridgeIds?, rewardInfo: RewardInfo?)
    fun onEndcardShow(unitId: MBridgeIds?)
}

class MBBidNewInterstitialHandler(context: Context, placementId: String, unitId: String) {
    private val ids = MBridgeIds(placementId, unitId)
    private var listener: NewInterstitialListener? = null
    var isBidReady = false
        private set
    var requestId: String? = null
        private set

    fun setInterstitialVideoListener(listener: NewInterstitialListener?) {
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
        if (error != null) listener?.onResourceLoadFail(ids, error)
        else {
            isBidReady = true
            requestId = token
            listener?.onLoadCampaignSuccess(ids)
            listener?.onResourceLoadSuccess(ids)
        }
    }
    /**
     * This stub only calls onAdShow or onShowFail, unlike the SDK's handler, which opens the
     * full-screen ad.
     */
    fun showFromBid() {
        if (isBidReady) listener?.onAdShow(ids) else listener?.onShowFail(ids, "Ad not ready")
        isBidReady = false
    }
}
