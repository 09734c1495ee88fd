package com.obvizo.v2.core.common.views.videoplayers.gbvideoview

/** The app's video player family; its name tags the video players' logs. */
class GBVideoPlayer
