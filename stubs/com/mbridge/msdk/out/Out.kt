// Stand-in for the ad network's SDK (its servers can't be reached from here): ids, sizes, ads and the
// listeners of its banner, rewarded video and native ads.
package com.mbridge.msdk.out

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable

class MBridgeIds(val placementId: String, val unitId: String) {
    var bidToken: String? = null
}

class BannerSize(val width: Int, val height: Int)

/**
 * This stub has only the completion flag, while the SDK's reward info also carries the reward's
 * name and amount.
 */
class RewardInfo(val isCompleteView: Boolean)

class Frame

/** A native ad; its images are plain colour placeholders, since none is fetched. */
class Campaign(val id: String, val appName: String, val appDesc: String, val adCall: String,
               val rating: Double = 0.0, val numberRating: Int = 0) {
    /**
     * This value is always null in this stub, while the SDK's campaign carries the ad's image URL.
     */
    val imageUrl: String? = null
    val iconDrawable: Drawable = ColorDrawable(Color.BLUE)
    val bigDrawable: Drawable? = ColorDrawable(Color.DKGRAY)
}

interface BannerAdListener {
    fun onLoadFailed(unitId: MBridgeIds?, error: String?)
    fun onLoadSuccessed(unitId: MBridgeIds?)
    fun onLogImpression(unitId: MBridgeIds?)
    fun onClick(unitId: MBridgeIds?)
    fun onLeaveApp(unitId: MBridgeIds?)
    fun showFullScreen(unitId: MBridgeIds?)
    fun closeFullScreen(unitId: MBridgeIds?)
    fun onCloseBanner(unitId: MBridgeIds?)
}

interface RewardVideoListener {
    fun onLoadSuccess(unitId: MBridgeIds?)
    fun onVideoLoadSuccess(unitId: MBridgeIds?)
    fun onVideoLoadFail(unitId: MBridgeIds?, error: String?)
    fun onAdShow(unitId: MBridgeIds?)
    fun onAdClose(unitId: MBridgeIds?, info: RewardInfo)
    fun onShowFail(unitId: MBridgeIds?, error: String?)
    fun onVideoAdClicked(unitId: MBridgeIds?)
    fun onVideoComplete(unitId: MBridgeIds?)
    fun onEndcardShow(unitId: MBridgeIds?)
}

interface NativeListener {
    interface NativeAdListener {
        fun onAdLoaded(nativeAds: List<Campaign>?, adType: Int)
        fun onAdLoadError(message: String?)
        fun onAdClick(ad: Campaign?)
        fun onAdFramesLoaded(list: List<Frame?>?)
        fun onLoggingImpression(adType: Int)
    }
}

interface OnMBMediaViewListener {
    fun onEnterFullscreen()
    fun onExitFullscreen()
    fun onStartRedirection(ad: Campaign?, toUrl: String?)
    fun onFinishRedirection(ad: Campaign?, toUrl: String?)
    fun onRedirectionFailed(ad: Campaign?, toUrl: String?)
    fun onVideoAdClicked(ad: Campaign?)
    fun onVideoStart()
}
