/*
 * Menu entry for one language that shows its flag and name; a click makes that language current.
 * The click compares the item's locale with the one stored by OptionDao and does nothing when they
 * match. Otherwise it saves the new locale, closes the language and option sub-menus and then the
 * menu, tells the activity of the change, and records an analytics event.
 */
package com.ixdalio.meteocommon.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdalio.android.DoubleSideMenuActivity;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.Language;

public class LanguageItem extends MenuListItem {

    private int flagResourceId;
    private int textResourceId;
    private String locale;

    public LanguageItem(BaseActivity activity, Language language) {
        super(activity);
        this.flagResourceId = language.getFlagResourceId();
        this.locale = language.getLocale();
        this.textResourceId = language.getNameResourceId();
    }

    /**
     * Build an item from an explicit locale, text and flag resource.
     * 
     * @param activity
     * @param locale
     * @param textResourceId
     * @param flagResourceId
     */
    public LanguageItem(DoubleSideMenuActivity activity, String locale, int textResourceId, int flagResourceId) {
        super(activity);
        this.flagResourceId = flagResourceId;
        this.locale = locale;
        this.textResourceId = textResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = getLayoutInflater().inflate(R.layout.menuitem_language, parent, false);

        ImageView icon = (ImageView) v.findViewById(R.id.main_icon);
        icon.setBackgroundResource(flagResourceId);
        
        TextView text = (TextView) v.findViewById(R.id.text);
        text.setText(textResourceId);

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Counts as a change unless a stored locale exists and equals this one, so a missing
        // stored value always counts as a change.
        boolean changed = true;

        OptionDao optionDao = new OptionDao(getActivity());
        String locale = optionDao.getLocale();
        if (locale != null && locale.equals(this.locale)) {
            changed = false;
        }

        if (changed) {
            // set locale
            optionDao.saveLocale(this.locale);
            
            BaseActivity activity = (BaseActivity) getActivity();
            
            // close the menus
            OptionsInterface adapter = (OptionsInterface) activity.getLeftMenuAdapter();
            adapter.closeLanguages(false);
            adapter.closeOptions(false);
            activity.close();
            
            // fire language change.
            activity.onLocaleChanged(this.locale);
            
            // Only the first two characters are sent; for example "fr_FR" gives "fr". A locale
            // shorter than two characters would throw here.
            Analytics.getInstance(activity).onEvent("language", this.locale.substring(0, 2));
        }
    }

    @Override
    protected int getViewType(int position) {
        // Every language row reports view type 4.
        return 4;
    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns false, so long clicks are not consumed.
        return false;
    }
}
