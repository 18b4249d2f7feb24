/*
 * Builds a native ad's views from a network Campaign and puts them into the host's CASNativeView.
 * The views go in this order: icon, title, stars when there is a rating, description, media and a
 * call-to-action button. The media view is the network's video view or a plain big image,
 * depending on the flag the caller passes. Only some of the views are registered as tappable parts
 * of the ad, so taps on other views do not count as clicks.
 */
package com.cleversolutions.adapters.mintegral

import android.content.Context
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.nativead.CASNativeView
import com.cleversolutions.ads.nativead.NativeAdRenderer
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.MBMediaView
import com.mbridge.msdk.out.OnMBMediaViewListener

internal class MintegralNativeRenderer(
    private val campaign: Campaign,
    private val context: Context,
    private val videoSupport: Boolean,
    private val mediaListener: OnMBMediaViewListener
) : NativeAdRenderer {

    override fun render(view: CASNativeView, size: AdSize) {
        val icon = ImageView(context)
        icon.setImageDrawable(campaign.iconDrawable)
        val title = TextView(context)
        title.text = campaign.appName
        val description = TextView(context)
        description.text = campaign.appDesc
        // The network's media view plays video; without video the campaign's big image is shown.
        val media = if (videoSupport) {
            MBMediaView(context).apply {
                setNativeAd(campaign)
                setOnMediaViewListener(mediaListener)
            }
        } else {
            ImageView(context).apply { setImageDrawable(campaign.bigDrawable) }
        }
        val callToAction = Button(context)
        callToAction.text = campaign.adCall

        view.addView(icon)
        view.addView(title)
        // A rating of zero or below adds no stars, so a campaign built without a rating gets five
        // views; setIsIndicator makes the bar display-only, so the user can't change the value.
        if (campaign.rating > 0) {
            val stars = RatingBar(context)
            stars.setIsIndicator(true)
            stars.rating = campaign.rating.toFloat()
            view.addView(stars)
        }
        view.addView(description)
        view.addView(media)
        view.addView(callToAction)
        // Only these four views count as taps on the ad: the description and the stars are left
        // out.
        view.clickableViews.addAll(listOf(icon, title, media, callToAction))
    }
}
