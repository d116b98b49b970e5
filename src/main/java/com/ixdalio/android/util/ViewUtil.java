/*
 * Static helpers for window and view work: keeping content inside visible system bars or insetting
 * it by margins, searching and logging a view tree recursively, handing out view ids, checking for
 * a public field by reflection, and classifying the screen by pixel height. The methods are
 * independent of each other. Only logViewHierarchy keeps static state between calls, in
 * hierarchyLevel and childIndex.
 */
package com.ixdalio.android.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtil {

	private final static boolean LOG = false;

	/**
	 * Next id to hand out; it starts at 1 and is advanced by compare-and-set in generateViewId.
	 */
	private final static AtomicInteger sNextGeneratedId = new AtomicInteger(1);

	public static void setDecorFitsSystemWindowsAndBars(Window window) {
		WindowCompat.setDecorFitsSystemWindows(window, true);
		window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		WindowInsetsControllerCompat windowInsetsControllerCompat =
				new WindowInsetsControllerCompat(window, window.getDecorView());
		windowInsetsControllerCompat.show(WindowInsetsCompat.Type.systemBars());
		windowInsetsControllerCompat.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
	}

	/**
	 * The view's layout params must be MarginLayoutParams, or the listener throws
	 * ClassCastException. Returning CONSUMED stops the insets from reaching child views, and
	 * requestApplyInsets triggers the first pass.
	 */
	public static void applyWindowInsets(View view) {
		ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsetsCompat) -> {
			Insets systemBarsInsets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
			Log.d("APPKIT", "ApplyWindowInsetsListener: top=" + systemBarsInsets.top
					+ " bottom=" + systemBarsInsets.bottom + " left=" + systemBarsInsets.left + " right=" + systemBarsInsets.right);
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			mlp.setMargins(systemBarsInsets.left, systemBarsInsets.top, systemBarsInsets.right, systemBarsInsets.bottom);
			v.setLayoutParams(mlp);
			return WindowInsetsCompat.CONSUMED;
		});
		ViewCompat.requestApplyInsets(view);
	}

	/**
	 * Matches the exact runtime class, not subclasses, in depth-first pre-order. A leaf that
	 * doesn't match fails the ViewGroup cast, which is caught and returns null.
	 */
	public static View getFirstViewOfClass(View root, Class viewClass) {
		Log.v("APPKIT", "ViewUtil.getFirstViewOfClass: root="+root+ " viewClass="+viewClass);
		if (root.getClass() == viewClass) {
			Log.w("APPKIT", "ViewUtil.getFirstViewOfClass: returns "+root);
			return root;
		}
		ViewGroup viewGroup;
		try {
			viewGroup = (ViewGroup) root;
		} catch (ClassCastException e) {
			e.printStackTrace();
			return null;
		}
		for (int i=0; i<viewGroup.getChildCount(); i++) {
			View child = viewGroup.getChildAt(i);
			View ret = getFirstViewOfClass(child, viewClass);
			if (ret != null) return ret;
		}
		return null;
	}

	/**
	 * Depth and index of the view being logged. Each call restores them on exit, so the root logs
	 * at depth one with index 0.
	 */
	private static int hierarchyLevel;
	private static int childIndex;
	public static void logViewHierarchy(View view) {
		hierarchyLevel++;
		String prefix="";
		for (int i=0; i<hierarchyLevel; i++) {
			prefix += "  ";
		}
		// Indent is two spaces per level, so the root gets two spaces and a grandchild of the root
		// gets six.
		Log.i("APPKIT", prefix+childIndex+"="+view
				+ " size="+view.getWidth()+"x"+view.getHeight() + " measured="+view.getMeasuredWidth()+"x"+view.getMeasuredHeight());
		try {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i=0; i<viewGroup.getChildCount(); i++) {
				childIndex = i;
				logViewHierarchy(viewGroup.getChildAt(i));
			}
		} catch (ClassCastException e) { }
		childIndex = 0;
		hierarchyLevel--;
	}

	public static int generateViewId() {

		while (true) {
			final int result = ViewUtil.sNextGeneratedId.get();
			// aapt-generated IDs have the high byte nonzero; clamp to the range under that.
			int newValue = result + 1;
			if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
			// Returns the value read only if no other thread changed it in the meantime; otherwise
			// the loop retries. Reading 0x00FFFFFF hands that value out and stores 1.
			if (ViewUtil.sNextGeneratedId.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}

	/**
	 * Checks if a public field exists in a class.
	 *
	 * @param clazz The class to look in.
	 * @param field The name of the field.
	 * @return true if the class has a public field with that name.
	 */
	public static boolean idExists(Class clazz, String field) {
		try {
			clazz.getField(field);
			return true;
		} catch (NoSuchFieldException ignored) {
			return false;
		} catch (SecurityException e) {
			return false;
		}
	}

	/**
	 * Looks only at the default display's height in pixels, not its density: a height of 1920
	 * gives true and 800 gives false.
	 */
	public static boolean isHighRes(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);
		return metrics.heightPixels > 900;
	}

}
