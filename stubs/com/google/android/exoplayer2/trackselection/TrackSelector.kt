// Stand-in for ExoPlayer 2 (not served by any registry): only what GBExoPlayer calls.
package com.google.android.exoplayer2.trackselection

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter

abstract class TrackSelector

/**
 * Keeps the factory but selects no tracks.
 */
class DefaultTrackSelector(val trackSelectionFactory: AdaptiveTrackSelection.Factory) : TrackSelector()

class AdaptiveTrackSelection {
    class Factory(val bandwidthMeter: DefaultBandwidthMeter)
}

class TrackSelectionArray
