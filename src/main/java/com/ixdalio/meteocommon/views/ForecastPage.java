/*
 * Builds the page for one day of forecasts: the id indexes the day in Forecasts. The layout's four
 * period views are moved into expandable sections, and animation control and refresh find those
 * views again by id or by child index. Opening or closing a section is reported to sectionListener
 * with the period number, which the pager can send back through openSection and closeSection for
 * the other days.
 */
package com.ixdalio.meteocommon.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.util.MeteoTextUtil;

import java.util.Calendar;

/**
 * One day of forecasts per page (id = day index): its four periods, each in a section that opens
 * and closes alike on every day.
 */
public class ForecastPage extends Page {

	/**
	 * This must equal the length of PERIOD_VIEW_IDS; every loop below indexes that array by
	 * period.
	 */
	private static final int PERIOD_COUNT = 4;
	private static final int[] PERIOD_VIEW_IDS = {R.id.period0, R.id.period1, R.id.period2, R.id.period3};

	private final Forecasts forecasts;

	public ForecastPage(Forecasts forecasts) {
		this.forecasts = forecasts;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, int pos, int id, boolean isMainPage) {
		View v = inflater.inflate(R.layout.view_forecast_day, container, false);
		Context context = v.getContext();
		Calendar day = forecasts.getDay(id);
		((TextView) v.findViewById(R.id.day_title)).setText(MeteoTextUtil.getDayString(context, day) + " "
				+ day.get(Calendar.DAY_OF_MONTH) + ". " + MeteoTextUtil.getMonthString(context, day));
		ViewGroup periods = (ViewGroup) v.findViewById(R.id.periods);
		for (int period = 0; period < PERIOD_COUNT; period++) {
			// Each period view is taken out of the container and put back, wrapped in a section,
			// at the same index. After the loop, child i of periods is section i, which getSection
			// depends on. findViewById still reaches the period views inside the sections.
			PeriodView periodView = (PeriodView) periods.findViewById(PERIOD_VIEW_IDS[period]);
			periods.removeView(periodView);
			SectionView section = new SectionView(context, period);
			section.setContentView(periodView);
			section.setTitle(forecasts.getPeriodForecast(id, period).getPeriodText());
			section.setOnExpandListener(new SectionExpandListener(period));
			periods.addView(section, period);
			periodView.setData(forecasts.getPeriodForecast(id, period), forecasts.isWinter(id), true);
			// Only the main page keeps its period animations running once it is built.
			if (!isMainPage) {
				periodView.stopAnimations();
			}
		}
		return v;
	}

	private PeriodView getPeriodView(View v, int period) {
		return (PeriodView) v.findViewById(PERIOD_VIEW_IDS[period]);
	}

	private SectionView getSection(View v, int period) {
		// This relies on the sections holding indexes 0 to 3, as set in onCreateView.
		return (SectionView) ((ViewGroup) v.findViewById(R.id.periods)).getChildAt(period);
	}

	@Override
	public void openSection(View v, int pos, int id, int sectionId) {
		getSection(v, sectionId).open();
	}

	@Override
	public void closeSection(View v, int pos, int id, int sectionId) {
		getSection(v, sectionId).close();
	}

	@Override
	public void onDestroyView(View v, int pos, int id) {
		stopAnimations(v, pos, id);
	}

	/**
	 * Redraws the periods, e.g. after a unit change; a page that is not attached is drawn afresh
	 * when it is created.
	 */
	@Override
	public void refresh(View v, int pos, int id) {
		if (v == null) {
			return;
		}
		for (int period = 0; period < PERIOD_COUNT; period++) {
			PeriodView periodView = getPeriodView(v, period);
			// The animation state is read before redrawing and stopped again afterwards if it was
			// off, so a refresh does not change whether a period animates.
			boolean animated = periodView.isAnimated();
			periodView.stopAnimations();
			periodView.setData(forecasts.getPeriodForecast(id, period), forecasts.isWinter(id), true);
			if (!animated) {
				periodView.stopAnimations();
			}
		}
	}

	/**
	 * Nothing to do here; animations start only through startAnimations.
	 */
	@Override
	public void showPage(View v, int pos, int id) {
	}

	@Override
	public void hidePage(View v, int pos, int id) {
		stopAnimations(v, pos, id);
	}

	@Override
	public void startAnimations(View v, int pos, int id) {
		// The null check is part of the loop condition, so a page that is not attached does
		// nothing.
		for (int period = 0; v != null && period < PERIOD_COUNT; period++) {
			getPeriodView(v, period).startAnimations();
		}
	}

	@Override
	public void stopAnimations(View v, int pos, int id) {
		for (int period = 0; v != null && period < PERIOD_COUNT; period++) {
			getPeriodView(v, period).stopAnimations();
		}
	}

	@Override
	public void setRefreshDone() {
	}

	/**
	 * The period number serves as the section id, the same index that openSection and closeSection
	 * pass to getSection.
	 */
	private class SectionExpandListener implements SectionView.OnExpandListener {

		private final int period;

		SectionExpandListener(int period) {
			this.period = period;
		}

		@Override
		public void onExpanded() {
			// No listener may be set, in which case the change stays local to this page.
			if (sectionListener != null) {
				sectionListener.onSectionOpened(period);
			}
		}

		@Override
		public void onCollapsed() {
			if (sectionListener != null) {
				sectionListener.onSectionClosed(period);
			}
		}
	}
}
