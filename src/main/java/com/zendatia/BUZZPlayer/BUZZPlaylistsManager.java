/*
 * Shows the saved playlists as a sortable list and lets the user create, rename, delete, open and
 * play them. Every operation works on the shared list
 * PlaylistUtilities.m_SharedInstance.m_Playlists, which PlaylistAdapter wraps directly. Sorting
 * through the adapter therefore reorders that list, and the positions passed to the click handlers
 * index it in the order shown. Changes are saved with saveToPreferences, and viewListUpdate then
 * re-sorts using the sort type and direction read from SettingsAppearanceFragment. The sort dialog
 * writes those preferences as the user toggles its controls and re-sorts when OK is pressed.
 */
package com.zendatia.BUZZPlayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zendatia.BUZZPlayer.settings.SettingsAppearanceFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

/**
 * Activity built on CustomWindow, whose title view and toolbar buttons are set up here after
 * super.onCreate has created them.
 */
public class BUZZPlaylistsManager extends CustomWindow {
	
	public static PlaylistItem _selectedItem = null; //--currently selected PlaylistItem--//
	/**
	 * Set in onCreate and cleared in onDestroy only when it still points at this instance, so
	 * other code can reach the live screen or find null.
	 */
	public static BUZZPlaylistsManager sharedInstance = null;
	
	/**
	 * Wraps the shared playlist list itself, not a copy, so sort calls on it reorder m_Playlists.
	 * It can temporarily stop being the list's adapter after the last playlist is deleted.
	 */
	public PlaylistAdapter m_adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			// super.onCreate must run first because title, bttHome and the toolbar buttons are
			// used right after it; any exception in this setup is swallowed, leaving a partly
			// built screen.
			super.onCreate(savedInstanceState);
		    
			sharedInstance = this;
		 
			title.setText("Playlists");

		    bttHome.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					finish();
				}
		    });	
		    
		    // The second toolbar button is hidden, and the first is reused as the add-playlist
		    // button.
		    bttTitle2.setVisibility(View.INVISIBLE);
		    bttTitle1.setBackgroundResource(R.drawable.toolbar_add_button);
		    bttTitle1.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					onAddNewPlaylist(null);
				}
		    });	

		    // Loads the stored playlists into PlaylistUtilities.m_SharedInstance.
		    new PlaylistUtilities(getApplicationContext());
		    // The adapter is built only after PlaylistUtilities has loaded, because it takes
		    // m_Playlists from the shared instance.
		    m_adapter = new PlaylistAdapter(this, android.R.layout.simple_list_item_1,
					PlaylistUtilities.m_SharedInstance.m_Playlists);
		    setListAdapter(m_adapter);
		   
		    setListView();
		    
		    // Call viewListUpdate() to sort the listView for the first time.
		    viewListUpdate();
		}
		catch (Exception e) {
			;
		}
	}

	@Override
	protected void onResume() {
		try {
			// Re-sorts on every return to the screen, so preference changes made elsewhere (for
			// example a cancelled sort dialog that already wrote preferences) take effect here.
			viewListUpdate(); // Update the list view items.
			// The license check runs only when the main player activity has published its shared
			// instance.
			if(BUZZPlayer.sharedInstance != null)
				BUZZPlayer.sharedInstance.checkSoftwareLicensing(this);
			super.onResume();
		}
		catch (Exception e) {
			;
		}
	}
	 
	
	@Override
	protected void onDestroy() {
		// Cleared only if this is still the registered instance, so a newer instance that already
		// replaced it keeps its reference.
		if (sharedInstance == this)
			sharedInstance = null;
		super.onDestroy();
	}

	//--adds a new playlist--//

	public void onAddNewPlaylist(View view)
	{
        // The dialog is built with empty button listeners, and the positive button's listener is
        // then replaced after show(). This keeps the dialog open when the name is rejected.
        // getButton returns null before show(), so the order of these steps matters.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final EditText input = new EditText(this);
        input.setSingleLine(); 
        alert.setView(input);
        alert.setIcon(R.drawable.ic_menu_add);
        alert.setTitle("New Playlist");
        alert.setMessage("Enter a name for new playlist");

        final AlertDialog alDialog = alert.create();

        alDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) { }
        });
        alDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Create", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) { }
        });

        alDialog.show();

        Button okButton = alDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener() 
        { 
            public void onClick(View v) 
            {
                boolean b_checkPlaylist = false;
                String strNewPlaylist = input.getText().toString();
                // A name that is empty after trimming is rejected, but the untrimmed text is what
                // gets stored and compared, so "Rock " and "Rock" count as different names.
                if(input == null || strNewPlaylist.trim().equals(""))
                {
                    AlertDialog.Builder alertWrong = new AlertDialog.Builder(BUZZPlaylistsManager.this);
                    alertWrong.setIcon(R.drawable.ic_menu_more);
                    alertWrong.setMessage("Please choose a name.");
                    alertWrong.setNegativeButton("OK", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which) { }
                    });
                    alertWrong.show();

                    return;
                }
                // Duplicate check is exact and case-sensitive, so "rock" is allowed beside "Rock".
                for(int i = 0; i < PlaylistUtilities.m_SharedInstance.m_Playlists.size(); i++)
                {
                    if(PlaylistUtilities.m_SharedInstance.m_Playlists.get(i).getName().equals(strNewPlaylist))
                    {
                        b_checkPlaylist = true;
                        break;
                    }
                }
                if(!b_checkPlaylist)
                {
                    alDialog.dismiss();

                    PlaylistUtilities.m_SharedInstance.addNewPlaylist(strNewPlaylist);
                    // onDel swaps in an empty ArrayAdapter when the last playlist is removed, so
                    // the playlist adapter is reattached here before the new entry can be shown.
                    if (getListAdapter() != m_adapter)
                        setListAdapter(m_adapter);

                    // Saved before re-sorting; the new playlist is then placed by viewListUpdate
                    // according to the current sort settings.
                    PlaylistUtilities.m_SharedInstance.saveToPreferences();
                    viewListUpdate();

                    Toast.makeText(BUZZPlaylistsManager.this.getApplication(), "Playlist " + strNewPlaylist + " has been created.",
                                   Toast.LENGTH_SHORT).show();
                }
                else
                {
                    AlertDialog.Builder alertWrong = new AlertDialog.Builder(BUZZPlaylistsManager.this);
                    alertWrong.setIcon(R.drawable.ic_menu_more);
                    alertWrong.setMessage("The name " + strNewPlaylist + " already taken. Please choose a different name");

                    alertWrong.setNegativeButton("OK", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which) { }
                    });
                    alertWrong.show();
                }
			}
        });   
    }
		
	public void setListView(){
//--------------------List View-------------------------------------------------------------//		

		ListView lv = getListView();	// Get a reference to the ListView
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){	// Set up a OnClick Listener for the list view
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
			CellClicked(position);
			}

		});
	
		 // Returning true consumes the long press, so the normal item click does not also open the
		 // playlist.
		 lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){	// Set up a OnLongClick Listener for the long click
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,View view, int position, long id) { 
				CellLongClicked(position);
				return true;
			}

			});
	 }

	//--Cell Click-------------------------------------------------------------------------------//
	private void CellClicked(int position){
	
		// The chosen playlist is published in this static field before the content browser
		// activity starts; no playlist data is placed in the intent.
		_selectedItem = PlaylistUtilities.m_SharedInstance.m_Playlists.get(position);
			
		Intent i = new Intent(this,  PlaylistContentBrowser.class );
		startActivity(i);
	
	}
	
	/**
	 * Shows an action menu for one playlist. The position is captured so the rename and delete
	 * actions address the same entry in m_Playlists.
	 */
	private void CellLongClicked(final int position) {

	   AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
	   alt_bld.setIcon(R.drawable.ic_menu_more);
		
	   final PlaylistItem playlist = PlaylistUtilities.m_SharedInstance.m_Playlists.get(position);
	   final String str = playlist.getName();
		
	   alt_bld.setTitle(str);
		
	    ArrayList<CustomMenuItem> menuItems = new ArrayList<CustomMenuItem>();
	    
	    // The order of these six entries must match the case numbers in the click handler below.
	    // For example, index 3 is Rename and index 5, Dismiss, falls to the default case and does
	    // nothing.
	    CustomMenuItem item = new CustomMenuItem("Play", R.drawable.ic_menu_play, 0);
	    menuItems.add(item);
	    item = new CustomMenuItem("Play with System Engine", R.drawable.ic_menu_play, 0);
	    menuItems.add(item);
	    item = new CustomMenuItem("Play with BUZZ Player Engine", R.drawable.ic_menu_play, 0);
	    menuItems.add(item);
	    item = new CustomMenuItem("Rename", R.drawable.ic_menu_rename, 0);
	    menuItems.add(item);
	    item = new CustomMenuItem("Delete", R.drawable.ic_menu_delete, 0);
	    menuItems.add(item);
	    item = new CustomMenuItem("Dismiss", R.drawable.ic_menu_dismiss, 0);
	    menuItems.add(item);
	    
	    final MenuItemAdapter adapter = new MenuItemAdapter(BUZZPlaylistsManager.this, R.layout.custommenuitem, menuItems);	    
	    
	    alt_bld.setAdapter(adapter, new DialogInterface.OnClickListener() { 
	        public void onClick(DialogInterface dialog, int item) { 
	            switch (item) {
				case 0:
					// For the three play entries, the menu index is passed through unchanged as
					// the player mode (0, 1 or 2).
					playWithEngine(playlist, 0);
					break;
				case 1:
					playWithEngine(playlist, 1);
					break;
				case 2:
					playWithEngine(playlist, 2);
					break;
				case 3:
					onRenamePlaylist(null, position);
					break;
				case 4:
					onDelPlaylist(null, position);
					break;
				default:
					break;
				}
	        } 
	    }); 

	    AlertDialog alert = alt_bld.create();
	    alert.show();
	
	}

	
	/**
	 * Passes every entry's path in playlist order to BUZZMediaPlayer, starting at index 0 with the
	 * given mode; an empty playlist only shows a toast.
	 */
	private void playWithEngine(PlaylistItem playlist, int mode)
	{
		if (playlist.getPlaylistItems().size()>0) {

			Intent i = new Intent(this, BUZZMediaPlayer.class);
			// For a playlist of 3 entries this builds a 3-element array where songs[0] is the path
			// of the first entry.
			String[] songs= new String[playlist.getPlaylistItems().size()];
			int songIndex = 0;

			for(int loop =0; loop< playlist.getPlaylistItems().size(); loop++)
				songs[loop] = playlist.getPlaylistItems().get(loop).getPath();

			i.putExtra("songs", songs);
			i.putExtra("index", songIndex);
			i.putExtra("mode", mode);
			startActivity(i);
		}
		else {
			Toast.makeText(BUZZPlaylistsManager.this.getApplication(), "Cannot play an empty playlist.", Toast.LENGTH_LONG).show();
		}
		
	}
	
	//--deletes a playlist--//
	
  public void onDelPlaylist(View view, final int position) {
	  
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setIcon(R.drawable.ic_menu_more);
		alt_bld.setTitle("Confirmation");
		// The name is read when the dialog is built; the actual removal happens in onDel only if
		// Delete is confirmed.
		alt_bld.setMessage("Are you sure to delete playlist \""
							+ PlaylistUtilities.m_SharedInstance.m_Playlists.get(position).getName() + 
							"\" from Playlists?");
		alt_bld.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				onDel(position);
			}
		});
		alt_bld.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		AlertDialog alert = alt_bld.create();
		alert.show();
	  
}
  
  
  /**
   * Removes the entry and saves immediately, with no bounds check on position beyond what the list
   * itself enforces.
   */
  public void onDel(int position) {
	
  PlaylistUtilities.m_SharedInstance.m_Playlists.remove(position);
 
	PlaylistUtilities.m_SharedInstance.saveToPreferences();
	
	// A fresh PlaylistAdapter over the same list is attached after a removal, keeping the list's
	// current sorted order, since viewListUpdate is not called here.
	if(PlaylistUtilities.m_SharedInstance.m_Playlists.size()!=0) {
		m_adapter = new PlaylistAdapter(this, android.R.layout.simple_list_item_1,
				PlaylistUtilities.m_SharedInstance.m_Playlists);
		setListAdapter(m_adapter);
	}
	else { //--if there is nothing in the data set, set an empty adapter.--//
		// With no playlists left, an empty string adapter is shown, and m_adapter still refers to
		// the old playlist adapter. onAddNewPlaylist relies on this when it reattaches m_adapter.
		ArrayAdapter<String> arrAdapter= new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, 0);
		setListAdapter(arrAdapter);
	}
	
	Toast.makeText(BUZZPlaylistsManager.this.getApplication(),"Playlist Deleted",Toast.LENGTH_SHORT).show();

  }
  
public void onRenamePlaylist(View view, final int position) {
	  
		// Uses the same deferred positive-button pattern as onAddNewPlaylist, so rejected names
		// keep the dialog open with the text still editable.
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
	    alert.setTitle("Rename");
	    alert.setIcon(R.drawable.ic_menu_rename);

	    final EditText input = new EditText(this);
	    final PlaylistItem playlist = PlaylistUtilities.m_SharedInstance.m_Playlists.get(position);
	    final String strPlaylist = playlist.getName();
	    
	    input.setText(strPlaylist);
	    alert.setView(input);
	    alert.setMessage("Rename \"" + strPlaylist + "\" to");

	    final AlertDialog alDialog = alert.create();
	    
		alDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
	    {
	    	public void onClick(DialogInterface dialog, int which) { }
	    });
	    
	    alDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Rename", new DialogInterface.OnClickListener()
	    {
	    	public void onClick(DialogInterface dialog, int which) { }
	    });

	    alDialog.show();

	    Button okButton = alDialog.getButton(AlertDialog.BUTTON_POSITIVE);
	    okButton.setOnClickListener(new View.OnClickListener() 
	    {  
	    	public void onClick(View v) 
	    	{ 
	    		boolean b_checkPlaylist = false;
	    		String strNewPlaylist = input.getText().toString();
			  
	    		if(strNewPlaylist.trim().equals(""))
	    		{
	    			AlertDialog.Builder alertWrong = new AlertDialog.Builder(BUZZPlaylistsManager.this);
	    			alertWrong.setIcon(R.drawable.ic_menu_more);
	    			alertWrong.setMessage("Please choose a name.");
				  
	    			alertWrong.setNegativeButton("OK", new DialogInterface.OnClickListener()
                    {
	    				public void onClick(DialogInterface dialog, int which) { }
	    			});
	    			alertWrong.show();
			    
	    		}
	    		else
	    		{
	    			// Keeping the same exact name just closes the dialog. Because of this, any
	    			// match found by the loop below must be a different playlist.
	    			if(strNewPlaylist.equals(strPlaylist))
	    			{
	    				alDialog.dismiss();
	    			}
	    			else
	    			{
	    				for(int i = 0; i < PlaylistUtilities.m_SharedInstance.m_Playlists.size(); i++)
	    				{
	    					if(PlaylistUtilities.m_SharedInstance.m_Playlists.get(i).getName().equals(strNewPlaylist))
	    					{
	    						b_checkPlaylist = true;
	    						break;
	    					}
	    				}
	    				if(!b_checkPlaylist)
	    				{
	    					alDialog.dismiss();
 
	    					// The object is renamed in place and then removed and reinserted at
	    					// the same index, so its position stays the same until viewListUpdate
	    					// re-sorts it (under name sort it may move).
	    					PlaylistItem playlist = PlaylistUtilities.m_SharedInstance.m_Playlists.get(position);
	    					playlist.setName(strNewPlaylist);
	    					PlaylistUtilities.m_SharedInstance.m_Playlists.remove(position);
	    					PlaylistUtilities.m_SharedInstance.m_Playlists.add(position, playlist);

	    					PlaylistUtilities.m_SharedInstance.saveToPreferences();

	    					viewListUpdate();

	    					Toast.makeText(BUZZPlaylistsManager.this.getApplication(), "Playlist Renamed", Toast.LENGTH_SHORT).show();
	    				}
	    				else
	    				{
	    					AlertDialog.Builder alertWrong = new AlertDialog.Builder(BUZZPlaylistsManager.this);
	    					alertWrong.setIcon(R.drawable.ic_menu_more);
	    					alertWrong.setMessage("The name " + strNewPlaylist + " already taken. Please choose a different name");
				        
	    					alertWrong.setNegativeButton("OK", new DialogInterface.OnClickListener()
                            {
	    						public void onClick(DialogInterface dialog, int which) { }
	    					});
	    					alertWrong.show();
	    				}
	    			}
	    		}   
			}
        });   	  
  }
	 
	/**
	 * Converts the ascending and folder-first preferences to 1 or 0 for sorting, then refreshes
	 * the rows. Any exception, such as m_adapter not yet existing, is ignored and the list keeps
	 * its previous order.
	 */
	public void viewListUpdate() { 
		try { 
	        //--sort the list--//
	        sorting(SettingsAppearanceFragment.getCheckSortTypePreference(), 
						   (SettingsAppearanceFragment.getCheckAscendingPreference() ? 1 : 0), 
						   (SettingsAppearanceFragment.getCheckFolderFirstTopPreference() ? 1 : 0));
   
			m_adapter.notifyDataSetChanged();
		}
		catch (Exception e) {
			;
		}
	} 
	    
	/**
	 * Draws each playlist row from the row2 layout, showing name, entry count, formatted date and
	 * a fixed playlist icon.
	 */
	public class PlaylistAdapter extends ArrayAdapter<PlaylistItem> {

		private ArrayList<PlaylistItem> items;
    
		public PlaylistAdapter(BUZZPlaylistsManager context, int textViewResourceId, ArrayList<PlaylistItem> items) 
		{
			super(context, textViewResourceId, items);
			this.items = items;
		}
	      
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
  
			// A recycled row view is reused as is, and a new one is inflated only when none is
			// offered.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row2, null);
			}
      	
			PlaylistItem o = items.get(position);
			// The count is read from the shared list at the same position, which is the same list
			// this adapter wraps.
			int count = countItemPlaylist(PlaylistUtilities.m_SharedInstance.m_Playlists.get(position));
     
			// A null playlist leaves the row's views untouched, so a recycled row keeps whatever
			// it showed before.
			if (o != null) {
				TextView tt = (TextView) v.findViewById(R.id.toptext);
				TextView bt = (TextView) v.findViewById(R.id.bottomtext);
				TextView et = (TextView) v.findViewById(R.id.endtext);
				ImageView icon = (ImageView) v.findViewById(R.id.icon);
	        
				if (tt != null) {
					tt.setText(o.getName());                            
				}
  
				if(et != null) {
					et.setText(count + " Item(s)");
				}
      	   
				if (bt != null) {
					// hh is the 12-hour hour and "a" adds the marker. A date at 2:05 pm on
					// March 7, 2024 shows as "03/07/24 02:05 PM".
					SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy hh:mm a");
					String strDate = formatter.format(o.getDate());
					bt.setText(strDate);
				}
    
				if (icon != null) {
					icon.setImageResource(R.drawable.filetype_playlist);
				}
			}
			return v;
		}
	    
		
	}

	/**
	 * Number of entries in the playlist, shown as the "Item(s)" count in each row.
	 */
	public int countItemPlaylist(PlaylistItem item){
		return(item.getPlaylistItems().size());
	}
	
    /**
     * Sorts the adapter's backing list in place. Type 0 sorts by name, 1 by date and 3 by entry
     * count; any other value, 2 included, leaves the current order. ascending == 1 selects the
     * rising order, and any other value reverses it by swapping the comparison operands.
     */
    public void sorting(int iChoose, final int ascending, final int foldersFirst) {
    	switch(iChoose) {
        case 0: //--sort by name--//
        	m_adapter.sort(new Comparator<PlaylistItem>()
			{
        		@Override
        		public int compare (PlaylistItem object1, PlaylistItem object2) {
        			// Names are lowercased before comparing, so "beta" and "Alpha" ascend as
        			// Alpha, beta, whatever their case.
        			String strObject1 = object1.getName().toLowerCase();
        			String strObject2 = object2.getName().toLowerCase();

        			int returnValue;
        			if(ascending == 1)
        				returnValue = strObject1.compareTo(strObject2);
        			else
        				returnValue = strObject2.compareTo(strObject1);
        			return returnValue;
        		}
			});
        	break;

        case 1: //--sort by date--//
        	m_adapter.sort(new Comparator<PlaylistItem>()
			{
        		@Override
        		public int compare (PlaylistItem object1, PlaylistItem object2) {
        			Date dtObject1 = object1.getDate();
        			Date dtObject2 = object2.getDate();

        			int returnValue;
        			if(ascending == 1)
        				returnValue = dtObject1.compareTo(dtObject2);
        			else
        				returnValue = dtObject2.compareTo(dtObject1);

        			return returnValue;
        		}
			});
        	break;
        case 3: // sort by size
        	
        	m_adapter.sort(new Comparator<PlaylistItem>()
			{
				@Override
				public int compare(PlaylistItem object1, PlaylistItem object2) {
					
					// Counts are compared as floats, and equal counts return 0. With sizes 5 and
					// 2, the ascending case returns 1, putting 2 first, while the descending case
					// returns -1, putting 5 first.
					float fObject1 = object1.getPlaylistItems().size();
					float fObject2 = object2.getPlaylistItems().size();
					int returnValue = 0;

					if (ascending == 1)
					{
						if (fObject1 != fObject2)
							returnValue = fObject1 > fObject2 ? 1 : -1;
					}
					else
					{
						if (fObject2 != fObject1)
							returnValue = fObject1 > fObject2 ? -1 : 1;
					}

					return returnValue;
				}
			});
        	break;
    	}
	}
    

	/**
	 * Inflates the sort menu resource that offers settings, help and sort entries.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
	//----menu creation-----//
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu5_sortting, menu);
			return true;
	}


 @Override

	public boolean onOptionsItemSelected(MenuItem item) {
		//--handle menu selections--//
		switch (item.getItemId()) {
	
			case R.id.settings:
			{	
				Intent i = new Intent(this, BUZZSettingsActivity.class);
				startActivity(i);
			}
			break;
	
			case R.id.help:
			{
				Intent i = new Intent(this, BUZZHelpActivity.class);
				startActivity(i);
			}
			break;
	
			case R.id.sortSetting:
				ShowSortingAlert();
			break;
		}

		// Reports every selection as handled, including item IDs not matched above.
		return true;

	}  
	
	
	
	// code related to File Sort
	public CheckBox m_cbAscending;
	/**
	 * These checkbox and radio fields are assigned only when ShowSortingAlert builds its dialog.
	 * The Clicked handlers below dereference them, so they depend on that dialog having been
	 * shown.
	 */
	public CheckBox m_cbSortFolders;

	public RadioButton m_rbName;
	public RadioButton m_rbDate;
	public RadioButton m_rbKind;
	public RadioButton m_rbSize;
	
	/**
	 * Each checkbox and radio listener writes its preference as soon as it is toggled. OK only
	 * re-sorts, so pressing Cancel or dismissing the dialog does not undo changes already written.
	 */
	void ShowSortingAlert()
	{
 	
	 final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	 builder.setTitle("Sort Settings");
	 builder.setIcon(R.drawable.ic_menu_sort);

	 LayoutInflater inflater = getLayoutInflater();

	 View bodyView = inflater.inflate( R.layout.dialogsortoption, (ViewGroup)findViewById(R.id.toastView));
	 
	 // Add checkbox menu.
	 m_cbAscending = (CheckBox)bodyView.findViewById(R.id.checkAscending);
	 
	 // Initial states are set before the listeners are attached, so loading the stored values does
	 // not write the preferences back.
	 int sortAscending = (SettingsAppearanceFragment.getCheckAscendingPreference() ? 1 : 0);
	 m_cbAscending.setChecked(sortAscending != 0);
	 
	 m_cbAscending.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
     {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		{
			if (isChecked)
				SettingsAppearanceFragment.setCheckAscendingPreference(true);
			else
				SettingsAppearanceFragment.setCheckAscendingPreference(false);
		}
     });


	 
	 m_cbSortFolders = (CheckBox)bodyView.findViewById(R.id.checkSortFolders);
	 
	 int sortFolders = (SettingsAppearanceFragment.getCheckFolderFirstTopPreference() ? 1 : 0);
	 m_cbSortFolders.setChecked (sortFolders != 0);
	 
	 m_cbSortFolders.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
     {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		{
			if (isChecked)
				SettingsAppearanceFragment.setCheckFolderFirstTopPreference(true);
			else
				SettingsAppearanceFragment.setCheckFolderFirstTopPreference(false);
		}
     });
	 
	 m_rbName = (RadioButton) bodyView.findViewById(R.id.rbName);
	 m_rbDate = (RadioButton) bodyView.findViewById(R.id.rbDate);
	 m_rbKind = (RadioButton) bodyView.findViewById(R.id.rbKind);
	 m_rbSize = (RadioButton) bodyView.findViewById(R.id.rbSize);
	 
	 int sortType = SettingsAppearanceFragment.getCheckSortTypePreference();
	 // The stored type picks which radio starts checked: 0 name, 1 date, 2 kind, 3 size.
	 if (sortType == 0)
		 m_rbName.setChecked(true);
	 else if (sortType == 1)
		 m_rbDate.setChecked(true);
	 else if (sortType == 2)
		 m_rbKind.setChecked(true);
	 else if (sortType == 3)
		 m_rbSize.setChecked(true);
	 
	 
	// Each radio listener unchecks the other three itself and stores its own index, keeping
	// exactly one choice checked and recorded.
	m_rbName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		{
			if (isChecked)
			{
				m_rbDate.setChecked(false);
				m_rbKind.setChecked(false);
				m_rbSize.setChecked(false);
				SettingsAppearanceFragment.setCheckSortTypePreference(0);
			}
		}
	});
	m_rbDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		{
			if (isChecked)
			{
				m_rbName.setChecked(false);
				m_rbKind.setChecked(false);
				m_rbSize.setChecked(false);
				SettingsAppearanceFragment.setCheckSortTypePreference(1);
			}

		}
	});

	m_rbKind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			if (isChecked)
			{
				m_rbName.setChecked(false);
				m_rbDate.setChecked(false);
				m_rbSize.setChecked(false);
				SettingsAppearanceFragment.setCheckSortTypePreference(2);
			}

		}
	});

	m_rbSize.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			if (isChecked)
			{
				m_rbDate.setChecked(false);
				m_rbKind.setChecked(false);
				m_rbName.setChecked(false);
				SettingsAppearanceFragment.setCheckSortTypePreference(3);
			}

		}
	});

	 
	 builder.setView (bodyView);
	 builder.setIcon(android.R.drawable.ic_menu_more);
	 builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
	 {
	  public void onClick(DialogInterface dialog, int which) 
	  {
		   // Applies whatever the listeners have already stored by re-sorting the list.
		   viewListUpdate();
	  }
	 });
	 builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
	 {
	  public void onClick(DialogInterface dialog, int which) 
	  {
	  }
	 });
	 builder.setOnCancelListener(new DialogInterface.OnCancelListener() 
	 {
	  public void onCancel(DialogInterface dialog) 
	  {
	  }
	 });

	 builder.show();
	}

	/**
	 * Selecting a sort type here stores it and re-sorts at once, unlike the dialog radios, which
	 * wait for OK. Checking m_rbName also triggers its listener, which repeats the same unchecking
	 * and store.
	 */
	public void SortByNameClicked(View view)
	{
		m_rbName.setChecked(true);
		m_rbDate.setChecked(false);
		m_rbKind.setChecked(false);
		m_rbSize.setChecked(false);
		SettingsAppearanceFragment.setCheckSortTypePreference(0);
		viewListUpdate();
	}

	public void SortByDateClicked(View view)
	{
		m_rbName.setChecked(false);
		m_rbDate.setChecked(true);
		m_rbKind.setChecked(false);
		m_rbSize.setChecked(false);
		SettingsAppearanceFragment.setCheckSortTypePreference(1);
		viewListUpdate();
	}

	public void SortByKindClicked(View view)
	{
		m_rbName.setChecked(false);
		m_rbDate.setChecked(false);
		m_rbKind.setChecked(true);
		m_rbSize.setChecked(false);
		SettingsAppearanceFragment.setCheckSortTypePreference(2);
		viewListUpdate();
	}

	public void SortBySizeClicked(View view)
	{
		m_rbName.setChecked(false);
		m_rbDate.setChecked(false);
		m_rbKind.setChecked(false);
		m_rbSize.setChecked(true);
		SettingsAppearanceFragment.setCheckSortTypePreference(3);
		viewListUpdate();
	}

	/**
	 * Toggles the stored direction. If ascending is stored as true, sortAscending is 1, the box is
	 * unchecked and false is stored, so the next sort descends.
	 */
	public  void AscendingClicked(View view)
	{
		int sortAscending = (SettingsAppearanceFragment.getCheckAscendingPreference() ? 1 : 0);
		m_cbAscending.setChecked(sortAscending == 0);
		SettingsAppearanceFragment.setCheckAscendingPreference(sortAscending == 0);
		viewListUpdate();
	}

	/**
	 * Toggles the folder-first preference the same way and re-sorts, though the sort order shown
	 * depends only on type and direction.
	 */
	public void FoldersFirstClicked(View view)
	{
		int sortFolders = (SettingsAppearanceFragment.getCheckFolderFirstTopPreference() ? 1 : 0);
		m_cbSortFolders.setChecked (sortFolders==0);
		SettingsAppearanceFragment.setCheckFolderFirstTopPreference(sortFolders== 0);
		viewListUpdate();
	}



}
