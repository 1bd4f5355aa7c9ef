package com.quaneza.video.ui;

/**
 * Shows the page at EXTRA_URL full screen; with EXTRA_LANDSCAPE it turns to landscape.
 */
public class FullScreenActivity extends WebPageActivity {
}
