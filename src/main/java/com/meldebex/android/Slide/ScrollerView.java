/*
 * Lays the children edge to edge, one view width each, and turns horizontal drags into page
 * changes. onInterceptTouchEvent takes the gesture once the finger passes the slop distance or a
 * snap animation is still running. onTouchEvent then moves the scroll position with the finger
 * and, on release, picks a target page by fling velocity or by the nearest half. snapToScreen
 * starts a Scroller animation that computeScroll replays frame by frame, and curScreen is the page
 * index that layout, fling choice and the listener all read.
 */
package com.meldebex.android.Slide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager: the children are laid side by side, each as wide as this view. A drag or
 * fling moves one page and snaps to it; the listener is told the new page index.
 */
public class ScrollerView extends ViewGroup {

	/**
	 * Fling threshold in raw pixels per second, compared with the VelocityTracker result computed
	 * over 1000 ms.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private OnViewChangedListener listener;
	/**
	 * Page the view shows or is animating to; only snapToScreen changes it.
	 */
	private int curScreen = 0;
	/**
	 * Scaled platform distance a finger must move before the move counts as a drag.
	 */
	private int touchSlop;
	private float lastMotionX;
	private float downX;
	private boolean dragging = false;

	public ScrollerView(Context context) {
		this(context, null);
	}

	public ScrollerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnViewChangedListener(OnViewChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// EXACTLY with the full size makes every child exactly one page: in a 480×800 area each
		// child is measured at 480×800, whatever its own layout params ask.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int left = 0;
		// GONE children take no slot, so with three children and the middle one gone, the third
		// starts at x = width.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.layout(left, 0, left + width, height);
				left += width;
			}
		}
		// Keeps the current page in view after a size change: if the width becomes 800 while
		// curScreen is 2, scrollX becomes 1600.
		if (changed) {
			scrollTo(curScreen * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = ev.getX();
			downX = ev.getX();
			// A touch that lands while a snap is still animating is taken at once, so the finger
			// can catch the moving page.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Measured from the down point rather than the last point, so slow movement still adds
			// up to the slop.
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		// Returning true takes the rest of the gesture away from the child, and the following
		// events go to onTouchEvent.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The tracker lives for one gesture: it is obtained on the first event and recycled on up
		// or cancel.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive delta and scrolls toward later pages.
			int deltaX = (int) (lastMotionX - x);
			lastMotionX = x;
			int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
			// Clamped to 0..(n-1)*width: with 3 pages of 480 px, scrollX stays within 0..960, so a
			// drag cannot pass the first or last page.
			int newX = Math.max(0, Math.min(maxX, getScrollX() + deltaX));
			scrollTo(newX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();
			// A positive velocity is a rightward fling and goes back one page, so 700 px/s on page
			// 2 targets page 1. A fling under the threshold either way falls back to the nearest
			// page.
			if (velocityX > SNAP_VELOCITY && curScreen > 0) {
				snapToScreen(curScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && curScreen < getChildCount() - 1) {
				snapToScreen(curScreen + 1);
			} else {
				snapToDestination();
			}
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		}
		// Always true, so the view keeps receiving the gesture after ACTION_DOWN even when no
		// child took it.
		return true;
	}

	/**
	 * Snaps to the page whose half is under the current scroll position.
	 */
	private void snapToDestination() {
		int width = getWidth();
		if (width == 0) {
			return;
		}
		// Adding half a width rounds to the nearest page: at width 480, scrollX 250 gives
		// (250+240)/480 = 1, while 230 gives 0.
		snapToScreen((getScrollX() + width / 2) / width);
	}

	private void snapToScreen(int whichScreen) {
		// With no children the upper bound is -1, and the outer max turns it into 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		// The duration is twice the distance in ms, so a 480 px snap takes 960 ms and a page that
		// is already aligned takes 0.
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		invalidate();
		// The listener fires as soon as the target is chosen, before the animation ends, and only
		// when the index changes.
		if (whichScreen != curScreen) {
			curScreen = whichScreen;
			if (listener != null) {
				listener.OnViewChanged(curScreen);
			}
		}
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset stays true while the animation runs, and postInvalidate keeps
		// drawing and this method looping until it ends.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}
}
