/*
 * Runs a one-shot scroll animation by reposting itself to a View or Handler and passing each
 * position to the subclass's onScrollUpdate. Every start variant turns its arguments into a start,
 * end and duration, then calls start(int, int, long). That method resets the shared position
 * fields and posts the first frame. Each run computes the position from elapsed uptime on a curve
 * whose speed falls to zero at the end. Only end and the final frame deliver a finished update.
 */
package com.quaneza.video.widget;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewConfiguration;

import com.quaneza.video.util.LogUtils;

public abstract class ScrollRunnable implements Runnable {
	protected View view;
	protected Handler handler;
	protected long duration;
	protected int startPos;
	protected int currentPos;
	protected int distance;
	protected long startTime;

	/**
	 * True from a nonzero-distance start until stop, end or the final frame; run reposts only
	 * while it stays true.
	 */
	private boolean mScrolling;

	public ScrollRunnable(Handler handler) {
		this.handler = handler;
		mScrolling = false;
	}

	public ScrollRunnable(View view) {
		this.view = view;
		mScrolling = false;
	}

	public boolean isScrolling() {
		return mScrolling;
	}

	/**
	 * 
	 * 调用{@link #start(int, float, long)}，持续时间为300毫秒
	 * 
	 * @see #start(int, int, long)
	 * @param cur
	 * @param velocity
	 */
	public void start(int cur, float velocity) {
		start(cur, velocity, 300L);
	}

	public void start(int cur, float velocity, long duration) {
		// Positive velocity lands 1.5·v·T ahead, e.g. v=0.2 and T=300 give cur+90; negative
		// velocity uses |v|·T/2.
		int end = velocity > 0 ? (int) (velocity * duration * 3 / 2) + cur
				: (int) (-velocity * duration / 2) + cur;
		start(cur, end, duration);
	}

	/**
	 * 通过起始点、终点和移动速度来设置动画。
	 * 
	 * @param cur
	 *            起始点
	 * @param end
	 *            终点
	 * @param velocity
	 *            初速度
	 */
	public void start(int cur, int end, float velocity) {
		// Zero velocity returns at once and leaves any running animation untouched.
		if (velocity == 0) {
			return;
		}

		// Inverts the duration formula: end-cur=90 and v=0.2 give 180/0.6 = 300 ms.
		start(cur, end,
				velocity > 0 ? (long) (((end - cur) * 2) / (velocity * 3))
						: (long) (((end - cur) * 2) / (-velocity)));
	}

	public void start(int cur, int end) {
		start(cur, end, 300L);
	}

	/**
	 * 通过起始点、速度和摩擦力来设置动画。
	 * 
	 * @param cur
	 *            起始点
	 * @param velocity
	 *            起始速度
	 * @param friction
	 *            摩擦力，符号需与初速度相反
	 */
	public void startDeceleration(int cur, float velocity, float friction) {
		if (velocity == 0) {
			return;
		}

		if ((velocity > 0 && friction >= 0)
				|| (velocity < 0 && friction <= 0)) {
			// A wrong sign is only logged; the animation still starts.
			LogUtils.e("The friction's sign should be contrary to the initial velocity's.");
		}

		// Time until the speed reaches zero; end then uses the average speed v/2, so v=2 and
		// friction=-0.01 give 200 ms and cur+200.
		long time = (long) (velocity / -friction);
		int end = cur + (int) ((velocity * time) / 2);
		start(cur, end, time);
	}

	/**
	 * 通过起始点和速度来设置动画。其中，摩擦力由context的屏幕密度和系统滚动摩擦系数决定。
	 * 
	 * @param cur
	 * @param velocity
	 * @param context
	 */
	public void startDeceleration(int cur, float velocity, Context context) {
		if (velocity == 0) {
			return;
		}

		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		float friction = dm.density * 160.0f * 386.0878f
				* ViewConfiguration.getScrollFriction() / 2000000;
		// The computed magnitude is positive, so it is negated only for positive velocity to
		// oppose the motion.
		if (velocity > 0) {
			friction = -friction;
		}

		startDeceleration(cur, velocity, friction);
	}

	/**
	 * 立即开始滚动动画
	 * 
	 * @param curPos
	 *            当前坐标
	 * @param endPos
	 *            结束坐标
	 * @param duration
	 *            滚动持续时间
	 */
	public void start(int curPos, int endPos, long duration) {
		mScrolling = true;
		startPos = curPos;
		currentPos = startPos;
		distance = endPos - startPos;
		// A negative duration is clamped to 0, which makes the first run finish at once.
		this.duration = duration >= 0 ? duration : 0;

		startTime = SystemClock.uptimeMillis();
		// Clears any pending frame so a restart never leaves two chains running.
		removeCallbacks();
		// An empty distance ends the animation without any onScrollUpdate call.
		if (distance == 0) {
			mScrolling = false;
			return;
		}

		post();
	}

	/**
	 * 停止滚动动画。
	 */
	public void stop() {
		if (mScrolling) {
			mScrolling = false;
			removeCallbacks();
		}
	}

	public void end() {
		if (mScrolling) {
			mScrolling = false;
			removeCallbacks();
			// Reports the end position with maxPos equal to it and elapsed time capped at the
			// duration.
			long curTime = Math.min(duration,
					SystemClock.uptimeMillis() - startTime);
			int oldPos = currentPos;
			currentPos = startPos + distance;

			onScrollUpdate(curTime, currentPos - oldPos, currentPos, startPos,
					currentPos, true);
		}
	}

	/**
	 * 
	 * @param elapsedTime
	 *            已经滚动时间
	 * @param updatePos
	 *            updatePos = 0表示上次和这次滚动的位置没有变化， 或者起始和终点位置都相同。
	 * @param curPos
	 *            当前位置
	 * @param minPos
	 * @param maxPos
	 * @param finished
	 */
	public abstract void onScrollUpdate(long elapsedTime, int updatePos,
			int curPos, int minPos, int maxPos, boolean finished);

	// 匀减速运动的位移：2d·t/T - d·t²/T²
	protected int computeOffset(int delta) {
		// Long arithmetic keeps distance·t² from overflowing, and run only calls this with delta <
		// duration, so duration is nonzero; d=90, T=300, t=150 give 90 - 22 = 68.
		return (int) ((distance * 2L * delta) / duration - (distance * (long) delta
				* delta / (duration * duration)));
	}

	@Override
	public void run() {
		long time = SystemClock.uptimeMillis() - startTime;
		if (time < duration) {
			int oldPos = currentPos;
			currentPos = startPos + computeOffset((int) time);

			onScrollUpdate(time, currentPos - oldPos, currentPos, startPos,
					startPos + distance, false);

			// A stop() from inside onScrollUpdate ends the chain here.
			if (mScrolling) {
				post();
			}

		} else {
			// Past the duration the position snaps to exactly startPos+distance, and the finished
			// update reports duration as the elapsed time.
			mScrolling = false;
			removeCallbacks();
			int oldPos = currentPos;
			currentPos = startPos + distance;

			onScrollUpdate(duration, currentPos - oldPos, currentPos, startPos,
					currentPos, true);
		}
	}

	private void post() {
		// The view is preferred over the handler; with neither set nothing is posted.
		if (view != null) {
			view.post(this);
		} else if (handler != null) {
			handler.post(this);
		}
	}

	private void removeCallbacks() {
		if (view != null) {
			view.removeCallbacks(this);
		} else if (handler != null) {
			handler.removeCallbacks(this);
		}
	}
}
