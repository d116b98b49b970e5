package com.ixdalio.meteocommon.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A kind of page of the Pager: it builds, refreshes, shows and hides the views of its positions.
 * A view is null when the page at that position is not attached.
 */
public abstract class Page {

	/**
	 * May be null; subclasses check before calling it.
	 */
	protected SectionListener sectionListener;

	public void setSectionListener(SectionListener sectionListener) {
		this.sectionListener = sectionListener;
	}

	/**
	 * Pages without sections leave both of these as no-ops.
	 */
	public void openSection(View v, int pos, int id, int sectionId) {
	}

	public void closeSection(View v, int pos, int id, int sectionId) {
	}

	/**
	 * pos is the pager position and id is what the page shows there; ForecastPage takes id as the
	 * day index.
	 */
	public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, int pos, int id, boolean isMainPage);

	public abstract void onDestroyView(View v, int pos, int id);

	public abstract void refresh(View v, int pos, int id);

	public abstract void showPage(View v, int pos, int id);

	public abstract void hidePage(View v, int pos, int id);

	public abstract void startAnimations(View v, int pos, int id);

	public abstract void stopAnimations(View v, int pos, int id);

	public abstract void setRefreshDone();

	/**
	 * Told when the user opens or closes a section of a page, so the pager does the same on the
	 * other pages.
	 */
	public interface SectionListener {
		void onSectionOpened(int sectionId);
		void onSectionClosed(int sectionId);
	}

	public interface OnPageReallySelectedListener {
		void onPageReallySelected(int previousPosition, int position, int id);
	}
}
