/*
 * ImageView that, once started, cycles through a set of drawable ids every 150 ms and stops when
 * it is removed from the window.
 */
package com.fnuo123.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 描述：加载动画，依次循环显示给定的帧图片，直到控件离开窗口
 * startAnim可以在子线程中调用：换帧总是经控件自己的post在UI线程中进行
 */
public class LoadingView extends ImageView {
	private static final int FRAME_DELAY = 150;
	private int[] imageIds;
	private int index;

	private final Runnable nextFrame = new Runnable() {
		@Override
		public void run() {
			// setImageIds must be called with at least one id before startAnim. The index wraps,
			// so with three ids the frames go 0, 1, 2, 0.
			setImageResource(imageIds[index]);
			index = (index + 1) % imageIds.length;
			postDelayed(this, FRAME_DELAY);
		}
	};

	public LoadingView(Context context) {
		super(context);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageIds(int[] imageIds) {
		this.imageIds = imageIds;
	}

	public void startAnim() {
		post(nextFrame);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(nextFrame);
		super.onDetachedFromWindow();
	}
}
