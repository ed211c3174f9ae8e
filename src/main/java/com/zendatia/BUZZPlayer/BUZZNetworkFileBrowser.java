/*
 * Shows a pull-to-refresh grid of network servers in two sections: servers the user has connected
 * to, which are stored in the default shared preferences, and shared servers held by the hosting
 * BUZZPlayer activity. loadServers and updateServers rebuild one flat list laid out as header,
 * connected servers, header, shared servers. SharesAdapter and the click handlers depend on that
 * layout, treating position 0 and position connectedCount+1 as headers. Tapping a server connects
 * to it, records it as connected and closes the popover, while a long press offers Edit or Delete.
 * Static helpers read and write the stored connected list without needing an instance.
 */
package com.zendatia.BUZZPlayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.baseUI.BarButtonItem;
import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.NavigationFragment;
import com.zendatia.BUZZPlayer.baseUI.PopoverContentFragment;
import com.zendatia.BUZZPlayer.baseUI.TabsActivity;
import com.zendatia.pulltorefresh.library.PullToRefreshBase;
import com.zendatia.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

public class BUZZNetworkFileBrowser extends PopoverContentFragment {

	
	/**
	 * Preference key whose value holds every connected server's getServerInfo text, joined with
	 * "\n\n".
	 */
	public static String PREF_CONNECTED_SERVERS  = "connected_servers";

	private PullToRefreshGridView mPullToRefreshGridView;
	private GridView mGridView;
	private SharesAdapter m_adapter;
	/**
	 * Backs the adapter, laid out as [header, connected..., header, shared...]. It is mutated in
	 * place, never reassigned, because the adapter keeps this same reference.
	 */
	private ArrayList<ServerItemInfo> m_AllServers = null;
	/**
	 * In-memory copy of the stored connected list. Its size locates the second header at position
	 * size+1 in m_AllServers.
	 */
	private ArrayList<ServerItemInfo> m_ConnectedServers = null;
	
	/**
	 * Last server handed to onEditServerInfo.
	 */
	protected ServerItemInfo mItemServer;
	
	/**
	 * Set in onViewCreated and cleared in onDestroy, so it is null whenever no view of this
	 * browser is alive.
	 */
	public static BUZZNetworkFileBrowser sharedInstance = null;
	
	int m_item_connect_as;
	int m_item_clear_login_info;
	int m_item_delete;
	
	public BUZZNetworkFileBrowser()
	{
		super();
		// Title is fixed at construction, before any view exists.
		mTitle = CommonUtility.getLocalizedString(R.string.ConnectToServers);
	}
	
	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup vg, Bundle b)
	{
		return inf.inflate(R.layout.network, vg, false);		
	}
	
	@Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    	
    	// Any failure during setup is swallowed, which can leave the lists and adapter null; later
    	// methods guard this with their own catches.
    	try {

    		sharedInstance = this;

			mPullToRefreshGridView = (PullToRefreshGridView) getView().findViewById(
					R.id.pull_refresh_grid_network);
			// The shared pull-to-refresh layout may contain an extra header area; it is hidden
			// here when present.
			View headerExtension = mPullToRefreshGridView.findViewById(R.id.relaView);
			if (headerExtension != null) {
				headerExtension.setVisibility(View.GONE);
			}
	    	
			// Set a listener to be invoked when the list should be refreshed.
			mPullToRefreshGridView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
						
						@Override
						public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView){
							// A pull-down rebuilds the list synchronously and then ends the
							// refresh indicator at once; a pull-up does nothing.
							loadServers();
							mPullToRefreshGridView.onRefreshComplete();
						}
						@Override
						public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView){
						}
					});

			mGridView = mPullToRefreshGridView.getRefreshableView();
            // Setting the column width to the full display width makes each row span the screen.
            mGridView.setColumnWidth(getActivity().getWindowManager().getDefaultDisplay().getWidth());
            
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            	@Override
            	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            		CellClicked(position);
                }});

     		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    	CellLongClicked(position);
                        // Returning true consumes the long press, so the item-click listener does
                        // not also fire.
                        return true;
                    }
                });     		
     		
     		// The lists are created before the adapter because the adapter keeps a reference to
     		// m_AllServers, and later rebuilds only clear and refill it.
     		m_AllServers = new ArrayList<ServerItemInfo>();
     		m_ConnectedServers = new ArrayList<ServerItemInfo>();
     		m_adapter = new SharesAdapter(getActivity(),
					R.layout.server_info_row, m_AllServers);
     		mGridView.setAdapter(m_adapter);
     		
     		loadServers();
        }
    	catch (Exception e) {
		}
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public BarButtonItem getLeftBarButtonItem() {
		// Returns null if building the button throws.
		BarButtonItem bbtnItemDone = null;
		try {
			// Done closes the popover through the hosting TabsActivity.
			bbtnItemDone = new BarButtonItem(null, CommonUtility
					.getLocalizedString(R.string.Done), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					try{
						((TabsActivity)mNavigationManager.getActivity()).closePopover(true);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bbtnItemDone;
	}	

	@Override
	public BarButtonItem getRightBarButtonItem() {
		BarButtonItem bbtnItemAdd = null;
		try {
			bbtnItemAdd = new BarButtonItem(null, CommonUtility
					.getLocalizedString(R.string.Add), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
		                 // Add pushes AddNewServersType onto this popover's navigation stack.
		                 NavigationFragment naviManager = getNavigationManager();
		                 AddNewServersType frag = new AddNewServersType();
		                 naviManager.pushFragment(frag, true);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bbtnItemAdd;
	}
    
	@Override 
	public void onResume() 
	{
		try
		{
			super.onResume();

			// Redraws rows from the current list contents without rebuilding it. The catch covers
			// an adapter left null by a failed setup.
			m_adapter.notifyDataSetChanged();
		}catch (Exception e) {
		} 
	}
	
	@Override 
	public void onPause() 
	{
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		sharedInstance = null;
		super.onDestroy();
	}
	
    /**
     * Example: with 2 connected and 3 shared servers, the positions are 0 header, 1–2 connected, 3
     * header, 4–6 shared, for a size of 7. Because loadSharedServers runs only after the adapter
     * is notified, the shared section shows the activity's list as it stood before that call.
     */
    public void loadServers()
    {
    	try{
        	m_AllServers.clear();
        	
        	// load connected to server....
        	loadSavedServersFromPreferences();
        	ServerItemInfo connectedHeader = new ServerItemInfo();
        	connectedHeader.setShareName(CommonUtility.getLocalizedString(R.string.ConnectedServers));
        	m_AllServers.add(connectedHeader);
        	        	
        	for (int loop = 0; loop < m_ConnectedServers.size(); loop++) {
        		ServerItemInfo server = m_ConnectedServers.get(loop);
        		m_AllServers.add(server);
        	}
        	
        	ServerItemInfo sharedHeader = new ServerItemInfo();
        	sharedHeader.setShareName(CommonUtility.getLocalizedString(R.string.ShareServers));
    		m_AllServers.add(sharedHeader);
        	
        	for (int loop = 0; loop < ((BUZZPlayer)getActivity()).m_SharedServers.size(); loop++) {
        		ServerItemInfo server =((BUZZPlayer)getActivity()).m_SharedServers.get(loop);
        		m_AllServers.add(server);
        	}
        	m_adapter.notifyDataSetChanged();    	
        	
        	((BUZZPlayer)getActivity()).loadSharedServers();
        	
    	}
    	catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Same rebuild as loadServers, but without the catch-all and without asking the activity to
     * reload shared servers. When called off the main thread, the whole rebuild is posted to the
     * UI thread.
     */
    public synchronized void updateServers()
    {
    	// Off the main thread, the rebuild is posted as a fresh call to the UI thread and this
    	// call returns at once. Exceptions in the posted call are dropped.
    	if (Looper.myLooper() != Looper.getMainLooper())
    	{
    		getActivity().runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				try{
    					updateServers();
    				}
    				catch (Exception e) {
    				}
    			}
    		});
    		return;
    	}
    	m_AllServers.clear();
    	
    	// load connected to server....
    	loadSavedServersFromPreferences();
    	ServerItemInfo connectedHeader = new ServerItemInfo();
    	connectedHeader.setShareName(CommonUtility.getLocalizedString(R.string.ConnectedServers));
    	m_AllServers.add(connectedHeader);
    	    	
    	for (int loop = 0; loop < m_ConnectedServers.size(); loop++) {
    		ServerItemInfo server = m_ConnectedServers.get(loop);
    		m_AllServers.add(server);
    	}
    	
    	ServerItemInfo sharedHeader = new ServerItemInfo();
    	sharedHeader.setShareName(CommonUtility.getLocalizedString(R.string.ShareServers));
		m_AllServers.add(sharedHeader);
    	
    	for (int loop = 0; loop < ((BUZZPlayer)getActivity()).m_SharedServers.size(); loop++) {
    		ServerItemInfo server =((BUZZPlayer)getActivity()).m_SharedServers.get(loop);
    		m_AllServers.add(server);
    	}
		
		// Unlike loadServers, this does not call loadSharedServers.
		m_adapter.notifyDataSetChanged();
    }
    
    /**
     * onConnectToServer delays the actual connect by 300 ms, so recording the server and closing
     * the popover happen first.
     */
    public void browseServerContent(ServerItemInfo server)
    {
    	onConnectToServer(server);
		addConnectedServer(server);
		
        ((TabsActivity)getNavigationManager().getActivity()).closePopover(true);
    }

    /**
     * Renders header rows and server rows from the same list. It uses the outer fragment's
     * m_ConnectedServers size to tell which positions are headers.
     */
    public class SharesAdapter extends ArrayAdapter<ServerItemInfo> {

		private ArrayList<ServerItemInfo> items;
		
        private final int TYPE_HEADER_CELL = 0;
        private final int TYPE_STANDARD_CELL = 1;		

		public SharesAdapter(Context onNetworkClicked, int textViewResourceId, ArrayList<ServerItemInfo> items) {
				super(onNetworkClicked, textViewResourceId, items);
				this.items = items;
		}

        @Override
        public int getItemViewType(int position) {
            int type = TYPE_STANDARD_CELL;
            // Example: with 2 connected servers, positions 0 and 3 are headers.
            if (position == 0 || position == m_ConnectedServers.size() + 1)
            	type = TYPE_HEADER_CELL;
            
            return type;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types make a recycled convertView always match the layout for its row kind,
            // so the inflate step below only runs when nothing is recycled.
            return 2; // header and standard
        }
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;			
			int type = getItemViewType(position);
            final boolean isHeaderView = (type == TYPE_HEADER_CELL);      
			
			if (v == null) {
					LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					if(isHeaderView)
						v = vi.inflate(R.layout.row_group_header, null);
					else
						v = vi.inflate(R.layout.server_info_row, null);
			}

			try {			
	            final ServerItemInfo o = items.get(position);   
				if (o != null) {
						
						TextView tt = (TextView) v.findViewById(R.id.title);
						TextView bt = (TextView) v.findViewById(R.id.subtitle);
							
						if (tt != null) {	
							String title = o.getDisplayShareName();
							
							if(isHeaderView)
							{
								// The first header counts connected servers and the second counts
								// shared ones. A count of 0 or 1 uses the singular string, so 3
								// gives d_Items with 3 and 1 gives d_Item with 1.
								int iNumItems = 0;
								if (position == 0)
									iNumItems = m_ConnectedServers.size();
								else if (position == m_ConnectedServers.size() + 1)
									iNumItems = ((BUZZPlayer)getActivity()).m_SharedServers.size();
								
								String strNumItems = CommonUtility.getLocalizedString(iNumItems > 1 ? R.string.d_Items : R.string.d_Item, iNumItems);
								title += " (" + strNumItems + ")";
							}
								
							tt.setText(title);                            
						}
						
						if (bt != null) {
							
							// Connected rows are positions 1 through connectedSize. Every other
							// row, including shared rows, shows the NotConnect text.
							boolean isConnected = (position > 0 && position < m_ConnectedServers.size() + 1) ? true : false;
							
							if(isConnected)
							{
								String strUser = o.getConnectedUserName();

                                bt.setText(CommonUtility.getLocalizedString(R.string.ConnectedAs) + " "
                                        + strUser);
							}
							else
							{
								bt.setText(CommonUtility.getLocalizedString(R.string.NotConnect));
							}
						}

						ImageView infoButton = (ImageView) v.findViewById(R.id.info);
						if(infoButton != null)						
						{							
							// The listener is rebound on every call because recycled views must
							// point at the row's current item.
							infoButton.setOnClickListener(new View.OnClickListener() {
			                     @Override
			                     public void onClick(View v) {
			                    	 onEditServerInfo(o);
			                     }
		                     });
						}
						
						ImageView icon = (ImageView) v.findViewById(R.id.icon);
						
                        if(icon != null)
                        {
							// The icon is chosen by URL scheme. A path with none of these prefixes
							// leaves the icon as it was.
							String path = o.getShareFullPath();
						
							if (path.startsWith("smb://"))
								icon.setImageResource(R.drawable.icnserversmb);
							else if (path.startsWith("ftp://"))
								icon.setImageResource(R.drawable.icnserverftp);
							else if (path.startsWith("msv://"))
								icon.setImageResource(R.drawable.icnserverupnp);
							else if (path.startsWith("dav://"))
								icon.setImageResource(R.drawable.icnserverwebdav);
							else if (path.startsWith("afp://"))
								icon.setImageResource(R.drawable.icnserverafp);
                        }
				}
			} catch (Exception e) {	
				// Binding errors are printed, and the view is returned as far as it was filled in.
				e.printStackTrace();
			}
			return v;
		}
	}

    public void CellClicked(final int position) {
    		// Header taps are ignored; position is then used directly as an index into
    		// m_AllServers.
    		if (position <= 0 || position == m_ConnectedServers.size() + 1)
    			return;
    		
    		final ServerItemInfo server = m_AllServers.get(position);
    		
    		browseServerContent(server);
    }

    public void CellLongClicked(int position) {
    	// Headers get no menu.
    	if (position <= 0 || position == m_ConnectedServers.size() + 1)
			return;
    	final AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
        final ServerItemInfo o1 = m_AllServers.get(position);

        LayoutInflater li = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View titview = li.inflate(R.layout.custommenu_title, null);
        TextView title = (TextView) titview.findViewById(R.id.title);
        View separatorView = titview.findViewById(R.id.separator);
        // The title separator is only shown on Lollipop and later.
        if (!CommonUtility.isAtLeastLollipop())
            separatorView.setVisibility(View.GONE);
        title.setText(o1.getDisplayShareName());
        ImageView icon = (ImageView) titview.findViewById(R.id.icon);
        icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_more));
        alt_bld.setCustomTitle(titview);

        ArrayList<CustomMenuItem> items = new ArrayList<CustomMenuItem>();
        CustomMenuItem item = new CustomMenuItem(CommonUtility.getLocalizedString(R.string.Edit),
                R.drawable.ic_menu_rename, R.id.actionRename);
        items.add(item);

        // Delete is only offered for connected rows. This gives the menu [Edit, Delete, Dismiss]
        // for connected rows and [Edit, Dismiss] for shared rows.
        if (position < m_ConnectedServers.size() + 1) {
        	item = new CustomMenuItem(CommonUtility.getLocalizedString(R.string.Delete), R.drawable.ic_menu_delete,
                R.id.actionDelete);
            items.add(item);
        }

        item = new CustomMenuItem(CommonUtility.getLocalizedString(R.string.Dismiss),
                R.drawable.ic_menu_dismiss, R.id.actionDismiss);
        items.add(item);

        MenuItemAdapter adapter = new MenuItemAdapter(
                getActivity(),
                R.layout.custommenuitem, items);

        alt_bld.setAdapter(adapter,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // Index 1 means Delete only on connected rows; on shared rows it is Dismiss
                    // and does nothing. Dismiss relies on the dialog closing itself after a list
                    // item is picked.
                    if (item == 1 && position < m_ConnectedServers.size() + 1) {
                        onDelItemShared(null, position);
                    } else if (item == 0) {
                        onEditServerInfo(o1);
                    }
                }
            });
        final AlertDialog alert = alt_bld.create();
        alert.show();
    }

    /**
     * Removes the first connected server equal to the one at position, then saves and rebuilds.
     * The view argument is not read.
     */
    public void onDelItemShared(View view, int position)
	{
    	try{
    		
    		ServerItemInfo itemShareDel = m_AllServers.get(position);
    		
    		for(int i = 0; i < m_ConnectedServers.size(); i++)
    		{
    			ServerItemInfo itemShare = m_ConnectedServers.get(i);
    			
    			if (itemShareDel.equals(itemShare))
    			{
    				m_ConnectedServers.remove(i);
    				break;
    			}
    		}
    		
    		saveServersToPreferences();
    		updateServers();
    		    	    		
    	}
    	catch (Exception e) {
		}
	}

    public void onEditServerInfo(ServerItemInfo itemInfo)
	{
    	try{
    		 mItemServer = itemInfo;

             NavigationFragment naviManager = getNavigationManager();
             // Pushes a ServerInfoFragment for this server onto the navigation stack.
             ServerInfoFragment frag = new ServerInfoFragment(false, itemInfo);
             naviManager.pushFragment(frag, true);
    	}
    	catch (Exception e) {
		}
	}
    
    public void onConnectToServer(final ServerItemInfo server)
	{
    	// new Handler() binds to the calling thread's Looper, so this must be called on a thread
    	// that has one, such as the main thread. The activity is captured now, so the connect
    	// still runs after the 300 ms delay even if this fragment has been detached.
    	Handler handel = new Handler();
    	BUZZPlayer buzzplayer = (BUZZPlayer)getActivity();
    	handel.postDelayed(new Runnable() {
    		 @Override
    		 public void run() {
				 buzzplayer.btnAddSMBServerContentBrowser(server);
    		 }
    	}, 300);
	}    
    
	public void loadSavedServersFromPreferences() {
		try {
			// The list is cleared first, so it stays empty when nothing is stored or loading
			// fails.
			m_ConnectedServers.clear();
			ArrayList<ServerItemInfo> savedList = loadConnectedServersFromPreferences();
            if (savedList != null && savedList.size() > 0) {
                m_ConnectedServers.addAll(savedList);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public static ArrayList<ServerItemInfo> loadConnectedServersFromPreferences() {
    	ArrayList<ServerItemInfo> serverList = null;
		try {
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext());
			String serverInfo = app_preferences.getString(PREF_CONNECTED_SERVERS, null);
            if (serverInfo!=null && serverInfo.length() > 0) {
                serverList = new ArrayList<ServerItemInfo>();
                // Entries are split on blank lines. Blocks of 2 characters or fewer are skipped,
                // and later duplicates (by equals) are dropped in favour of the first. Returns
                // null when the key is missing or empty.
                String servers[] = serverInfo.split("\n\n");
                for (int i = 0; i < servers.length; i++) {
                    if (servers[i].length() > 2) {
                        ServerItemInfo server = new ServerItemInfo();
                        server.loadServerInfoFromString(servers[i]);
                        if (indexOfServerInfoInList(server, serverList) == -1) {
                            serverList.add(server);
                        }
                    }
                }
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
        return serverList;
    }

	public void saveServersToPreferences() {
		saveConnectedServersToPreferences(m_ConnectedServers);
	}

    public static void saveConnectedServersToPreferences(ArrayList<ServerItemInfo> serverList) {
		try {			
			// A null or empty list stores "", which loadConnectedServersFromPreferences reads back
			// as null.
			String strServersInfo = "";
            if (serverList != null) {
                for (int i = 0; i < serverList.size(); i++) {
                    ServerItemInfo itemShare = serverList.get(i);
                    if (strServersInfo.length() > 0) {
                        strServersInfo += "\n\n";
                    }
                    strServersInfo += itemShare.getServerInfo();
                }
            }
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext());
			SharedPreferences.Editor editor = app_preferences.edit();
			editor.putString(PREF_CONNECTED_SERVERS, strServersInfo);
			// commit writes synchronously on the calling thread.
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
    /**
     * Works only on the stored list, adding the new server at the front unless it is already
     * there. An open browser's m_ConnectedServers picks up the change only on its next rebuild.
     */
    public static void addConnectedServerToPreference(ServerItemInfo item)
    {
    	try{
    		ArrayList<ServerItemInfo> serverList = loadConnectedServersFromPreferences();
    		if (indexOfServerInfoInList(item, serverList) == -1) {
    			if (serverList == null) {
    				serverList = new ArrayList<ServerItemInfo>();
    			}
    			serverList.add(0, item);
    			saveConnectedServersToPreferences(serverList);
            }
    	}
    	catch (Exception e) {
    		e.printStackTrace();
		}
    }
    
    public static void removeConnectedServerFromPreference(ServerItemInfo item)
    {
    	try{
    		ArrayList<ServerItemInfo> serverList = loadConnectedServersFromPreferences();
    		// A null stored list yields -1, so nothing is removed.
    		int index = indexOfServerInfoInList(item, serverList);
    		
    		if (index != -1)
    		{
    			serverList.remove(index);
    			saveConnectedServersToPreferences(serverList);
    		}
    	}
    	catch (Exception e) {
    		e.printStackTrace();
		}    	
    }
    
    /**
     * Inserting at index 0 of the connected list and index 1 of m_AllServers, just after the first
     * header, keeps both lists aligned. The second header then moves to size+1, in line with the
     * adapter's rule.
     */
    public void addConnectedServer(ServerItemInfo item)
	{
    	try{
    		if (indexOfConnectedServer(item) == -1)
    		{
    			m_ConnectedServers.add(0, item);
    			m_AllServers.add(1, item);
    			saveServersToPreferences();
    			m_adapter.notifyDataSetChanged();
    		}
    	}
    	catch (Exception e) {
    		e.printStackTrace();
		}    	
    	
	}
	
	public void removeConnectedServer(ServerItemInfo item)
	{
		try{
    		int index = indexOfConnectedServer(item);
    		
    		if (index != -1)
    		{
    			m_ConnectedServers.remove(index);
    			// Connected server i sits at m_AllServers index i+1 because of the leading header.
    			m_AllServers.remove(index + 1);
    			saveServersToPreferences();
    			m_adapter.notifyDataSetChanged();
    		}
    	}
    	catch (Exception e) {
    		e.printStackTrace();
		}    			
	}

	/**
	 * Reads preferences on every call rather than using any instance's list.
	 */
	public static boolean isConnectedServerOnPreference(ServerItemInfo item) {
		boolean isConnected = false;
		try {
			ArrayList<ServerItemInfo> serverList = loadConnectedServersFromPreferences();
			if (indexOfServerInfoInList(item, serverList) != -1) {
				isConnected = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isConnected;
	}

	public boolean isConnectedServer(ServerItemInfo item)
	{
		boolean isConnected = (indexOfConnectedServer(item) != -1);
		return isConnected;
	}
	
	public int indexOfConnectedServer(ServerItemInfo item)
	{
		int retIndex = -1;
	    try{
	    	retIndex = indexOfServerInfoInList(item, m_ConnectedServers);
	    }catch (Exception e) {
	    	e.printStackTrace();
	    }
	    return retIndex;
	}
	
	public int indexOfSharedServer(ServerItemInfo item)
	{
		int retIndex = -1;
	    try{
	    	// Searches the activity's shared list; returns -1 if the activity is missing or not a
	    	// BUZZPlayer.
	    	retIndex = indexOfServerInfoInList(item, ((BUZZPlayer)getActivity()).m_SharedServers);
	    }catch (Exception e) {
	    	e.printStackTrace();
	    }
	    return retIndex;
	}

    /**
     * Returns the index of the first entry equal to item by ServerItemInfo.equals, or -1 for a
     * null list, a null item or no match.
     */
    public static int indexOfServerInfoInList(ServerItemInfo item, ArrayList<ServerItemInfo> serverList)
	{
		int retIndex = -1;
		
		if (serverList == null || item == null) {
			return retIndex;
		}
		
	    try{
	    	if (serverList.size() > 0)
	    	{
	    		for (int idx = 0; idx < serverList.size(); idx++)
	    		{
	    			ServerItemInfo curItem = serverList.get(idx);
	    			
	    			if (curItem.equals(item))
	    			{
	    				retIndex = idx;
	    				break;
	    			}
	    		}
	    	}
	    }
	    catch (Exception e) {
		    e.printStackTrace();
		}  
		
	    return retIndex;
	}
}
