/*
 * Declares an edge effect's operations: sizing, pulling, releasing, absorbing a velocity,
 * finishing and drawing on a Canvas.
 */
package com.quaneza.video.widget;

import android.graphics.Canvas;

public interface EdgeEffect {

	void setSize(int width, int height);

	void finish();

	boolean isFinished();

	void onPull(float deltaDistance);

	void onRelease();

	void onAbsorb(int velocity);

	boolean draw(Canvas canvas);

}
