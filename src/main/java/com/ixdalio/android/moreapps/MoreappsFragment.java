/*
 * Builds one page of the promoted-apps pager. newInstance copies the fields of a single entry and
 * the store into the fragment arguments. A fragment recreated by the framework can then redraw
 * from those arguments alone. onCreateView turns the image names into file paths, hides the header
 * or icon when its path is null, fills in the texts, and wires the button. A click opens the
 * entry's url either in a browser or as an app page for the stored store.
 */
package com.ixdalio.android.moreapps;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixdalio.android.R;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.AppUtil;

public class MoreappsFragment extends Fragment {
	
    /**
     * Factory method for this fragment class. Constructs a new fragment for the given page number.
     */
    public static Fragment newInstance(Context context, Moreapps moreapps, int pos, boolean cycle) {
        // Only the entry at pos is copied, as plain values, so later changes to the Moreapps
        // object do not reach an existing page.
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        args.putInt("store", moreapps.getStore());
        args.putString("visual", moreapps.get(pos).getVisual());
        args.putString("logo", moreapps.get(pos).getLogo());
        args.putString("title", moreapps.get(pos).getTitle());
        args.putString("text", moreapps.get(pos).getText());
        args.putString("url", moreapps.get(pos).getUrl());
        args.putString("button_title", moreapps.get(pos).getButtonTitle());
        return Fragment.instantiate(context, MoreappsFragment.class.getName(), args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a final local so the click listener can log analytics after the view is built.
        final Context context = inflater.getContext();
    	String pathVisual = MoreappsManager.getPathForImage(getArguments().getString("visual"));
        String pathIcon = MoreappsManager.getPathForImage(getArguments().getString("logo"));
        
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.moreapps_page, container, false);
        
        // Without a visual the header is hidden. The icon then gets a dedicated top margin so it
        // does not sit below an empty gap.
        if (pathVisual == null) {
        	rootView.findViewById(R.id.header).setVisibility(View.GONE);
        	// Adjust icon margin, depending if there is or not a header visual image
        	View view = rootView.findViewById(R.id.icon);
        	// The cast relies on the icon's parent in moreapps_page being a LinearLayout. Only the
        	// top margin is replaced and the other three are kept.
        	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        	Resources res = getResources();
			int marginTop = res.getDimensionPixelOffset(R.dimen.moreapps_icon_margintop_novisual);
        	params.setMargins(params.leftMargin, marginTop, params.rightMargin, params.bottomMargin);
        	view.setLayoutParams(params);
        } else {
	        // Images are decoded from local files on the calling thread each time the view is
	        // created.
	        Bitmap bitmapVisual = BitmapFactory.decodeFile(pathVisual);
			ImageView imageVisual = (ImageView) rootView.findViewById(R.id.header);
	        imageVisual.setImageBitmap(bitmapVisual);
        }
        
        // A null logo path hides the icon, independently of whether the header was shown.
        if (pathIcon == null) {
        	rootView.findViewById(R.id.icon).setVisibility(View.GONE);
        } else {
        	Bitmap bitmapIcon = BitmapFactory.decodeFile(pathIcon);
        	ImageView imageIcon = (ImageView) rootView.findViewById(R.id.icon);
        	imageIcon.setImageBitmap(bitmapIcon);
        }
        
        TextView textViewTitle = (TextView) rootView.findViewById(R.id.title);
        textViewTitle.setText(getArguments().getString("title"));
        
        TextView textViewText = (TextView) rootView.findViewById(R.id.text);
        textViewText.setText(getArguments().getString("text"));
        
        // Handled as a TextView, which is all that setText and a click listener need.
        TextView button = (TextView) rootView.findViewById(R.id.button);
        button.setText(getArguments().getString("button_title"));

        button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The url is read from the arguments at click time. A value starting with http,
				// which also matches https, opens a web page. Anything else is passed to
				// AppUtil.getAppIntent as a package name together with the stored store. The two
				// paths log different Analytics events, each carrying the url.
				String url = getArguments().getString("url");
				if (url.startsWith("http")) {
					// Open the website through a browser
					Intent intent = AppUtil.getUrlIntent(url);
					startActivity(intent);
					Analytics.getInstance(context).onEvent("moreapps-show-url", url);
				} else {
					// Interpret url as the store package name and redirect to market 
					Intent intent = AppUtil.getAppIntent(getArguments().getInt("store"), url);
					startActivity(intent);
					Analytics.getInstance(context).onEvent("moreapps-show-app", url);
				}
			}

		});
        
        return rootView;
    }
}
