package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationInfo
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBridgeIds

/**
 * The adapter's start: the host creates it and asks it for the bidding unit of each ad slot. The
 * slot's settings hold the network's "placementId" and "unitId"; [size] is a banner's, in dp.
 */
class MintegralAdapter : MediationAdapter() {
    override fun initBidding(adType: Int, info: MediationInfo, size: AdSize?): BiddingUnit {
        val ids = MBridgeIds(info.settings.getString("placementId"), info.settings.getString("unitId"))
        val bannerSize = size?.let { BannerSize(it.width, it.height) }
        return MintegralBiddingUnit(adType, info, ids, bannerSize)
    }
}
