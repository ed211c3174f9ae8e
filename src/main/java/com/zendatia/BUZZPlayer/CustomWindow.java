/*
 * Same setup as CustomWindowForActivity and CustomSearchWindow, but on a ListActivity: a feature
 * request, the local layout, then the plain title layout, and lookups of the header text and three
 * buttons.
 */
package com.zendatia.BUZZPlayer;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * List screen base with a custom title bar. Subclasses use the protected views after
 * super.onCreate, which throws if setup fails.
 */
public class CustomWindow extends ListActivity{
    
	protected ImageView icon;
    protected TextView title;
    protected ImageButton bttTitle1;
    protected ImageButton bttTitle2;
    protected ImageButton bttHome;
    
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        try {
        	super.onCreate(savedInstanceState);
        	// Requesting the custom title after setContentView would throw, so this order is
        	// fixed.
        	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
            setContentView(R.layout.local);
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
               
            // The lookups come after both layouts are set, so views from the content or the title
            // bar can be found.
            title = (TextView) findViewById(R.id.txtHeader);
            bttHome = (ImageButton) findViewById(R.id.bttHome);           
            bttTitle1 = (ImageButton) findViewById(R.id.bttTitle1);
            bttTitle2 = (ImageButton) findViewById(R.id.bttTitle2);
            
        } catch (Exception e) { throw new RuntimeException(e); }   	
    }    
	
}
