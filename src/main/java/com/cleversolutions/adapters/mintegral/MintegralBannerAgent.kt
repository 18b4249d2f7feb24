/*
 * Shows a single bid-won banner. requestAd moves to the main thread, where onRequestMainThread
 * builds a hidden MBBannerView sized in pixels from the BannerSize, makes this agent its listener,
 * and loads it with the bid token held in the shared MBridgeIds. A successful load reveals the
 * view and reports it as loaded, and failures are mapped through MintegralErrorMapper. Opening and
 * closing full screen pause and resume the base class refresh timer, and disposeAd passes the view
 * to destroyMainThread, which releases it.
 */
package com.cleversolutions.adapters.mintegral

import android.view.View
import android.view.ViewGroup
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds

class MintegralBannerAgent(private val ids: MBridgeIds, private val mbSize: BannerSize)
    : MediationBannerAgent(), BannerAdListener {

    /**
     * Set only once the view is fully configured; getView and getCreativeIdentifier read it, and
     * disposeAd clears it.
     */
    var bannerView: MBBannerView? = null

    override fun getVersionInfo(): String {
        return "MAL_16.4.61"
    }

    override fun getCreativeIdentifier(): String? {
        return bannerView?.requestId
    }

    override fun getView(): View? {
        return bannerView
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        val mBannerView = MBBannerView(context)
        // The view starts hidden and is made visible once it has loaded.
        mBannerView.visibility = View.GONE
        mBannerView.init(mbSize, ids.placementId, ids.unitId)
        mBannerView.setRefreshTime(0)
        mBannerView.setAllowShowCloseBtn(false)
        mBannerView.setBannerAdListener(this)
        val scale = context.resources.displayMetrics.density
        // BannerSize is in dp, so each side is multiplied by the display density; for example 320
        // x 50 at density 2.0 gives 640 x 100 pixels, truncated by toInt.
        mBannerView.layoutParams = ViewGroup.LayoutParams((mbSize.width * scale).toInt(), (mbSize.height * scale).toInt())
        bannerView = mBannerView
        mBannerView.loadFromBid(ids.bidToken)
    }

    override fun closeFullScreen(unitId: MBridgeIds?) {
        setRefreshTimerPause(false)
    }

    override fun onCloseBanner(unitId: MBridgeIds?) {
        // Unused callback method
    }

    override fun onLoadSuccessed(unitId: MBridgeIds?) {
        bannerView?.visibility = View.VISIBLE
        onAdLoaded()
    }

    override fun onLoadFailed(unitId: MBridgeIds?, error: String?) {
        val ex = MintegralErrorMapper.toBiddingError(error)
        onAdFailedToLoad(ex.message, ex.code)
    }

    override fun onLogImpression(unitId: MBridgeIds?) {
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        // Only an MBBannerView target is released; any other target gets just the base class
        // handling.
        if (target is MBBannerView) target.release()
    }

    override fun onLeaveApp(unitId: MBridgeIds?) {
        // Unused callback method
    }

    override fun showFullScreen(unitId: MBridgeIds?) {
        setRefreshTimerPause(true)
    }

    override fun onClick(unitId: MBridgeIds?) {
        onAdClicked()
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(bannerView)
        bannerView = null
    }
}
