package com.zendatia.BUZZPlayer;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

/**
 * Home screen base with its own title layout. Only icon is looked up; a setup failure is
 * rethrown.
 */
public class CustomWindow_home  extends Activity{
    
	protected ImageView icon;
    
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        try {
        	super.onCreate(savedInstanceState);
        	// Must precede setContentView, or Android throws.
        	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
            setContentView(R.layout.main);
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title_home);
               
            icon = (ImageView) findViewById(R.id.icon);          
            
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }    
	
}
