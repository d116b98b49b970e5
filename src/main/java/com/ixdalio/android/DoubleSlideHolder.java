/*
 * Adds both menus beneath the main view, hidden until toggled, and tracks the single open side in
 * openedMenu. Toggling a side makes its menu visible and animates the main view's translationX by
 * that menu's width, positive for the left menu and negative for the right. Closing animates the
 * main view back to 0 and hides the menu once the slide ends. setMainView must be called before
 * any toggle, because every slide animates mainView.
 */
package com.ixdalio.android;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

/**
 * Holds a main view over a left and a right menu. Opening a side slides the main view aside by
 * that menu's width and shows the menu underneath; only one side is open at a time.
 */
public class DoubleSlideHolder extends FrameLayout {

	/**
	 * Length of every slide, in milliseconds.
	 */
	private static final int DURATION = 250;

	public interface OnSlideListener {
	}

	private View leftMenu;
	private View rightMenu;
	private View mainView;
	/**
	 * The visible menu, or null when closed; it is compared by identity with leftMenu and
	 * rightMenu.
	 */
	private View openedMenu;
	private boolean allowInterceptTouch = true;
	private boolean redrawDuringSlide = true;
	private OnSlideListener onSlideListener;

	public DoubleSlideHolder(Context context) {
		super(context);
	}

	/**
	 * With touches intercepted, a tap on the main view while a side is open closes it.
	 */
	public void setAllowInterceptTouch(boolean allow) {
		allowInterceptTouch = allow;
	}

	/**
	 * Without redraw, the main view slides as a cached layer.
	 */
	public void setRedrawDuringSlide(boolean redraw) {
		redrawDuringSlide = redraw;
	}

	public void setLeftMenu(View menu) {
		leftMenu = replace(leftMenu, menu, Gravity.LEFT);
	}

	public void setRightMenu(View menu) {
		rightMenu = replace(rightMenu, menu, Gravity.RIGHT);
	}

	public void setMainView(View main) {
		// A replaced main view is removed, so the holder never keeps two main views.
		if (mainView != null) {
			removeView(mainView);
		}
		mainView = main;
		addView(main, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setOnSlideListener(OnSlideListener l) {
		onSlideListener = l;
	}

	public boolean isOpened() {
		return openedMenu != null;
	}

	public boolean isLeftOpened() {
		return openedMenu != null && openedMenu == leftMenu;
	}

	public boolean isRightOpened() {
		return openedMenu != null && openedMenu == rightMenu;
	}

	public void close() {
		if (openedMenu == null) {
			return;
		}
		final View menu = openedMenu;
		// Cleared before the animation starts, so isOpened is already false while the main view
		// slides back.
		openedMenu = null;
		slideMain(0).withEndAction(new Runnable() {

			@Override
			public void run() {
				// If the same menu was opened again during the slide, it stays visible.
				if (openedMenu != menu) {
					menu.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	public void toggleLeft() {
		toggle(leftMenu, 1);
	}

	public void toggleRight() {
		toggle(rightMenu, -1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true sends the rest of the gesture to onTouchEvent below instead of to the
		// children.
		return (allowInterceptTouch && isEnabled() && isOpened()) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (allowInterceptTouch && isEnabled() && isOpened()) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				close();
			}
			// Every event is consumed while open, but only ACTION_UP closes, so a tap closes once.
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void toggle(View menu, int direction) {
		// A side with no menu set does nothing.
		if (menu == null) {
			return;
		}
		if (openedMenu == menu) {
			close();
			return;
		}
		if (openedMenu != null) {
			// Switching sides hides the other menu at once, without sliding the main view back
			// first.
			openedMenu.setVisibility(View.INVISIBLE);
		}
		openedMenu = menu;
		menu.setVisibility(View.VISIBLE);
		// With a 300 px left menu the main view moves to 300; with a right one it moves to -300.
		slideMain(direction * menuWidth(menu));
	}

	private int menuWidth(View menu) {
		int width = menu.getWidth();
		// Before the first layout getWidth is 0, so the width from the menu's layout params is
		// used.
		return width > 0 ? width : menu.getLayoutParams().width;
	}

	private ViewPropertyAnimator slideMain(float translationX) {
		ViewPropertyAnimator animator = mainView.animate().translationX(translationX).setDuration(DURATION);
		if (!redrawDuringSlide) {
			// The layer only lasts for the animation, so the main view is drawn once and moved as
			// a cached image.
			animator.withLayer();
		}
		return animator;
	}

	private View replace(View old, View menu, int gravity) {
		if (old != null) {
			removeView(old);
		}
		ViewGroup.LayoutParams given = menu.getLayoutParams();
		// A width the caller set on the menu is kept; otherwise it wraps its content, and the
		// height always fills the holder.
		int width = given != null ? given.width : ViewGroup.LayoutParams.WRAP_CONTENT;
		menu.setVisibility(View.INVISIBLE);
		// menus sit under the main view
		addView(menu, 0, new LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, gravity));
		return menu;
	}
}
