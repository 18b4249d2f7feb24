/*
 * Runs one bid per request against the Mintegral BidManager and, after a win, builds the ad agent
 * for the ad type. bid resets state and starts the request. The SDK's listener callbacks are
 * posted through CASHandler to onResponse, which checks the price and token, stores them in
 * bidResponse and in the shared MBridgeIds, and reports success or failure. initAgent must follow
 * a successful response, because it requires bidResponse. Win and loss notices go back through the
 * stored response, using the application context saved in bid.
 */
package com.cleversolutions.adapters.mintegral

import android.content.Context
import com.cleversolutions.ads.bidding.AuctionNotice
import com.cleversolutions.ads.bidding.BidRequest
import com.cleversolutions.ads.bidding.BidResponse
import com.cleversolutions.ads.bidding.BiddingError
import com.cleversolutions.ads.bidding.BiddingResponseListener
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.mbridge.msdk.mbbid.out.BannerBidRequestParams
import com.mbridge.msdk.mbbid.out.BidListennning
import com.mbridge.msdk.mbbid.out.BidLossCode
import com.mbridge.msdk.mbbid.out.BidManager
import com.mbridge.msdk.mbbid.out.BidResponsed
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBridgeIds
import org.json.JSONObject

internal class MintegralBiddingUnit(adType: Int, data: MediationInfo, private val mbIds: MBridgeIds, private val mbSize: BannerSize?) : BiddingUnit(adType, data), BidListennning {
    /**
     * Set by each bid and cleared by the first sendWinNotice, so a win notice goes out at most
     * once per bid.
     */
    private var winNoticePending = false
    private var bidResponse: BidResponsed? = null
    private var context: Context? = null

    private fun postResponse(response: BidResponsed?, errorNoBid: String?) {
        CASHandler.post { onResponse(response, errorNoBid) }
    }

    private fun onResponse(response: BidResponsed?, errorNoBid: String?) {
        if (response == null) {
            onBidRequestFailed(MintegralErrorMapper.toBiddingError(errorNoBid))
            return
        }
        // A price such as "1.25" becomes 1.25; an empty or non-numeric string yields null, and the
        // bid is then rejected with a loss notice.
        val price = response.price.toDoubleOrNull()
        if (price == null) {
            response.sendLossNotice(context, BidLossCode.bidPriceNotHighest())
            onBidRequestFailed("Price is empty or not Double: ${response.price}")
            return
        }
        val markup = response.bidToken
        if (markup == null) {
            response.sendLossNotice(context, BidLossCode.bidPriceNotHighest())
            onBidRequestFailed("AdMarkup is empty with price: $price")
            return
        }
        // mbIds is the same object handed to the agents in initAgent, which load with this token.
        mbIds.bidToken = markup
        bidResponse = response
        bid = BidResponse(null, null, response.bidId, response.cur, price, markup)
        setExpiredDelay()
        onRequestSuccess()
    }

    override fun bid(request: BidRequest) {
        // Clears any token left from an earlier bid before the new request starts.
        mbIds.bidToken = ""
        winNoticePending = true
        context = request.context.applicationContext
        // A floor of 0 or below sends no price; a positive floor is passed in its string form.
        val price = if (request.floor > 0) request.floorStr else null
        val bidManager: BidManager
        // A non-null size selects banner bid parameters with width and height; otherwise only the
        // placement, unit and price are sent.
        if (mbSize != null) {
            val bannerParams = BannerBidRequestParams(mbIds.placementId, mbIds.unitId, price, mbSize.width, mbSize.height)
            bidManager = BidManager(bannerParams)
        } else {
            bidManager = BidManager(mbIds.placementId, mbIds.unitId, price)
        }
        bidManager.setBidListener(this)
        bidManager.bid()
    }

    override fun initAgent(): MediationAgent {
        // Throws if no successful response is stored. bid clears the shared token, so it is
        // restored here from the stored response before an agent is built.
        val response = bidResponse!!
        mbIds.bidToken = response.bidToken
        return when (type) {
            4 -> MintegralRewardedAgent(mbIds)
            2 -> MintegralInterstitialAgent(mbIds)
            1 -> {
                if (mbSize == null) MintegralNativeAgent(mbIds)
                else MintegralBannerAgent(mbIds, mbSize)
            }
            else -> throw NotImplementedError()
        }
    }

    override fun isAdCached(): Boolean {
        return super.isAdCached() && bidResponse != null
    }

    override fun onFailed(message: String?) {
        postResponse(null, message)
    }

    override fun onSuccessed(response: BidResponsed?) {
        // A null response becomes a failure carrying this message.
        postResponse(response, "Loaded empty bid")
    }

    override fun resetBid() {
        super.resetBid()
        bidResponse = null
    }

    override fun sendLossNotice(notice: AuctionNotice) {
        // Only an expired bid is reported and reset; notice reason 2 maps to the timeout loss
        // code, and any other reason maps to price-not-highest.
        if (isExpired()) {
            val lossCode = if (notice.reason == 2)
                BidLossCode.bidTimeOut()
            else BidLossCode.bidPriceNotHighest()
            bidResponse?.sendLossNotice(context, lossCode)
            resetBid()
        }
    }

    override fun sendWinNotice(nextPrice: Double, listener: BiddingResponseListener) {
        if (winNoticePending) {
            winNoticePending = false
            val response = bidResponse
            if (response != null) {
                response.sendWinNotice(context)
                listener.onBidResponse(JSONObject())
            } else listener.onBidRequestFailed(BiddingError("Bid is null"))
        } else listener.onBidResponse(JSONObject().put("warning", "Win notice already send"))
    }
}
