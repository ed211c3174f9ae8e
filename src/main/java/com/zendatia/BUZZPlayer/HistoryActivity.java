/*
 * Lists the player's playback history, grouped by date, and lets the user replay entries, add them
 * to playlists, remove them or clear the whole history. The history is read from the default
 * preferences. updateHistoryItems parses the stored "History" string into HistoryItem objects,
 * sorts them newest first, splits them into m_groups and binds a new MyExpandableListAdapter,
 * which reads m_groups directly. Removing an entry or clearing the history rewrites the "History"
 * preference and then calls updateHistoryItems again, so the preference string is the source and
 * m_groups is derived from it. Taps and context-menu choices map group and child positions back
 * into m_groups to start BUZZMediaPlayer or to edit playlists through
 * PlaylistUtilities.m_SharedInstance.
 */
package com.zendatia.BUZZPlayer;

import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cljWg2Pv.COM0;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Shows the playback history kept in the default preferences under "History", newest first, in
 * date groups. Stored form is one record per entry, records split by a blank line, each being the
 * HistoryItem description the player writes when it plays a file.
 */
public class HistoryActivity extends ExpandableListActivity {
	/**
	 * Date groups in display order. updateHistoryItems rebuilds them, and every handler indexes
	 * them by list position, so they must match what the adapter shows.
	 */
	ArrayList<HistoryGroupItem> m_groups = new ArrayList<HistoryGroupItem>();
	ExpandableListAdapter mAdapter;
	/**
	 * Assigned in onCreate before updateHistoryItems runs, because the adapter inflates every
	 * history row with it.
	 */
	private LayoutInflater mInflater = null;
	
	//Title Bar
	protected TextView title;
	protected ImageButton bttHome;
	protected ImageButton bttTitle1;
	protected ImageButton bttTitle2;
	
	private static final int MENU_CLEAR_HISTORY      = Menu.FIRST;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 try {
			 // The custom title must be requested before setContentView, and setFeatureInt can
			 // only apply the title layout after the content is set. The catch swallows any
			 // failure, which can leave the screen only partly set up.
			 requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			 setContentView(R.layout.history);
			 getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
			 super.onCreate(savedInstanceState);
				
			 title = (TextView) findViewById(R.id.txtHeader);	
			 bttHome = (ImageButton) findViewById(R.id.bttHome);
			 bttTitle1 = (ImageButton) findViewById(R.id.bttTitle1);
			 bttTitle2 = (ImageButton) findViewById(R.id.bttTitle2);
				
			 title.setText("History");
				
			 bttHome.setOnClickListener(new View.OnClickListener() {
				  @Override
				  public void onClick(View v) {
					  finish();
				 }
			 });
				
			 // Only the home button is used on this screen. INVISIBLE hides the other two title
			 // buttons but keeps the space they take in the layout.
			 bttTitle1.setVisibility(View.INVISIBLE);
			 bttTitle2.setVisibility(View.INVISIBLE);
			 mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 updateHistoryItems();
		 } catch (Exception e) {}
	 }
	 
	 @Override
	 protected void onResume() 
	 {
		 try {
			 super.onResume();
			 // The license check runs on every resume, but only while the main player instance
			 // exists.
			 if (BUZZPlayer.sharedInstance != null) {
				 //check Software Licensing
				 BUZZPlayer.sharedInstance.checkSoftwareLicensing(HistoryActivity.this); 
			 }
		 } catch (Exception e) {}
	 }

	    @Override
	    public void onContentChanged() {
	    	super.onContentChanged();
	    }
	    
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
				int childPosition, long id) {
			// A plain tap plays with mode 0, the same as Play in the context menu.
			onPlay(groupPosition, childPosition);
			return super.onChildClick(parent, v, groupPosition, childPosition, id);
		}
	 
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    	
	        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View mila = inflater.inflate(R.layout.custommenuitem,null);
	    	super.onCreateContextMenu(menu, mila, menuInfo);
		    ExpandableListView.ExpandableListContextMenuInfo info =
		            (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;

		        int type =
		            ExpandableListView.getPackedPositionType(info.packedPosition);
		        int group =
		            ExpandableListView.getPackedPositionGroup(info.packedPosition);
		        int child =
		            ExpandableListView.getPackedPositionChild(info.packedPosition);
		        
		        // Only child rows get the action dialog; a long press on a date group header shows
		        // nothing.
		        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
		        	// The positions are copied into finals so that the dialog callback, which runs
		        	// later, can use them.
		        	final int groupPosition = group;
		        	final int childPosition = child;
		        	AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		        	alt_bld.setIcon(R.drawable.ic_menu_more);
		        	alt_bld.setTitle(
		        			m_groups.get(groupPosition).getHistoryItemAt(childPosition).getName());
		        	ArrayList<CustomMenuItem> menuItems = new ArrayList<CustomMenuItem>();
		        	CustomMenuItem item;
		   
		        	// The row order must match the switch indexes below: 0 Play, 1 system engine,
		        	// 2 BUZZ engine, 3 playlist, 4 remove, 5 Dismiss, which falls to default.
		        	item = new CustomMenuItem("Play", R.drawable.ic_menu_play, 0);
		        	menuItems.add(item);
		        	item = new CustomMenuItem("Play with System Engine", R.drawable.ic_menu_play, 0);
		        	menuItems.add(item);
		        	item = new CustomMenuItem("Play with BUZZ Player Engine", R.drawable.ic_menu_play, 0);
		        	menuItems.add(item);
		        	item = new CustomMenuItem("Add to Playlist", R.drawable.ic_menu_add, 0);
		        	menuItems.add(item);
		        	item = new CustomMenuItem("Remove From History", R.drawable.ic_menu_delete, 0);
		        	menuItems.add(item);
		        	item = new CustomMenuItem("Dismiss", R.drawable.ic_menu_dismiss, 0);
		        	menuItems.add(item);
		   
		        	MenuItemAdapter adapter = new MenuItemAdapter(this,R.layout.custommenuitem,menuItems );
		   
		        	alt_bld.setAdapter(adapter, 
		        			new DialogInterface.OnClickListener() {
		        			public void onClick(DialogInterface dialog, int item) { 
		        				switch(item) {
		        					case 0:
		        						onPlay(groupPosition, childPosition);
		        						break;
		        					case 1:
		        						onPlayWithSystemEngine(groupPosition, childPosition);
		        						break;
		        					case 2:
		        						onPlayWithBUZZPlayerEngine(groupPosition, childPosition);
		        						break;
		        					case 3:
		        						onAddtoPlaylist(m_groups.get(groupPosition).getHistoryItemAt(childPosition).getName(),
		        								m_groups.get(groupPosition).getHistoryItemAt(childPosition).getPath());
		        						break;
		        					case 4:
		        						onDeleteChild(m_groups.get(groupPosition).getHistoryItemAt(childPosition));
		        						break;
		        					default:
		        						break;
		        				}
		        			}
		        	});
		   
		        	AlertDialog alert = alt_bld.create();
		   
		        	alert.show();
		        }
		}
		
		public boolean onContextItemSelected(MenuItem menuItem) {
			return super.onContextItemSelected(menuItem);
		}

		// Delete Child
		public void onDeleteChild(final HistoryItem item) {
			// Nothing is written unless the user taps Remove in this confirmation dialog.
			try {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
				alert.setTitle("Confirmation");
				alert.setIcon(R.drawable.ic_menu_clear);
				alert.setMessage("Are you sure to remove \"" + item.getName() + "\" from History?");
		
				alert.setPositiveButton("Remove", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
								SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(HistoryActivity.this);
								String strHistory = "";
								// Flattens all groups back into one list in display order, so the
								// rewritten preference stores the records newest first.
								ArrayList<HistoryItem> m_HistoryItems = new ArrayList<HistoryItem>();
								for (int i = 0; i < m_groups.size(); i++) {
									HistoryGroupItem m_HistoryGroup = m_groups.get(i);
									for (int j = 0; j < m_HistoryGroup.getHistoryItemsCount(); j++) {
										HistoryItem historyItem = m_HistoryGroup.getHistoryItemAt(j);
										m_HistoryItems.add(historyItem);
									}
								}
								// Removes only the first element equal to the chosen item; every
								// other record stays.
								m_HistoryItems.remove(item);
								for (int i = 0; i < m_HistoryItems.size(); i++) {
									String strRecord = m_HistoryItems.get(i).getDescriptionString();
									// Records are joined by a blank line, the separator
									// updateHistoryItems splits on. For example, records A, B, C
									// with B removed give "A\n\nC", and removing the only record
									// stores an empty string.
									if (strHistory.length() > 0)
										strHistory += "\n\n";
									strHistory += strRecord;
								}
								SharedPreferences.Editor editor = app_preferences.edit();
								editor.putString("History",strHistory);
								editor.commit();
								// Reloads from the preference just committed, which rebuilds the
								// groups and the adapter.
								updateHistoryItems();

					}
				});
				alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				alert.show();
			} catch (Exception e) {}
		}
		
	    /**
	     * Sends the path of every item in the tapped item's group as the queue, and the child
	     * position as the start. For example, tapping the second of three entries sends three
	     * paths with index 1. The three callers below pass mode 0 for plain play, 1 for the system
	     * engine and 2 for the BUZZ engine.
	     */
	    private void playItem(int groupPosition, int childPosition, int mode) {
	        Intent i = new Intent(this, BUZZMediaPlayer.class);
	        String[] songs = new String[m_groups.get(groupPosition).getHistoryItemsCount()];
	        int songIndex   = childPosition;
	        for (int loop = 0; loop < m_groups.get(groupPosition).getHistoryItemsCount(); loop++) {
	        	songs[loop] = m_groups.get(groupPosition).getHistoryItemAt(loop).getPath();
	        }
	        i.putExtra("songs", songs);
	        i.putExtra("index", songIndex);
	        i.putExtra("mode", mode);
	        startActivity(i);
	    }
	    
	    private void onPlay(int groupPosition, int childPosition) {
	    	playItem(groupPosition, childPosition, 0);
	    }
	    
	    private void onPlayWithBUZZPlayerEngine(int groupPosition, int childPosition) {
	    	playItem(groupPosition, childPosition, 2);
	    }
	    
	    private void onPlayWithSystemEngine(int groupPosition, int childPosition) {
	    	playItem(groupPosition, childPosition, 1);
	    }
	    
	    /**
	     * Reads m_groups live on every call, so after m_groups changes the list must be rebound,
	     * as updateHistoryItems does.
	     */
	    public class MyExpandableListAdapter extends BaseExpandableListAdapter {

		        public Object getChild(int groupPosition, int childPosition) {
		        	HistoryGroupItem group = m_groups.get(groupPosition);
		            HistoryItem value = group.getHistoryItemAt(childPosition);
		            return value;
		        }

		        /**
		         * Child ids are only positions within the group, and group ids are group
		         * positions.
		         */
		        public long getChildId(int groupPosition, int childPosition) {
		            return childPosition;
		        }

		        public int getChildrenCount(int groupPosition) {
		        	HistoryGroupItem group = m_groups.get(groupPosition);
		            return group.getHistoryItemsCount();
		        }

		        public TextView getGenericView() {
		            // Layout parameters for the ExpandableListView
		            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
		                    ViewGroup.LayoutParams.FILL_PARENT, 64);

		            // Group header views are built in code: 64 pixels high, with 20sp text that
		            // starts 50 pixels from the left.
		            TextView textView = new TextView(HistoryActivity.this);
		            textView.setTextSize(20);
		            textView.setLayoutParams(lp);
		            // Center the text vertically
		            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		            // Set the text starting position
		            textView.setPadding(50, 0, 0, 0);
		            return textView;
		        }
		        
		        private View getChildView() {
		    		RelativeLayout view = (RelativeLayout)mInflater.inflate(R.layout.historyrow, null,false);
		    		return view;
		    	}

		        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		        	HistoryItem item = (HistoryItem)getChild(groupPosition, childPosition);
		        	// A new row is inflated on each call; convertView is not used.
		        	View view = getChildView();
		    		TextView nameView = (TextView)view.findViewById(R.id.HistoryRow_Name);
		    		nameView.setText(item.getName());
		    		TextView pathView = (TextView)view.findViewById(R.id.HistoryRow_Path);
		    		// The path is shown in the form BUZZPlayer.displayPathOfPath returns, not as
		    		// the raw stored path.
		    		pathView.setText(BUZZPlayer.displayPathOfPath(item.getPath()));
		    		TextView dateView = (TextView)view.findViewById(R.id.HistoryRow_Date);
					// Formats as month/day/two-digit year with a 12-hour clock and an AM/PM
					// marker. If formatting throws, the date view keeps its inflated text.
					DateFormat formatter = new SimpleDateFormat("MM/dd/yy hh:mm a");
					try {
						dateView.setText(formatter.format(item.getAddedDate()));
					} catch (Exception e) {}
		    		return view;
		        }
		        
		        public Object getGroup(int groupPosition) {
		            return m_groups.get(groupPosition);
		        }

		        public int getGroupCount() {
		            return m_groups.size();
		        }

		        public long getGroupId(int groupPosition) {
		            return groupPosition;
		        }

		        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		        	HistoryGroupItem group = (HistoryGroupItem)getGroup(groupPosition);
		            TextView textView = getGenericView();
		            textView.setText(group.getName());
		            return textView;
		        }

		        public boolean isChildSelectable(int groupPosition, int childPosition) {
		            return true;
		        }

		        public boolean hasStableIds() {
		            return true;
		        }

		    }
		
		public void updateHistoryItems() {
			try {
			// Cleared first so that a reload never adds to the old groups.
			m_groups.clear();
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(HistoryActivity.this);
			String strHistory = app_preferences.getString("History", "");
			ArrayList<HistoryItem> m_historyItem = new ArrayList<HistoryItem>();
			// An empty or whitespace-only preference yields no items, so the list shows no groups.
			if (strHistory.trim().length() > 0) {
				// Each record separated by a blank line becomes one HistoryItem, and the
				// HistoryItem constructor parses it.
				String[] arrStrHistory = strHistory.split("\n\n");
				
				for (int i = 0; i < arrStrHistory.length; i++) {
					HistoryItem itemHistory = new HistoryItem(arrStrHistory[i]);
					m_historyItem.add(itemHistory);
				}
			}
			
			// Sorts by added time in descending order, newest first: when o2 is later than o1 the
			// result is 1, which puts o2 ahead. The string comparison runs only if parsing throws.
			Collections.sort(m_historyItem, new Comparator<HistoryItem>() {
				public int compare(HistoryItem o1, HistoryItem o2) {
					String strDate1 = Long.toString(o1.getAddedDate().getTime());
			        String strDate2 = Long.toString(o2.getAddedDate().getTime());
					int returnValue = 0;
					try {
						long date1 = Long.parseLong(strDate1);
						long date2 = Long.parseLong(strDate2);
						if (date2 > date1)
							returnValue = 1;
						else if (date2 < date1)
							returnValue = -1;
						else
							returnValue = 0;
					} catch (Exception e) {
						returnValue =  strDate2.compareTo(strDate1);
					}
			        return returnValue;
			    }
			});
			
			String currentGroupName = null;
			HistoryGroupItem group = null;
			// Groups consecutive items that get the same name from
			// HistoryGroupItem.groupNameWithDate. For example, names Today, Today, Yesterday give
			// one group of two and one group of one. Two separate runs with the same name become
			// two groups.
			for (int i = 0; i < m_historyItem.size(); i++) {
				Date date = null;
				try {
					date = m_historyItem.get(i).getAddedDate();
					String strName = HistoryGroupItem.groupNameWithDate(this, date);
					
					if (currentGroupName != null && currentGroupName.equals(strName)) {
						group.addHistoryItem(m_historyItem.get(i));
					} else {
						group = new HistoryGroupItem(strName);
						group.addHistoryItem(m_historyItem.get(i));
						m_groups.add(group);
						currentGroupName = strName;
					}
				} catch (Exception e) {
					// A failure on one item is passed to COM0.J9OVZTuJ1hP1Xy, and that item is
					// left out of every group.
					COM0.J9OVZTuJ1hP1Xy(e);
				}
			}
			
            // A new adapter is installed on each reload so the list reflects the rebuilt m_groups,
            // and the context menu is registered again each time.
            mAdapter = new MyExpandableListAdapter();
            setListAdapter(mAdapter);
            registerForContextMenu(getExpandableListView());
			} catch (Exception e) {}
		}
		
		public void onAddtoPlaylist(final String name, final String path) {
			// Loads the stored playlists into PlaylistUtilities.m_SharedInstance.
			new PlaylistUtilities(getApplicationContext());
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
			alt_bld.setIcon(R.drawable.ic_menu_more);
			alt_bld.setTitle("Add to Playlist");
			
			ArrayList<CustomMenuItem> menuItems = new ArrayList<CustomMenuItem>();
			CustomMenuItem item;
			
			// new playlist item
			item = new CustomMenuItem("New Playlist", R.drawable.ic_menu_add, 0);
			menuItems.add(item);
			
			// Playlist rows sit between New Playlist at row 0 and Dismiss at the end, so row n
			// maps to playlist n-1.
			for (int i = 0; i < PlaylistUtilities.m_SharedInstance.m_Playlists.size(); i++) {
				String str = PlaylistUtilities.m_SharedInstance.m_Playlists.get(i).getName();

				item = new CustomMenuItem(str, R.drawable.ic_menu_playlist, 0);
				menuItems.add(item);
			}
			item = new CustomMenuItem("Dismiss", R.drawable.ic_menu_dismiss, 0);
			menuItems.add(item);
			
			MenuItemAdapter adapter = new MenuItemAdapter(this,R.layout.custommenuitem,menuItems );
			
			alt_bld.setAdapter(adapter, 
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
							if (item == 0) {
								onViewDialogAddNewItem(name, path);
							} else {
								// With two playlists, rows 1 and 2 add the file to them, while row
								// 3 (Dismiss) fails this check and does nothing.
								if (item <= PlaylistUtilities.m_SharedInstance.m_Playlists.size()) {
									PlaylistItem itemAdded = PlaylistUtilities.m_SharedInstance.m_Playlists.get(item - 1);
									itemAdded.addFile(new LocalItemInfo(path));
									// The playlist is saved right after the file is added so the
									// change persists; the toast only confirms it.
									PlaylistUtilities.m_SharedInstance.saveToPreferences();
									String strMessage = "File \"" + name + "\" has been added to the playlist ";
						        	strMessage += "\"" + itemAdded.getName() + "\".";
						        	Toast.makeText(HistoryActivity.this.getApplication(), strMessage, Toast.LENGTH_LONG).show();
	
								}
	
							}
					}
					});
			
					AlertDialog alert = alt_bld.create();
		
					alert.show();
		}
	
		public void onViewDialogAddNewItem(final String name, final String path) {
		       
		       AlertDialog.Builder alert = new AlertDialog.Builder(this);
		       final EditText input = new EditText(this);
		       input.setSingleLine();
		       alert.setView(input);
		       alert.setIcon(R.drawable.ic_menu_add);
		       alert.setTitle("New Playlist");
		       alert.setMessage("Enter a name for new playlist");
		       
		       final AlertDialog alDialog = alert.create();
		       
		       // Cancel only closes the dialog.
		       alDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"Cancel",new DialogInterface.OnClickListener() {
		    	      public void onClick(DialogInterface dialog, int which) {
		    	    	//do nothing
		    	      }
		       	});
		       // Registered with an empty handler so that the positive button exists once the
		       // dialog shows; the real handler is attached after show().
		       alDialog.setButton(DialogInterface.BUTTON_POSITIVE,"Create",new DialogInterface.OnClickListener()
		       		{
		    	      public void onClick(DialogInterface dialog, int which) {

		    	    	  }
		       });
		       alDialog.show();
		       
		       // Replace the default click handling so the dialog stays open on invalid input
		       Button okButton = alDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		       okButton.setOnClickListener(new View.OnClickListener() {
		         @Override
		         public void onClick(View v) {
		           boolean b_checkPlaylist = false;
		           
		           String strNewPlaylist = input.getText().toString();
		           
		           // A blank or whitespace-only name shows "Please choose a name." and keeps the
		           // dialog open.
		           if (input != null && !strNewPlaylist.trim().equals("")) {
		             // The duplicate check is an exact, case-sensitive match against the untrimmed
		             // input, so a name that differs only by case or by surrounding spaces counts
		             // as new.
		             for (int i = 0; i < PlaylistUtilities.m_SharedInstance.m_Playlists.size(); i++) {
		            	 if (PlaylistUtilities.m_SharedInstance.m_Playlists.get(i).getName().equals(strNewPlaylist)) {
		            		 	b_checkPlaylist = true;
		            	 		break;
		            	 	}
		             }
		             
		             if (!b_checkPlaylist) {
		            	 // Only a unique, non-blank name closes the dialog, creates the playlist
		            	 // holding this file and saves it.
		            	 alDialog.dismiss();
		                	 PlaylistUtilities.m_SharedInstance.addNewPlaylistWithItem(strNewPlaylist, name, path);
		                	 PlaylistUtilities.m_SharedInstance.saveToPreferences();
		                	// Toast the message
		                	 String strMessage = "File \"" + name + "\" has been added to the playlist ";
		                	 strMessage += "\"" + strNewPlaylist + "\".";
		                	 Toast.makeText(HistoryActivity.this.getApplication(), strMessage, Toast.LENGTH_LONG).show();							
		             }	
		             else {
		            	 AlertDialog.Builder alertWrong = new AlertDialog.Builder(HistoryActivity.this);
		            	 alertWrong.setIcon(R.drawable.ic_menu_more);
		            	 alertWrong.setMessage("The name " + strNewPlaylist +" already taken. Please choose a different name");
		            	 alertWrong.setNegativeButton("OK", new DialogInterface.OnClickListener() {
		            		 public void onClick(DialogInterface dialog, int which) {
		            			// do nothing
		            		 }
		            	 });
		            	 alertWrong.show();
		             }
		           }
		             else {
		            	 AlertDialog.Builder alertWrong = new AlertDialog.Builder(HistoryActivity.this);
		            	 alertWrong.setIcon(R.drawable.ic_menu_more);
		            	 alertWrong.setMessage("Please choose a name.");
		            	 alertWrong.setNegativeButton("OK", new DialogInterface.OnClickListener() {
		            		 public void onClick(DialogInterface dialog, int which) {
		            			 // do nothing
		            		 }
		            	 });
		            	 alertWrong.show();
		            }
		   }});

		}
		
		// Creates the menu items
		public boolean onCreateOptionsMenu (Menu menu) {
			// Clear History uses Menu.FIRST as its id, while Settings and Help use their resource
			// ids; onMenuItemSelected matches on these ids.
			super.onCreateOptionsMenu(menu);				
			menu.add(0, MENU_CLEAR_HISTORY, 0, "Clear History").setIcon(R.drawable.ic_menu_delete);
			menu.add(0, R.id.settings, 0, "Settings").setIcon(R.drawable.ic_menu_settings);
			menu.add(0, R.id.help, 0, "Help").setIcon(R.drawable.ic_menu_help);
			return true;
		}
		
		// Handles item selections
		@Override
		public boolean onMenuItemSelected(int featureId, MenuItem item){
			try {
				switch (item.getItemId()) {
				
				case MENU_CLEAR_HISTORY:
				{
					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setTitle("Confirmation");
					alert.setIcon(R.drawable.ic_menu_clear);
					alert.setMessage("Are you sure Clear History?");
					alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Writing an empty string means the reload finds no records, which
								// leaves an empty list.
								m_groups.clear();
								SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(HistoryActivity.this);
								String strHistory = "";
								SharedPreferences.Editor editor = app_preferences.edit();
								editor.putString("History",strHistory);
								editor.commit();
								updateHistoryItems();

							}
					});
					alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					alert.show();
					return true;
				}
				case R.id.settings:
				{
					Intent i = new Intent(this, BUZZSettingsActivity.class);
					startActivity(i);
					return true;
				}
				case R.id.help:
				{
					Intent i = new Intent(this,BUZZHelpActivity.class);
					startActivity(i);
					return true;
				}
				}
				// Unhandled ids go to the default handling, and any exception reports the item as
				// not handled.
				return super.onMenuItemSelected(featureId, item);
			} catch(Exception e) {
				return false;
			}
		
		}
}
