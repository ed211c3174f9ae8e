/*
 * List-screen base like CustomWindow but with a search title bar. It requests the custom-title
 * feature and sets the local content layout and the search title layout. It then looks up the
 * header, the home and two title buttons and the search field for subclasses.
 */
package com.zendatia.BUZZPlayer;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomSearchWindow extends ListActivity{
    
	protected ImageView icon;
    protected TextView title;
    protected ImageButton bttTitle1;
    protected ImageButton bttTitle2;
    protected ImageButton bttHome;
    protected EditText searchText;
    
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // If any step throws, the error is rethrown so the screen fails at its cause.
        try {
        	super.onCreate(savedInstanceState);
        	// The feature has to be requested before any content view is set, or Android throws.
        	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
            setContentView(R.layout.local);
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title_search);
               
            title = (TextView) findViewById(R.id.txtHeader);
            bttHome = (ImageButton) findViewById(R.id.bttHome);
            searchText =  (EditText) findViewById(R.id.searchtext);           
            bttTitle1 = (ImageButton) findViewById(R.id.bttTitle1);
            bttTitle2 = (ImageButton) findViewById(R.id.bttTitle2);
            
            // Removes the search field's initial focus when the screen opens.
            searchText.clearFocus();            
            
        } catch (Exception e) { throw new RuntimeException(e); }
    }  
	
}
