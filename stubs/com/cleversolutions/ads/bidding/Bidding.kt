// Stand-in for the mediation host SDK (no registry serves it): its auction, as a bidding unit sees it.
package com.cleversolutions.ads.bidding

import android.content.Context
import android.os.SystemClock
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import org.json.JSONObject

private const val BID_LIFETIME_MS = 30 * 60_000L

class BidRequest(val context: Context, val floor: Double) {
    val floorStr get() = floor.toString()
}

class BidResponse(val json: JSONObject?, val winUrl: String?, val id: String, val currency: String, val price: Double, val adMarkup: String)

class BiddingError(val message: String, val code: Int = 0)

interface BiddingResponseListener {
    fun onBidResponse(response: JSONObject)
    fun onBidRequestFailed(error: BiddingError)
}

/** Why a bid lost: 2 is a timeout. */
class AuctionNotice(val reason: Int)

abstract class BiddingUnit(val type: Int, val data: MediationInfo) {
    var bid: BidResponse? = null
    private var expiresAt = 0L

    /** What the host heard, in order; each line is also told to [listener]. */
    val events = ArrayList<String>()
    var listener: ((String) -> Unit)? = null

    abstract fun bid(request: BidRequest)
    abstract fun initAgent(): MediationAgent
    abstract fun sendWinNotice(nextPrice: Double, listener: BiddingResponseListener)
    open fun sendLossNotice(notice: AuctionNotice) {}
    open fun isAdCached() = bid != null
    open fun resetBid() {
        bid = null
    }

    fun setExpiredDelay() {
        expiresAt = SystemClock.elapsedRealtime() + BID_LIFETIME_MS
    }
    fun isExpired() = SystemClock.elapsedRealtime() >= expiresAt

    private fun tell(event: String) {
        events.add(event)
        listener?.invoke(event)
    }
    fun onRequestSuccess() = bid?.let { tell("bid ${it.price} ${it.currency}, id ${it.id}") }
    fun onBidRequestFailed(message: String) = onBidRequestFailed(BiddingError(message))
    fun onBidRequestFailed(error: BiddingError) = tell("bid failed ${error.code}: ${error.message}")
}
