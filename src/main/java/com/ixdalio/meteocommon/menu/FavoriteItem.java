/*
 * Menu entry for a saved address: a click shows that address through the activity, and a long
 * click opens a two-choice dialog to view or delete it. Deletion is handed to the SearchInterface,
 * which receives this item so it can remove it. The flag set by setEditionMode only takes effect
 * on the next getView, where it shows the delete icon and wires it to the same delete path;
 * otherwise the icon is hidden.
 */
package com.ixdalio.meteocommon.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.model.MeteoAddress;

public class FavoriteItem extends MenuListItem {

    private MeteoAddress address;
    private SearchInterface searchInterface;

    /**
     * False by default, so the delete icon stays hidden until edition mode is switched on and the
     * row is redrawn.
     */
    private boolean editionMode = false;
    
    public FavoriteItem(BaseActivity activity, MeteoAddress address, SearchInterface searchInterface) {
        super(activity);
        this.address = address;
        this.searchInterface = searchInterface;
    }

    public void setEditionMode(boolean editionMode) {
        this.editionMode = editionMode;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        View v = getLayoutInflater().inflate(R.layout.menuitem_favorite, parent, false);
        
        // The label is formatted for the country code from Config.
        String addressString = address.getAddressForList(getActivity(), Config.COUNTRY_ISO2);
        
        TextView text = (TextView) v.findViewById(R.id.text);
        text.setText(addressString);
        
        View icons = v.findViewById(R.id.icon);
        if (editionMode) {
            icons.setVisibility(View.VISIBLE);
            icons.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delete();
                }
            });
        } else {
            icons.setVisibility(View.GONE);
        }
        
        return v;
    }

    private void view() {
        ((BaseActivity) activity).onAddressChanged(address);
    }
    
    private void delete() {
        searchInterface.deleteFavorite(this);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        view();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(address.getCity());
        // The order of these entries matters: the click handler maps index 0 to view and index 1
        // to delete.
        String[] items = { activity.getString(R.string.view), activity.getString(R.string.delete) };
        alert.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) { // view
                    view();
                } else if (which == 1) { // delete
                    delete();
                }   
            }
        });
        alert.create().show();
        
        // Returning true consumes the long click, so it is not also handled as a normal click.
        return true;
    }

    public MeteoAddress getAddress() {
        return address;
    }
    
    @Override
    protected int getViewType(int position) {
        // Every favorite row reports view type 6.
        return 6;
    }
    
    public String toString() {
        return getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode()) 
                + "[" + address + "/" + editionMode + "]";
    }
}
