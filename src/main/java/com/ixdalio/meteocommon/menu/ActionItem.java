/*
 * Menu entry that runs a caller-supplied Runnable when clicked, and draws itself either from a
 * default icon row layout or from a given layout that holds a text view. The branch getView takes
 * depends only on whether a layout resource was set: the string and custom-layout constructors set
 * one, and the icon constructor leaves it null. Text comes from the string resource when one is
 * set, otherwise from the plain string. The extra icon can be changed after display through
 * setExtraIconBackgroundResource, which reuses the view kept from the last getView call.
 */
package com.ixdalio.meteocommon.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdalio.android.DoubleSideMenuActivity;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.R;

public class ActionItem extends MenuListItem {

    private Runnable action;
    
    /**
     * Null means no main icon; getView then makes the icon view INVISIBLE, so it keeps its space.
     */
    private Integer iconDrawable;
    private Integer extraDrawable;
    /**
     * Set to the extra icon view by the latest getView in the icon layout branch; it stays null
     * before that and for items with a layout resource.
     */
    private ImageView extraIconView;
    private Integer textResource;
    private String text;

    /**
     * Stays null only when the icon constructor is used, and that null selects the icon layout in
     * getView.
     */
    private Integer layoutResId = null;
    
    /**
     * Only applied in the icon layout branch; the other constructors leave it at 0.
     */
    private int backgroundColor;
    
    
    /**
     * Build an item with a string.
     * @param text
     * @param action
     */
    public ActionItem(DoubleSideMenuActivity activity, String text, Runnable action) {
        super(activity);
        layoutResId = R.layout.menuitem_app;
        this.text = text;
        this.action = action;
    }
    
    /**
     * Build an item with a custom layout.
     * @param layoutResId
     * @param action
     */
    public ActionItem(DoubleSideMenuActivity activity, Integer layoutResId, Runnable action) {
        // Neither text nor a text resource is set here, so the text view gets null text; the
        // layout must contain a view with id text, because getView writes to it without a null
        // check.
        super(activity);
        this.layoutResId = layoutResId;
        this.action = action;
    }
    
    /**
     * Build an item with an icon and a string resource.
     * @param iconDrawable
     * @param textResource
     * @param action
     */
    public ActionItem(DoubleSideMenuActivity activity, Integer iconDrawable, Integer textResource, Integer extraDrawable, Runnable action, int backgroundColor) {
        super(activity);
        this.iconDrawable = iconDrawable;
        this.extraDrawable = extraDrawable;
        this.textResource = textResource;
        this.action = action;
        this.backgroundColor = backgroundColor;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        View v;
        
        if (layoutResId == null) {
            
            v = getLayoutInflater().inflate(R.layout.menuitem_with_icon, parent, false);
            
            v.setBackgroundColor(backgroundColor);
            
            ImageView iconView = (ImageView) v.findViewById(R.id.main_icon);
            if (iconDrawable == null)
                iconView.setVisibility(View.INVISIBLE);
            else {
                iconView.setBackgroundResource(iconDrawable);
                iconView.setVisibility(View.VISIBLE);
            }
            TextView textView = (TextView) v.findViewById(R.id.text);
            if (textResource == null)
                textView.setText(text);
            else if (textResource != null)
                textView.setText(textResource);
            
            extraIconView = (ImageView) v.findViewById(R.id.extra_icon);
            // GONE removes the extra icon's slot entirely, unlike the main icon, which only
            // becomes INVISIBLE.
            if (extraDrawable == null)
                extraIconView.setVisibility(View.GONE);
            else
                setExtraIconBackgroundResource(extraDrawable);
            
        } else {
            v = getLayoutInflater().inflate(layoutResId, parent, false);
            
            TextView textView = (TextView) v.findViewById(R.id.text);
            if (textResource == null)
                textView.setText(text);
            else if (textResource != null)
                textView.setText(textResource);
        }
        
        return v;
    }

    /**
     * Stores the drawable so later getView calls show it, and also updates the icon already on
     * screen when a view has been kept.
     */
    public void setExtraIconBackgroundResource(int drawable) {
        this.extraDrawable = drawable;
        if (extraIconView != null) {
            extraIconView.setBackgroundResource(drawable);
            extraIconView.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (action != null)
            action.run();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
            long id) {
        return false;
    }

    @Override
    protected int getViewType(int position) {
        // Every ActionItem reports view type 2, whatever layout it inflates.
        return 2;
    }
    
    public String toString() {
        // A set string resource takes priority and is resolved through the activity.
        if (textResource == null) {
            return "ActionItem=[" + text + "]";
        } else {
            return "ActionItem=[" + activity.getString(textResource) + "]";
        }
    }
}
