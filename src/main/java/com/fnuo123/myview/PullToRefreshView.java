/*
 * Vertical container that finds its AdapterView child after inflation, adds hidden header and
 * footer labels around it, and turns long vertical drags at either end of the list into refresh
 * callbacks. onInterceptTouchEvent takes the gesture only once the finger has moved past the touch
 * slop toward an open end. onTouchEvent then decides on release whether the drag reached the pull
 * distance. The caller must call the matching Complete method when its loading ends, or the label
 * stays shown.
 */
package com.fnuo123.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmerix.activity.R;

/**
 * 描述：包着一个列表的竖直容器
 * 列表停在第一行（或为空）时向下拉，调用头部监听；停在最后一行时向上拉，调用底部监听
 * 刷新时显示头部或底部的文字，对应的…Complete调用再把它隐藏；不是拉动的触摸照常交给列表
 */
public class PullToRefreshView extends LinearLayout {
	private static final int PULL_DISTANCE_DP = 40;
	private final int touchSlop;
	/**
	 * This is 40 dp in pixels, for example 80 px at density 2.0.
	 */
	private final float pullDistance;
	private AdapterView<?> adapterView;
	private TextView header, footer;
	private OnHeaderRefreshListener onHeaderRefreshListener;
	private OnFooterRefreshListener onFooterRefreshListener;
	private float downY;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullDistance = PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// If several children are AdapterViews, the last one wins; with none, both ends count as
		// reached.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView) {
				adapterView = (AdapterView<?>) getChildAt(i);
			}
		}
		header = addLabel(R.string.pull_refreshing, 0);
		// The footer is inserted after the header was added, so getChildCount places it last.
		footer = addLabel(R.string.pull_loading, getChildCount());
	}

	private TextView addLabel(int text, int index) {
		TextView label = new TextView(getContext());
		label.setText(text);
		label.setGravity(Gravity.CENTER);
		label.setPadding(0, 12, 0, 12);
		label.setVisibility(GONE);
		addView(label, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return label;
	}

	private boolean atTop() {
		if (adapterView == null || adapterView.getChildCount() == 0) {
			return true;
		}
		// The list is at the top only if the first row is position 0 and is not scrolled above the
		// top padding.
		return adapterView.getFirstVisiblePosition() == 0
				&& adapterView.getChildAt(0).getTop() >= adapterView.getPaddingTop();
	}

	private boolean atBottom() {
		if (adapterView == null || adapterView.getChildCount() == 0) {
			return true;
		}
		View last = adapterView.getChildAt(adapterView.getChildCount() - 1);
		// The list is at the bottom only if the adapter's last row is visible and ends within the
		// bottom padding.
		return adapterView.getLastVisiblePosition() == adapterView.getCount() - 1
				&& last.getBottom() <= adapterView.getHeight() - adapterView.getPaddingBottom();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// downY is set on ACTION_DOWN, so dy only has meaning for later events of the same
		// gesture.
		float dy = e.getY() - downY;
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = e.getY();
			return false;
		case MotionEvent.ACTION_MOVE:
			// A positive dy is a downward drag. For example, with a touch slop of 16 px, a 20 px
			// drag at the top takes the gesture from the list.
			return (dy > touchSlop && atTop()) || (dy < -touchSlop && atBottom());
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		float dy = e.getY() - downY;
		if (e.getAction() == MotionEvent.ACTION_UP) {
			// Only the total distance at release counts; there is no drag tracking or animation.
			if (dy >= pullDistance && atTop() && onHeaderRefreshListener != null) {
				header.setVisibility(VISIBLE);
				onHeaderRefreshListener.onHeaderRefresh(this);
			} else if (dy <= -pullDistance && atBottom() && onFooterRefreshListener != null) {
				footer.setVisibility(VISIBLE);
				onFooterRefreshListener.onFooterRefresh(this);
			}
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	public void onHeaderRefreshComplete() {
		header.setVisibility(GONE);
	}

	public void onFooterRefreshComplete() {
		footer.setVisibility(GONE);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		onHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		onFooterRefreshListener = footerRefreshListener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
