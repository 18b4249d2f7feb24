// Stand-in for the ad network's SDK (its servers can't be reached from here): its bidding, answered
// from what the run put up on StubServer.
package com.mbridge.msdk.mbbid.out

import android.content.Context
import android.util.Log
import com.mbridge.msdk.out.StubServer
import java.util.UUID

class BannerBidRequestParams(val placementId: String, val unitId: String, val price: String?, val width: Int, val height: Int)

interface BidListennning {
    fun onFailed(message: String?)
    fun onSuccessed(response: BidResponsed?)
}

class BidLossCode private constructor(private val reason: String) {
    override fun toString() = reason

    companion object {
        fun bidPriceNotHighest() = BidLossCode("price not highest")
        fun bidTimeOut() = BidLossCode("timeout")
    }
}

class BidResponsed(val bidId: String, val cur: String, val price: String, val bidToken: String?) {
    /**
     * In this stub the call only logs under StubServer.TAG, where the tests read it; the SDK's own
     * call reports the win to the network.
     */
    fun sendWinNotice(context: Context?) {
        Log.i(StubServer.TAG, "win notice $bidId")
    }
    fun sendLossNotice(context: Context?, code: BidLossCode) {
        Log.i(StubServer.TAG, "loss notice $bidId: $code")
    }
}

class BidManager private constructor(private val placementId: String, private val unitId: String, private val price: String?, private val size: String) {
    private var listener: BidListennning? = null

    constructor(placementId: String, unitId: String, price: String?) : this(placementId, unitId, price, "")
    constructor(params: BannerBidRequestParams) : this(params.placementId, params.unitId, params.price, " ${params.width}x${params.height}")

    fun setBidListener(listener: BidListennning) {
        this.listener = listener
    }

    fun bid() {
        Log.i(StubServer.TAG, "bid $placementId/$unitId floor $price$size")
        val answer = StubServer.answers[unitId]
        StubServer.later {
            val price = answer?.price
            if (price == null) listener?.onFailed(answer?.error ?: "No fill: no ads for $unitId")
            else listener?.onSuccessed(BidResponsed(UUID.randomUUID().toString(), "USD", price, StubServer.issueToken(unitId)))
        }
    }
}
