/*
 * Keeps the right menu's rows in a fixed order: the search field, then the cities from the latest
 * search, then one row per saved city, read again from AddressDao each time. refreshFavorites
 * rebuilds that order from the kept results. Found cities therefore survive a favorites refresh
 * until resetSearch or the next answer replaces them. Picking a found city calls the activity's
 * onAddressChanged. Deleting a favorite removes it from storage and then from the list.
 */
package com.ixdalio.meteocommon.menu;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdalio.android.menu.MenuListAdapter;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.CountryApplication;
import com.ixdalio.meteocommon.MainActivity;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.model.MeteoAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * The right menu: the search field, the cities found, then the saved cities.
 */
public class SearchMenuAdapter extends MenuListAdapter implements SearchInterface {

	private final MainActivity activity;
	private final SearchItem searchItem;
	/**
	 * Rows for the last search, kept apart from items so that refreshFavorites can put them back
	 * between the field and the favorites.
	 */
	private final List<MenuListItem> results = new ArrayList<MenuListItem>();

	public SearchMenuAdapter(MainActivity activity) {
		super(activity.getSlideHolder());
		this.activity = activity;
		searchItem = new SearchItem(activity);
		refreshFavorites();
	}

	public Search getSearch() {
		// The country always comes from Config and is never chosen in the menu.
		return new Search(searchItem.searchText.getText().toString(), Config.COUNTRY_ISO2);
	}

	/**
	 * Empties the field and removes the cities found.
	 */
	public void resetSearch() {
		searchItem.searchText.setText("");
		results.clear();
		refreshFavorites();
	}

	/**
	 * Lists the saved cities again, after the search field and the cities found.
	 */
	public void refreshFavorites() {
		items.clear();
		items.add(searchItem);
		items.addAll(results);
		for (MeteoAddress address : new AddressDao(activity).getAddresses()) {
			items.add(new FavoriteItem(activity, address, this));
		}
		notifyDataSetChanged();
	}

	@Override
	public void deleteFavorite(FavoriteItem item) {
		new AddressDao(activity).deleteAddress(item.getAddress());
		remove(item);
	}

	@Override
	public void onAddressesFound(List<MeteoAddress> addresses, boolean error) {
		// The finished search is cleared as the application's current task, and the progress
		// dialog is hidden before the rows change.
		CountryApplication.getInstance().setCurrentTask(null);
		activity.setShowProgressDialog(false);
		results.clear();
		// An error, a null list and an empty list all end with the no-result toast and no result
		// rows, because results was already cleared.
		if (error || addresses == null || addresses.isEmpty()) {
			activity.showToast(activity.getString(R.string.search_no_result));
		} else {
			for (final MeteoAddress address : addresses) {
				results.add(new ActionItem(activity, address.getAddressForList(activity, Config.COUNTRY_ISO2), new Runnable() {

					@Override
					public void run() {
						activity.onAddressChanged(address);
					}
				}));
			}
		}
		refreshFavorites();
	}

	/**
	 * The search field row. Its view is kept, so the typed text stays while the list is redrawn.
	 */
	private static class SearchItem extends MenuListItem {

		/**
		 * This inflated view is returned by every getView call, ignoring convertView, so the same
		 * EditText and its typed text are reused.
		 */
		private final View view;
		private final EditText searchText;

		SearchItem(final MainActivity activity) {
			super(activity);
			view = activity.getLayoutInflater().inflate(R.layout.menuitem_search, null, false);
			searchText = (EditText) view.findViewById(R.id.search_text);
			// The field starts with the last search that AddressDao stored, or empty when there is
			// none.
			String lastSearch = new AddressDao(activity).getLastSearch();
			searchText.setText(lastSearch == null ? "" : lastSearch);
			searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Only the keyboard's search action starts a search and is consumed; other
					// actions return false so default handling still runs.
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						activity.onClickOnSearchButton(v);
						return true;
					}
					return false;
				}
			});
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			return false;
		}

		@Override
		protected int getViewType(int position) {
			return 8;
		}
	}
}
