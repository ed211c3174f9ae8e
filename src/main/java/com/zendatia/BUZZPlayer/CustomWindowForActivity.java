/*
 * Sets up the custom title bar for screens built on a plain Activity, such as BUZZHttpServer. It
 * requests the feature, sets the local layout and the title layout, and exposes the header text
 * plus the home and two title buttons as protected fields.
 */
package com.zendatia.BUZZPlayer;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomWindowForActivity extends Activity{
    
	protected ImageView icon;
    protected TextView title;
    protected ImageButton bttTitle1;
    protected ImageButton bttTitle2;
    protected ImageButton bttHome;
  
    
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        try {
        	super.onCreate(savedInstanceState);
        	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
            setContentView(R.layout.local);
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
               
            title = (TextView) findViewById(R.id.txtHeader);
            bttHome = (ImageButton) findViewById(R.id.bttHome);
           
            bttTitle1 = (ImageButton) findViewById(R.id.bttTitle1);
            bttTitle2 = (ImageButton) findViewById(R.id.bttTitle2);
            
        } catch (Exception e) {
            // Wraps any failure in one unchecked type and keeps the original as its cause.
            throw new RuntimeException(e);
        }
    }    	
}
