/*
 * Loads and shows a bid-won rewarded video. onRequestMainThread, reached through
 * requestMainThread, builds the handler, attaches this agent as listener, mutes when adSettings
 * asks and loads with the bid token from the shared MBridgeIds. The stored handler then gates
 * isAdCached and showAd. Video load, show, click and close callbacks are forwarded to the base
 * class, with completion reported from the close event.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.MediationAgent
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener

class MintegralRewardedAgent(private val ids: MBridgeIds) : MediationAgent(), RewardVideoListener {

    private var rewardVideoHandler: MBBidRewardVideoHandler? = null

    override fun getVersionInfo(): String {
        return "MAL_16.4.61"
    }

    override fun getCreativeIdentifier(): String? {
        return rewardVideoHandler?.requestId
    }

    override fun isAdCached(): Boolean {
        return super.isAdCached() && rewardVideoHandler != null
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        val videoHandler = MBBidRewardVideoHandler(context, ids.placementId, ids.unitId)
        videoHandler.setRewardVideoListener(this)
        if (adSettings.mutedAdSounds) {
            videoHandler.playVideoMute(1)
        }
        videoHandler.loadFromBid(ids.bidToken)
        rewardVideoHandler = videoHandler
    }

    override fun showAd() {
        val videoHandler = rewardVideoHandler
        // Shows only when the handler exists and reports its bid ready; otherwise showFailed is
        // reported.
        if (videoHandler != null && videoHandler.isBidReady) {
            videoHandler.showFromBid()
        } else showFailed("Ad not ready")
    }

    override fun onLoadSuccess(unitId: MBridgeIds?) {
        // Unused callback method
    }

    override fun onVideoLoadSuccess(unitId: MBridgeIds?) {
        onAdLoaded()
    }

    override fun onVideoLoadFail(unitId: MBridgeIds?, error: String?) {
        val ex = MintegralErrorMapper.toBiddingError(error)
        onAdFailedToLoad(ex.message, ex.code)
    }

    override fun onAdShow(unitId: MBridgeIds?) {
        onAdShown()
    }

    override fun onShowFail(unitId: MBridgeIds?, error: String?) {
        // A null SDK error is reported as "Internal".
        showFailed(error ?: "Internal")
    }

    override fun onAdClose(unitId: MBridgeIds?, info: RewardInfo) {
        // Completion is reported only for a fully viewed video, and always before the close event.
        if (info.isCompleteView) onAdCompleted()
        onAdClosed()
    }

    override fun onVideoComplete(unitId: MBridgeIds?) {
        // Unused callback method
    }

    override fun onEndcardShow(unitId: MBridgeIds?) {
        // Unused callback method
    }

    override fun onVideoAdClicked(unitId: MBridgeIds?) {
        onAdClicked()
    }

    override fun disposeAd() {
        super.disposeAd()
        // The listener is removed before the handler is dropped, so later SDK callbacks no longer
        // reach this agent.
        rewardVideoHandler?.setRewardVideoListener(null)
        rewardVideoHandler = null
    }

    override fun isShowWithoutNetwork(): Boolean {
        return false
    }
}
