/*
 * Shows a downloads list built from a header row, the activity's active copiers, a second header,
 * and recent downloads parsed from the "RecentDownloads" preference string, whose entries are
 * separated by blank lines. loadItems rebuilds m_Items and m_ItemsRecent in that order, and the
 * adapter treats positions 0 and copier count + 1 as headers. updateProgress, reached on the UI
 * thread through updateProgressThread, reloads when the copier count changes and throttles
 * repaints otherwise. Row buttons remove a recent entry from the preference, cancel or resume a
 * copier through the activity, or reveal a finished file in the local browser tab.
 */
package com.zendatia.BUZZPlayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.baseUI.BarButtonItem;
import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.NavigationFragment;
import com.zendatia.BUZZPlayer.baseUI.TabsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class DownloadsFragment extends BaseListFragment
{
	/**
	 * Dismissed and cleared in updateProgress whenever the number of active copiers changes.
	 */
	private AlertDialog m_alert = null;
	/**
	 * Copier count recorded at the end of the previous updateProgress; a mismatch with the
	 * activity's current count forces a reload and a repaint.
	 */
	private int m_nCopiers = 0;
	/**
	 * Time in milliseconds of the last adapter refresh, compared against the current time for the
	 * 500 ms throttle.
	 */
	private long m_LastUpdate  = 0;
	/**
	 * The list the adapter displays, always ordered as header, active copiers, header, recent
	 * entries; the adapter holds this same list, so changes from loadItems appear after
	 * notifyDataSetChanged.
	 */
	public ArrayList<BUZZFileCopier> m_Items = new ArrayList<BUZZFileCopier>();
	/**
	 * Only the recent entries, kept so the adapter can count them for the second header and
	 * subtract them to get the first header's count.
	 */
	public ArrayList<BUZZFileCopier> m_ItemsRecent = new ArrayList<BUZZFileCopier>();
	private CopyProgressAdapter m_Adapter;

	public DownloadsFragment() {
		super();
        mTitle = CommonUtility.getLocalizedString(R.string.Downloads);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View viewActivity = inflater.inflate(R.layout.copyprogress, container, false);
        return viewActivity;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// Items must be loaded before the adapter is built because the adapter wraps m_Items;
			// if anything throws, no adapter is set.
			loadItems();
			m_Adapter = new CopyProgressAdapter(getActivity(), R.layout.copyprogressrow, m_Items);
			setListAdapter(m_Adapter);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public BarButtonItem getRightBarButtonItem() {
    	BarButtonItem bbtnItemClear = new BarButtonItem(null, CommonUtility.getLocalizedString(R.string.Clear), 
    			new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {			
					SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext());
					SharedPreferences.Editor editor = app_preferences.edit();
					// Storing null removes the key, so loadItems gets null back and lists no
					// recent entries; active copiers stay because they come from the activity.
					editor.putString("RecentDownloads", null);
					editor.commit();
					loadItems();
					m_Adapter.notifyDataSetChanged();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return bbtnItemClear;
	}
	
	@Override
	public BarButtonItem getLeftBarButtonItem() {
    	BarButtonItem bbtnItemLeft = null;
		try {
			// When the navigation stack can pop, the inherited back button is used; otherwise this
			// fragment is the popover's root and a Done button closes the popover.
			if (getNavigationManager().canPopFragment()) {
				bbtnItemLeft = super.getLeftBarButtonItem();
			} else {
		    	bbtnItemLeft = new BarButtonItem(null, CommonUtility.getLocalizedString(R.string.Done), 
		    			new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((TabsActivity)mNavigationManager.getActivity()).closePopover(true);
					}
				});				
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return bbtnItemLeft;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	 
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	 
	/**
	 * Rebuilds both lists from scratch. Example: with 2 active copiers and 3 recent entries,
	 * m_Items holds 7 rows with headers at positions 0 and 3.
	 */
	private void loadItems()
	{
		m_Items.clear();
		m_ItemsRecent.clear();
		// Header rows are copiers carrying only a title, which the adapter reads back through
		// getStrFileName.
		BUZZFileCopier headerInProgress  = new BUZZFileCopier(CommonUtility.getLocalizedString(R.string.DownloadsInProgress), (BUZZPlayer)getActivity());
		m_Items.add(headerInProgress);
		
		if (((BUZZPlayer)getActivity()).m_Copiers.size() > 0)
			m_Items.addAll(((BUZZPlayer)getActivity()).m_Copiers);
		
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext());
		String recents = app_preferences.getString("RecentDownloads", null);
		
		BUZZFileCopier headerRecent  = new BUZZFileCopier(CommonUtility.getLocalizedString(R.string.RecentDownloads), (BUZZPlayer)getActivity());
		m_Items.add(headerRecent);

		// A missing or whitespace-only preference leaves only the two header rows.
		if ((recents != null) && (recents.trim().length() > 0)) {
			String[] items = recents.split("\n\n");
			if (items == null) {
				BUZZFileCopier recent = new BUZZFileCopier(null, null);
				recent.loadFromDownloadInfo(recents);
				m_Items.add(recent);
				m_ItemsRecent.add(recent);
			} else {
				// Each blank-line-separated block is parsed by loadFromDownloadInfo into its own
				// copier and added to both lists, keeping the stored order.
				for (int loop = 0; loop < items.length; loop++) {
					BUZZFileCopier recent = new BUZZFileCopier(null, (BUZZPlayer)getActivity());
					recent.loadFromDownloadInfo(items[loop]);
					m_Items.add(recent);
					m_ItemsRecent.add(recent);
				}
			}
		}		
	}	 
	 
	public void updateProgressThread()
	{
		// Posts to the UI thread because updateProgress touches the adapter and a dialog; any
		// exception inside is discarded.
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try {updateProgress(); } catch (Exception e) {}
			}
		});
	}
	 
	public void updateProgress()
	{
		// A changed copier count shifts every row after the first header, so the lists are rebuilt
		// before any repaint.
		if (m_nCopiers != ((BUZZPlayer)getActivity()).m_Copiers.size()) {
			loadItems();
			if (m_alert != null) {
				m_alert.dismiss();
				m_alert = null;
			}
		}

		Date date = new Date();
		long currentUpdate = date.getTime();
				
		// Refresh at most every 500 ms unless the copier list or the first copier's state changed
		Boolean bNeedUpdate = currentUpdate > m_LastUpdate + 500;
		if (!bNeedUpdate) {
			bNeedUpdate = (m_nCopiers != ((BUZZPlayer)getActivity()).m_Copiers.size());
			if (!bNeedUpdate) {
				if (((BUZZPlayer)getActivity()).m_Copiers.size() > 0)				
					bNeedUpdate = ((BUZZPlayer)getActivity()).m_Copiers.get(0).getFileSize() > ((BUZZPlayer)getActivity()).m_Copiers.get(0).getCopiedSize() ? false : true;
				else
					bNeedUpdate = true;
			}			
		}
		 
		if (bNeedUpdate) {
			m_Adapter.notifyDataSetChanged();
			m_LastUpdate = currentUpdate;
		}		
		
		 
		// Recorded only after both comparisons above so they still see the previous count.
		m_nCopiers = ((BUZZPlayer)getActivity()).m_Copiers.size();
	}
	
	/**
	 * Maps a list position to an index in the stored recent string. Example: with 2 copiers,
	 * position 5 gives 5 - 1 - 3 = 1, the second recent entry. Positions on headers or copiers
	 * give an index no entry matches, so the string is rewritten unchanged; a missing preference
	 * throws on split and is only printed. Callers reload the list themselves.
	 */
	public void removeItem(final int position)
	{
		try {
			// Skip the "in progress" header, the active copiers and the "recent" header
			int recentPosition = position - 1;
			recentPosition -= (((BUZZPlayer)getActivity()).m_Copiers.size() + 1);
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext());
			String[] items = app_preferences.getString("RecentDownloads", null).split("\n\n");
			if (items != null) {				
				// Rejoined with the same "\n\n" separator so loadItems splits it into the same
				// entries; removing the last one stores an empty string, which loadItems treats as
				// no recents.
				String newRecents = "";
				for (int loop = 0; loop < items.length; loop++) {
					if (loop != recentPosition) {
						if (newRecents.length() > 0)
							newRecents += "\n\n";
						newRecents += items[loop];
					}
				}
				SharedPreferences.Editor editor = app_preferences.edit();
				editor.putString("RecentDownloads", newRecents);
				editor.commit();
			}					
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}			
	
	/**
	 * Acts only on a finished row, meaning not copying and copied size equal to file size. Lists
	 * the destination's parent folder and looks for an exact name match; the local browser tab is
	 * selected before the search, and a dialog is shown if the name is not found.
	 */
	private void revealDownloadedFile(final int position)
	{
		try {
			final BUZZFileCopier copier = m_Items.get(position);
			if ((!copier.mIsCopying) && (copier.getCopiedSize() == copier.getFileSize())) {
				File destFile = new File(copier.getDestFile());
				final String name = copier.getStrFileName();
				String destPath = destFile.getCanonicalPath();
				File parentDir = new File(destFile.getParent());                
				final String parentPath = parentDir.getCanonicalPath();
				  
				File[] children = parentDir.listFiles();
				
				boolean bFind = false;
				final BUZZPlayer activity = (BUZZPlayer) getActivity();				
				activity.selectLocalBrowserTab();
				final BUZZLocalFileBrowser localBrowser = (BUZZLocalFileBrowser) activity.getTopTabFragment();
				if (children != null) {
					for (File child : children)
					{
						if (name.equals(child.getName())) { 
							bFind = true;
							
							// The popover is closed first, and the work below waits 300 ms before
							// changing the browser.
							activity.closePopover(true); 

							//
							// Delay to update list
							// Delay to close popover
							//
							Handler handlerWait = new Handler();
							handlerWait.postDelayed(new Runnable()
						    {
								@Override
								public void run()
								{
									// Accumulates the wait before scrolling: 500 ms after a mode
									// switch, 300 ms after navigating to a new folder, and 0 when
									// the folder is already shown.
									int delayLoadItem = 0;									
									boolean isNeedChangeMode = false;
									
									//
									// Step 1: Change Mode
									//
									if (!localBrowser.isDirectoryMode()) {
										isNeedChangeMode = true;
										if (BUZZPlayer.isVideoFileType(name) && localBrowser.isAllVideosMode())
											isNeedChangeMode = false; //no need change mode to show this file
										else if (BUZZPlayer.isAudioFileType(name) && localBrowser.isAllAudiosMode())
											isNeedChangeMode = false; //no need change mode to show this file
																																
										if (isNeedChangeMode) {										
											//Change to Folder mode (Need Delay to load item)
											CommonUtility.addCurrentPathToPrefs(parentPath, "currentLocalFolder");
											CommonUtility.setIntValueForPreference("mediaMode", 2);																						
											delayLoadItem += 500;
										}
									}		
									
									//
									// Step 2: Check to pop for refreshing data
									//
									if (localBrowser.isDirectoryMode() && !isNeedChangeMode) {
										String curLocalBrowserPath = localBrowser.getCurrentPath();
										if (curLocalBrowserPath != null && curLocalBrowserPath.equals(parentPath)) {
											//
											// Already showing the folder, no need to refresh data
											//
										} else {
											//Pop to root and show the folder of the file
											NavigationFragment navigationManager = localBrowser.getNavigationManager();
											// After popping to root, the top fragment is fetched
											// again because the earlier localBrowser reference may
											// no longer be on top.
											navigationManager.popToRealRootFragment();
											final BUZZLocalFileBrowser newTopFragment = (BUZZLocalFileBrowser)activity.getTopTabFragment();
											newTopFragment.resetCurrentPathToNewPath(parentPath);
											delayLoadItem += 300;
										}
									}
									
									Handler handler = new Handler();
								    handler.postDelayed(new Runnable()
								    {
								        @Override
								        public void run()
								        {        						        	
							        		try {
												// Scans the current browser adapter for the first
												// item with the same name; -1 means not found, and
												// then no scroll happens.
												int scrollposition = -1;                                                  
	                							BUZZLocalFileBrowser newTopBrowser = (BUZZLocalFileBrowser) activity.getTopTabFragment();                        
	                                            if (newTopBrowser != null)
	                                            {
	                                            	for (int i=0; i < newTopBrowser.getCurrentAdapter().getCount(); i++) {
	                                            		final LocalItemInfo o = newTopBrowser.getCurrentAdapter().getItem(i);
	                                                    if (o.getName().equals(name)){
	                                                    	scrollposition = i;
	                                                        break;
	                                                    }
	                                                }
	                                                if (scrollposition >= 0) 
	                                                	newTopBrowser.scrollToPosition(scrollposition);	                                                	
	                                            }
							        		} catch (Exception e) {
							        			e.printStackTrace();
							        		}
								        }
								    }, delayLoadItem);								    
								}
						    }, 300);
							break;
						}                    
					}
				}
				if (!bFind) showFileNotFoundMessage(destFile, name);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showFileNotFoundMessage(final File file, final String name)
	{
		// Informational dialog naming the file through the findFileError format string; its OK
		// button only dismisses it.
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(mActivity);
		alt_bld.setIcon(R.drawable.ic_menu_about);
		alt_bld.setTitle(CommonUtility.getLocalizedString(R.string.Information));
		alt_bld.setMessage(String.format(CommonUtility.getLocalizedString(R.string.findFileError), name));
		alt_bld.setPositiveButton(CommonUtility.getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			  // Do nothing, but close the dialog
			}
		});
		AlertDialog alert = alt_bld.create();
		// Show the alert
		alert.show();		
	}
	
	
	/**
	 * Binds m_Items with two row layouts: group headers showing a title and count, and copier rows
	 * showing progress, status and action buttons.
	 */
	public class CopyProgressAdapter extends ArrayAdapter<BUZZFileCopier>
	{
		private ArrayList<BUZZFileCopier> items;
		private final int TYPE_HEADER_CELL = 0;
		private final int TYPE_STANDARD_CELL = 1;
		 
		public CopyProgressAdapter(Context parent, int textViewResourceId, ArrayList<BUZZFileCopier> items)
		{
			super(parent, textViewResourceId, items);
			this.items = items;
		}
		 
		@Override
		public int getItemViewType(int position)
		{
			// Header positions follow loadItems' order. Example: with 2 active copiers, headers
			// are at positions 0 and 3.
			return position == 0 || position == ((BUZZPlayer)getActivity()).m_Copiers.size() + 1 ? TYPE_HEADER_CELL : TYPE_STANDARD_CELL;
		}
		 
		@Override
		public int getViewTypeCount()
		{
			// Two view types keep header and copier views in separate recycling pools, so a
			// recycled convertView always has the layout this position needs.
			return 2;
		}
		 
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			 
		    if (v == null)
		    {
		        LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        
				 switch (getItemViewType(position)) {
		                case TYPE_HEADER_CELL:
		    		        v = vi.inflate(R.layout.row_group_header, null);
		                    break;
		                default:
				    		v = vi.inflate(R.layout.copyprogressrow, null);				    		
		                    break;
		           }     				        
		    }
		     
		    try {
		    	// A position beyond the list yields null, and a copier row is then left unfilled.
		    	BUZZFileCopier item = position < items.size() ? items.get(position) : null;
		    	if (getItemViewType(position) == TYPE_HEADER_CELL)	{
		    		final TextView tt = (TextView)v.findViewById(R.id.title);
			        if (tt!=null) {		
			        	String strNumItems = " (";
			        	int iNumItems;
			        	if (position == 0) {
			        		// Total rows minus recent entries minus the two headers equals the
			        		// active copier count. Example: 7 - 3 - 2 = 2. Only a count above 1
			        		// picks the plural string, so 0 uses the singular form.
			        		iNumItems = m_Items.size() - m_ItemsRecent.size() - 2;		        		
			        	} else {
			        		iNumItems = m_ItemsRecent.size();
			        	}
			        	strNumItems = strNumItems + CommonUtility.getLocalizedString(iNumItems > 1 ? R.string.d_Items : R.string.d_Item, iNumItems);	        		
			        	strNumItems = strNumItems + ")";
			            tt.setText(item.getStrFileName() + strNumItems);
			        }	
		    	} 
		    	else 	    	
		    	{
					 final TextView tt = (TextView) v.findViewById(R.id.toptext);
					 final TextView ttright = (TextView) v.findViewById(R.id.toptextright);
					 final TextView bt = (TextView) v.findViewById(R.id.bottomtext);
					 final TextView bttextaction = (TextView) v.findViewById(R.id.bottomtextaction);					 					 
					 final ProgressBar progressDownLoad = (ProgressBar) v.findViewById(R.id.proDownload);
					 final ImageButton btnCancel = (ImageButton) v.findViewById(R.id.btnCancel);
					 final ImageButton btnDelete = (ImageButton) v.findViewById(R.id.btnDelete);
					 final ImageButton btnRefesh = (ImageButton) v.findViewById(R.id.btnRefesh);
					 final ImageButton btnReveal = (ImageButton) v.findViewById(R.id.btnReveal);
					 final ImageView icon = (ImageView) v.findViewById(R.id.icon);
					 
					 if (item != null) {
					     tt.setText(item.getStrFileName());
					     String copiedSize = CommonUtility.stringFromFileSize(item.getCopiedSize());
					     if (item.mIsCopying) {
					    	 // While bytes remain, the rows show speed, time remaining and
					    	 // "(copied / total)"; once copied reaches the file size, the speed
					    	 // line is cleared and only the copied size is shown.
					    	 if (item.getCopiedSize() < item.getFileSize()) {
						    	 String progress = CommonUtility.stringFromFileSize(item.getSpeeds()) + "/" + CommonUtility.getLocalizedString(R.string.second) 
									    	 	+ " - " + CommonUtility.stringTime(item.getTimeRemaining()) + " " + CommonUtility.getLocalizedString(R.string.remaining) + ".";
 				    	 bt.setText(progress);
					    	 } else {
					    		 bt.setText(null);
					    	 }

					    	 if (item.getCopiedSize() < item.getFileSize()) {
						    	 String totalSize =  CommonUtility.stringFromFileSize(item.getFileSize());
						    	 String progress = "(" + copiedSize + " / " + totalSize + ")";
						    	 ttright.setText(progress);
					    	 } else {
					    		 ttright.setText("(" + copiedSize + ")");
					    	 }							    	 
					    	 
							 bttextaction.setVisibility(View.GONE);
							 progressDownLoad.setVisibility(View.VISIBLE);
							 progressDownLoad.setMax(100);
						 	 // Multiplying before the integer division keeps the percentage exact
						 	 // to the unit. Example: 250 of 1000 bytes gives 25. A zero file size
						 	 // gives 0 instead of dividing by zero.
						 	 int progress = item.getFileSize() > 0 ? (int)((item.getCopiedSize() * 100) / item.getFileSize()) : 0;
							 progressDownLoad.setProgress(progress);
		
							 //In Progress
								 
							 btnDelete.setVisibility(View.GONE);
							 btnCancel.setVisibility(View.VISIBLE);
							 btnRefesh.setVisibility(View.GONE);
							 btnReveal.setVisibility(View.GONE);
							 
					     } else {			    	 					    	 					    	 
						     bt.setText(BUZZPlayer.displayPathOfPath(item.getSourceFile()));
					    	 ttright.setText("(" + copiedSize + ")");
					    	 
					    	 //finished or cancelled;
					    	 bttextaction.setVisibility(View.VISIBLE);
					    	 // A copied size below the file size marks a cancelled download, which
					    	 // offers resume; equal sizes mean finished, which offers reveal,
					    	 // matching the check in revealDownloadedFile.
					    	 if (item.getCopiedSize() < item.getFileSize())
					    		 bttextaction.setText(CommonUtility.getLocalizedString(R.string.cancelled));
					    	 else 
							     bttextaction.setText(CommonUtility.getLocalizedString(R.string.finished));
				    	 
							 progressDownLoad.setVisibility(View.GONE);
						 
							 btnDelete.setVisibility(View.VISIBLE);
							 btnCancel.setVisibility(View.GONE);
							 if (item.getCopiedSize() < item.getFileSize()) {
								 btnRefesh.setVisibility(View.VISIBLE);
								 btnReveal.setVisibility(View.GONE);
							 } else {
								 btnRefesh.setVisibility(View.GONE);
								 btnReveal.setVisibility(View.VISIBLE);
							 }
							 							 
					     }				
						 // Listeners are reattached on every bind because views are recycled and
						 // each one must capture this row's position and copier.
						 btnDelete.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								removeItem(position);
								loadItems();
								m_Adapter.notifyDataSetChanged();
							}
						 });
						 final BUZZFileCopier copier = item;
						 btnCancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								((BUZZPlayer)getActivity()).cancelDownloader(copier);
							}
						 });
						 btnRefesh.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The recent entry at this position is removed before the
									// activity resumes the copier; the list is not reloaded here,
									// but updateProgress reloads when the copier count changes.
									removeItem(position);
									((BUZZPlayer)getActivity()).resumeDownloader(copier);
								}
						 });
						 btnReveal.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									revealDownloadedFile(position);																																												
								}
						 });									 
					     
		    		     if (item.isFolder())
		    		    	 icon.setImageResource(R.drawable.thumbnail_folder);
		    		     else	    		    	 
		    		    	 icon.setImageResource(CommonUtility.iconOfFile(item.getDestFile()));
		    		     

		    		     // Tints both the folder icon and file-type icons with the theme color.
		    		     icon.setColorFilter(getResources().getColor(R.color.theme_light), PorterDuff.Mode.SRC_ATOP);					     						
					 }					 
		    	}				    	

			} catch (Exception e) {
			}
		     
			return v;
		}
	}	
}
