// Stand-in for the ad network's servers, which can't be reached from here: a run puts up, per unit id,
// the answer that they give, and the stand-in SDK answers bids and loads from it.
package com.mbridge.msdk.out

import android.os.Handler
import android.os.Looper
import java.util.UUID

object StubServer {
    /** Tag of what the stand-in SDK would send, written to android.util.Log. */
    const val TAG = "MBridgeStub"

    /** [price]: the bid as the server sends it; [error]: the text of a failure; [campaign]: a native ad. */
    class Answer(val price: String? = null, val error: String? = null, val campaign: Campaign? = null)

    val answers = HashMap<String, Answer>()
    /** The bid tokens issued, with the unit id of each. */
    val tokens = HashMap<String, String>()

    fun later(action: () -> Unit) {
        Handler(Looper.getMainLooper()).post(action)
    }

    fun issueToken(unitId: String) = UUID.randomUUID().toString().also { tokens[it] = unitId }

    /** Answers a load from a bid token on a later turn: an error text, or null when it loads. */
    fun load(token: String?, answer: (error: String?) -> Unit) = later {
        answer(if (token.isNullOrEmpty() || token !in tokens) "Invalid bid token" else null)
    }
}
