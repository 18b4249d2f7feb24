/*
 * Loads and shows a bid-won interstitial. onRequestMainThread, reached through requestMainThread,
 * creates the handler with the placement and unit ids, registers this agent as listener, applies
 * muting from adSettings and loads with the bid token. SDK callbacks are forwarded to the base
 * class load, show, click and close events. isAdCached and showAd both depend on the handler
 * stored at the end of loading, and disposeAd detaches the listener and drops the handler.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.MediationAgent
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

class MintegralInterstitialAgent(private val ids: MBridgeIds) : MediationAgent(), NewInterstitialListener {

    private var interstitialHandler: MBBidNewInterstitialHandler? = null

    override fun getVersionInfo(): String {
        return "MAL_16.4.61"
    }

    override fun getCreativeIdentifier(): String? {
        return interstitialHandler?.requestId
    }

    override fun isAdCached(): Boolean {
        return super.isAdCached() && interstitialHandler != null
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        val videoHandler = MBBidNewInterstitialHandler(context, ids.placementId, ids.unitId)
        // The listener is attached before loadFromBid so that load results reach this agent.
        videoHandler.setInterstitialVideoListener(this)
        if (adSettings.mutedAdSounds) {
            videoHandler.playVideoMute(1)
        }
        videoHandler.loadFromBid(ids.bidToken)
        interstitialHandler = videoHandler
    }

    override fun showAd() {
        val videoHandler = interstitialHandler
        // Shows only when the handler exists and reports the bid ready; otherwise the failure is
        // reported instead of calling the SDK.
        if (videoHandler != null && videoHandler.isBidReady) {
            videoHandler.showFromBid()
        } else showFailed("Ad not ready")
    }

    override fun onResourceLoadSuccess(unitId: MBridgeIds?) {
        onAdLoaded()
    }

    override fun onResourceLoadFail(unitId: MBridgeIds?, error: String?) {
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

    override fun onAdClose(unitId: MBridgeIds?, info: RewardInfo?) {
        onAdClosed()
    }

    override fun onAdClicked(unitId: MBridgeIds?) {
        onAdClicked()
    }

    override fun onAdCloseWithNIReward(unitId: MBridgeIds?, rewardInfo: RewardInfo?) {
        // Unused callback method
    }

    override fun onVideoComplete(unitId: MBridgeIds?) {
        // Unused callback method
    }

    override fun onEndcardShow(unitId: MBridgeIds?) {
        // Unused callback method
    }

    override fun onLoadCampaignSuccess(unitId: MBridgeIds?) {
        // Unused callback method
    }

    override fun disposeAd() {
        super.disposeAd()
        // Detaching the listener keeps late SDK callbacks from reaching a disposed agent.
        interstitialHandler?.setInterstitialVideoListener(null)
        interstitialHandler = null
    }
}
