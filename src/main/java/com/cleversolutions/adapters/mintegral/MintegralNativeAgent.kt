/*
 * Loads one native ad by bid and renders it as a CASNativeView served through the banner agent
 * interface. onRequestMainThread sets up an MBBidNativeHandler for a single ad, with video allowed
 * only for sizes taller than 120, and loads with the bid token. onAdLoaded takes the first
 * campaign, renders it with MintegralNativeRenderer, registers the clickable views with the
 * handler and reports the ad as loaded. Impressions report revenue from cpm, and disposeAd
 * unregisters and releases the handler, view and campaign.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.nativead.CASNativeView
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.Frame
import com.mbridge.msdk.out.MBBidNativeHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.NativeListener
import com.mbridge.msdk.out.OnMBMediaViewListener
import android.view.View

class MintegralNativeAgent(private val ids: MBridgeIds) : MediationBannerAgent(), NativeListener.NativeAdListener, OnMBMediaViewListener {

    private var nativeHandler: MBBidNativeHandler? = null

    var nativeView: CASNativeView? = null
    private var campaign: Campaign? = null

    override fun getVersionInfo(): String {
        return "MAL_16.4.61"
    }

    override fun getCreativeIdentifier(): String? {
        return campaign?.id
    }

    override fun getView(): View? {
        return nativeView
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        val properties = MBBidNativeHandler.getNativeProperties(ids.placementId, ids.unitId)
        properties["ad_num"] = 1
        // For example, a height of 250 enables video, while 50 or 120 does not; the same test is
        // passed to the renderer in onAdLoaded.
        properties["videoSupport"] = size.height > 120
        val mNativeHandler = MBBidNativeHandler(properties, context.applicationContext)
        mNativeHandler.setAdListener(this)
        mNativeHandler.bidLoad(ids.bidToken)
        nativeHandler = mNativeHandler
    }

    override fun onAdFramesLoaded(list: List<Frame?>?) {
        // Unused callback method
    }

    override fun onAdLoaded(nativeAds: List<Campaign>?, adType: Int) {
        // A null or empty list is reported as a failed load with code 3.
        if (nativeAds.isNullOrEmpty()) {
            onAdFailedToLoad(3)
            return
        }
        // Only the first campaign is used, matching the ad_num of 1 requested.
        val ad = nativeAds[0]
        campaign = ad

        log("Additional Native info: \n drawable=${ad.bigDrawable != null}\n url=${ad.imageUrl}\n ratingNumber=${ad.numberRating}")
        val renderer = MintegralNativeRenderer(ad, context, size.height > 120, this)
        val view = CASNativeView(context)
        view.renderAd(renderer, size)
        // Registers the rendered view's clickable views with this campaign, which disposeAd later
        // unregisters with the same campaign.
        nativeHandler?.registerView(null, view.clickableViews, ad)
        nativeView = view
        onAdLoaded()
    }

    override fun onAdLoadError(message: String?) {
        val ex = MintegralErrorMapper.toBiddingError(message)
        onAdFailedToLoad(ex.message, ex.code)
    }

    override fun onLoggingImpression(adType: Int) {
        // cpm is divided by 1000 to give the revenue of one impression; a cpm of 2.5 reports
        // 0.0025.
        onAdRevenuePaid(cpm / 1000.0, 1)
    }

    override fun onAdClick(ad: Campaign?) {
        onAdClicked()
    }

    override fun onEnterFullscreen() {
        // Unused callback method
    }

    override fun onExitFullscreen() {
        // Unused callback method
    }

    override fun onStartRedirection(ad: Campaign?, toUrl: String?) {
        // Unused callback method
    }

    override fun onFinishRedirection(ad: Campaign?, toUrl: String?) {
        // Unused callback method
    }

    override fun onRedirectionFailed(ad: Campaign?, toUrl: String?) {
        // Unused callback method
    }

    override fun onVideoAdClicked(ad: Campaign?) {
        onAdClicked()
    }

    override fun onVideoStart() {
        // Unused callback method
    }

    override fun disposeAd() {
        super.disposeAd()
        // The field is cleared first, then the listener is removed, the view is unregistered with
        // the campaign it was registered with, and the bid is released.
        nativeHandler?.run {
            nativeHandler = null
            setAdListener(null)

            nativeView?.let {
                unregisterView(it, it.clickableViews, campaign)
            }
            bidRelease()
        }
        nativeView = null
        campaign = null
    }
}
