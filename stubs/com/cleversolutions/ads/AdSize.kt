// Stand-in for the mediation host SDK (no registry serves it): an ad slot's size in dp.
package com.cleversolutions.ads

class AdSize(val width: Int, val height: Int)
