package com.renterix.encyclopedia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Shows the adapter's view at the current position. A horizontal swipe fed to
 * onGalleryTouchEvent moves one position on, slides the new view in over the animation duration
 * and then reports the new position to the FinishSlideCallback.
 */
public class FlingGallery extends FrameLayout {

	public interface FinishSlideCallback {
		void finishSlide(int curPos);
	}

	protected Adapter mAdapter;
	protected int mCurrentPosition = 0;
	protected boolean mIsGalleryCircular = false;
	protected int mAnimationDuration = 0;
	protected FinishSlideCallback mFinishSlideCallback;

	/**
	 * Screen x of the touch down of the swipe under way. Callers may feed the same event twice,
	 * so the swipe ends at its first touch up and a second one finds no touch down.
	 */
	protected float mDownX;
	protected boolean mIsDown = false;
	protected final int mSwipeMinDistance;

	public FlingGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Twice the touch slop, so a swipe must travel farther than the system's drag threshold.
		mSwipeMinDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
	}

	public void setIsGalleryCircular(boolean isGalleryCircular) {
		mIsGalleryCircular = isGalleryCircular;
	}

	public void setAnimationDuration(int animationDuration) {
		mAnimationDuration = animationDuration;
	}

	public void setFinishSlideCallback(FinishSlideCallback finishSlideCallback) {
		mFinishSlideCallback = finishSlideCallback;
	}

	public void setAdapter(Adapter adapter, int startPos) {
		mAdapter = adapter;
		mCurrentPosition = startPos;
		showCurrentView();
	}

	public int getCurrentPosition() {
		return mCurrentPosition;
	}

	protected View showCurrentView() {
		// Keeps one child: the old page is removed before the new one is added, so only the new
		// page animates.
		removeAllViews();
		// convertView is always null here, so every move builds a fresh view.
		View view = mAdapter.getView(mCurrentPosition, null, this);
		addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return view;
	}

	public boolean onGalleryTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Screen coordinates, so the distance does not depend on where this view sits.
			mDownX = event.getRawX();
			mIsDown = true;
			break;
		case MotionEvent.ACTION_UP:
			if (mIsDown) {
				mIsDown = false;
				float dx = event.getRawX() - mDownX;
				// Dragging left gives a negative dx and goes to the next position; the new page
				// slides in from the right.
				if (dx <= -mSwipeMinDistance) {
					moveTo(mCurrentPosition + 1, 1);
				} else if (dx >= mSwipeMinDistance) {
					moveTo(mCurrentPosition - 1, -1);
				}
			}
			break;
		}
		return true;
	}

	/**
	 * Takes a horizontal drag away from the child view, so a swipe over a clickable page does not
	 * click it. Only the touch down is recorded here: the move itself comes from the caller.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The down is recorded here because a clickable child would otherwise take it, and the
		// swipe distance could not be measured.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			onGalleryTouchEvent(ev);
		}
		// Only a move past mSwipeMinDistance takes the gesture; a tap stays with the child.
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && mIsDown
				&& Math.abs(ev.getRawX() - mDownX) > mSwipeMinDistance;
	}

	protected void moveTo(int position, int direction) {
		int count = mAdapter.getCount();
		// Out of range and not circular: nothing moves and the callback is not run. Circular with
		// 5 items: -1 wraps to 4, 5 to 0.
		if (position < 0 || position >= count) {
			// count 0 would divide by zero in the modulo.
			if (!mIsGalleryCircular || count == 0)
				return;
			position = (position + count) % count;
		}
		mCurrentPosition = position;
		View view = showCurrentView();
		// Starts one view width to the side given by direction and slides to 0.
		TranslateAnimation animation = new TranslateAnimation(direction * getWidth(), 0, 0, 0);
		animation.setDuration(mAnimationDuration);
		view.startAnimation(animation);
		// The callback gets this move's position even if another move has started by the time it
		// runs.
		final int finishedPosition = position;
		// Timed to the animation length; it does not wait for the animation itself.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mFinishSlideCallback != null)
					mFinishSlideCallback.finishSlide(finishedPosition);
			}
		}, mAnimationDuration);
	}
}
