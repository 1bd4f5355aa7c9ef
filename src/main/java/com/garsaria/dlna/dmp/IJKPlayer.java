package com.garsaria.dlna.dmp;

import player.XLVideoPlayActivity;

/**
 * The full-screen player screen: plays the path it is started with through the ijk video holder.
 */
public class IJKPlayer extends XLVideoPlayActivity {
}
