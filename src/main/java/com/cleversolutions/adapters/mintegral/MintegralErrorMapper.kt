package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.bidding.BiddingError

internal object MintegralErrorMapper {
    /**
     * Turns the network's error text into the host's error codes: 3 no fill, 8 timeout, 9 no
     * connection, 10 configuration error and 0 internal error for anything else.
     */
    fun toBiddingError(error: String?): BiddingError {
        val message = if (error.isNullOrEmpty()) "Internal error" else error
        val text = message.lowercase()
        val code = when {
            "timeout" in text || "timed out" in text -> 8
            "network" in text || "connection" in text -> 9
            "no fill" in text || "no ads" in text || "empty" in text -> 3
            "invalid" in text || "token" in text || "unit id" in text || "placement" in text -> 10
            else -> 0
        }
        return BiddingError(message, code)
    }
}
