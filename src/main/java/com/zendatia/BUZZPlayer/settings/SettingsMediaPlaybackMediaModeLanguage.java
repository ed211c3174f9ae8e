/*
 * Edits an ordered list of preferred languages, stored in the default SharedPreferences as
 * comma-separated ISO 639-2 codes under "MediaPlaybackModeLanguageString" plus a per-screen
 * suffix. m_Items keeps a fixed shape: index 0 is a "Current Language" header, the last index is
 * the "Add Language..." row, the one before it is a blank spacer, and the stored languages sit in
 * between. Every drag, drop, remove and click path checks these three fixed positions and acts
 * only on the middle rows. onActivityCreated builds the list, fills it with loadFromPreferences
 * and falls back to the device language. Each edit ends in saveToPreferences. Tapping the last row
 * pushes the language picker, which inserts into m_Items directly; fragmentWillAppear saves that
 * change on return.
 */
package com.zendatia.BUZZPlayer.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.AppImpl;
import com.zendatia.BUZZPlayer.DragListener;
import com.zendatia.BUZZPlayer.DragNDropListView;
import com.zendatia.BUZZPlayer.DropListener;
import com.zendatia.BUZZPlayer.LocalItemInfo;
import com.zendatia.BUZZPlayer.PlaylistsManagerFragment;
import com.zendatia.BUZZPlayer.R;
import com.zendatia.BUZZPlayer.RemoveListener;
import com.zendatia.BUZZPlayer.baseUI.BarButtonItem;
import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.NavigationFragment;
import com.zendatia.BUZZPlayer.baseUI.PopoverContentFragment;

import java.util.ArrayList;
import java.util.Locale;

public class SettingsMediaPlaybackMediaModeLanguage extends PopoverContentFragment {

	/**
	 * Shared with the picker fragment, which inserts at index 1; rows 0, size-2 and size-1 are
	 * fixed and are neither saved nor moved.
	 */
	public ArrayList<MediaPlaybackModeLanguageItem> m_Items = null;
	

	private DragNDropAdapter m_adapter = null;
	private String mStrTitle;
	/**
	 * Suffix of the preference key, so each screen keeps its own list; with the no-argument
	 * constructor it is null and the key ends in "null".
	 */
	private String mStrPreferences;
	public static String selectedFilePath;
	public PlaylistsManagerFragment mPlaylistManager;
	

	private DropListener mDropListener = new DropListener() {
		public void onDrop(int from, int to) {
			
			// Drops onto the header, spacer or add row are ignored; with size 5, for example, only
			// positions 1 and 2 accept a drop.
			if(to != 0 && to != m_Items.size()-1 && to != m_Items.size()-2 ){
			
			ListAdapter adapter = listView.getAdapter();
			if (adapter instanceof DragNDropAdapter) {
				((DragNDropAdapter)adapter).onDrop(from, to);
				// Stores the new order, and invalidateViews redraws the rows.
				saveToPreferences();
				listView.invalidateViews();
			}
			}
		}
	};

	private RemoveListener mRemoveListener = new RemoveListener() {
		public void onRemove(int which) {
			
			// Removal is refused for the three fixed rows and allowed only for the languages
			// between them.
			if(which != 0 && which != m_Items.size()-1 && which != m_Items.size()-2 ){
			ListAdapter adapter = listView.getAdapter();
			if (adapter instanceof DragNDropAdapter) {
				((DragNDropAdapter)adapter).onRemove(which);
				saveToPreferences();
				listView.invalidateViews();
			}
			}
		}
	};
	
	private DragListener mDragListener = new DragListener() {

		int defaultBackgroundColor;
		int backgroundColor = 0xe0103010;

		public void onDrag(int x, int y, ListView listView) {
			
		}

		public void onStartDrag(View itemView) {
			// Fixed rows give no visual drag feedback; only movable rows are hidden and tinted.
			if(listView.getPositionForView(itemView) != 0 && listView.getPositionForView(itemView) != m_Items.size()-1 && listView.getPositionForView(itemView) != m_Items.size()-2 ){
				itemView.setVisibility(View.INVISIBLE);
				// Saved so onStopDrag can restore the row's original background.
				defaultBackgroundColor = itemView.getDrawingCacheBackgroundColor();
				itemView.setBackgroundColor(backgroundColor);
				ImageView iv = (ImageView)itemView.findViewById(R.id.ImageView01);
				if (iv!=null) iv.setVisibility(View.INVISIBLE);
			}
		}

		public void onStopDrag(View itemView)
		{
			if(listView.getPositionForView(itemView) != 0 && listView.getPositionForView(itemView) != m_Items.size()-1 && listView.getPositionForView(itemView) != m_Items.size()-2 ){
			itemView.setVisibility(View.VISIBLE);
			itemView.setBackgroundColor(defaultBackgroundColor);
			ImageView iv = (ImageView)itemView.findViewById(R.id.ImageView01);
			if (iv != null) iv.setVisibility(View.VISIBLE);
			}
		}
		
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.dragndroplistview, container, false);
		
		return view;
	}

	private DragNDropListView listView;
	
	public SettingsMediaPlaybackMediaModeLanguage()
	{
	}
	
	public SettingsMediaPlaybackMediaModeLanguage(String strTitle, String strPreferences)
	{
		mStrTitle = strTitle;
		mStrPreferences = strPreferences;
		// mTitle is the title field inherited from the base fragment.
		mTitle = mStrTitle;
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		try
		{
			listView = (DragNDropListView)getView().findViewById(R.id.listDragNDrop);
			m_Items = new ArrayList<MediaPlaybackModeLanguageItem>();
			// The header row has no ISO3 code; saveToPreferences always skips index 0.
			MediaPlaybackModeLanguageItem item0 = new MediaPlaybackModeLanguageItem();
			item0.setStringStrDisplayName("Current Language");
			item0.setStringStrDisplayNameLanguage(" ");
			m_Items.add(item0);
			loadFromPreferences();
			// A size below 2 means nothing was loaded, so the device's default language fills the
			// middle and the list is never left without a language.
			if (m_Items.size() < 2)
			{
				MediaPlaybackModeLanguageItem item = new MediaPlaybackModeLanguageItem();
				item.setStringStrDisplayName(Locale.getDefault().getDisplayLanguage());
				item.setStringStrDisplayNameLanguage(Locale.getDefault().getDisplayLanguage() + " (" + Locale.getDefault().getISO3Language() + ")");
				item.setStringStrISO3Language(Locale.getDefault().getISO3Language());
				m_Items.add(item);
			}		
			// The spacer and add rows are appended last, so they always land at size-2 and size-1.
			MediaPlaybackModeLanguageItem item1 = new MediaPlaybackModeLanguageItem();
			item1.setStringStrDisplayName(" ");
			item1.setStringStrDisplayNameLanguage(" ");
			m_Items.add(item1);

			MediaPlaybackModeLanguageItem item2 = new MediaPlaybackModeLanguageItem();
			item2.setStringStrDisplayName(CommonUtility.getLocalizedString(R.string.AddLanguage) + "...");
			item2.setStringStrDisplayNameLanguage(" ");
			m_Items.add(item2);
			
			// Saving at once also stores the default-language fallback when it was added.
			saveToPreferences();
			
			
			m_adapter = new DragNDropAdapter(mNavigationManager.getActivity(), 
					new int[]{R.layout.dragitem}, 
					new int[]{R.id.TextView01},
					m_Items);
			listView.setAdapter(m_adapter);
			if(listView instanceof DragNDropListView) {
				listView.setDropListener(mDropListener);
				listView.setRemoveListener(mRemoveListener);
				listView.setDragListener(mDragListener);
			}


			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    		 

		        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        	CellClicked(position);
		        }
		      });			
			
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				   @Override
				   public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					   // Returning true consumes the long press, so the item click listener does
					   // not fire for the same gesture.
					   CellLongClicked(position);
					   return true;
				   }
			});
		}
		catch (Exception ex)
		{
			
		}
	}
	
	
	@Override
	public void onResume() {
		try
		{
			super.onResume();
		} catch( Exception ex )
		{
		
		}
	}
	
	@Override
	public void fragmentWillAppear(boolean animated) {
		super.fragmentWillAppear(animated);
		// Back from "Add Language...", whose pick went into m_Items: it is stored too.
		if (m_Items != null)
			saveToPreferences();
	}
	
	public void CellClicked(int position)
	{
		// Only the last row, "Add Language...", responds to a tap.
		if (position == m_Items.size()-1)
		{
		
			NavigationFragment naviManager = getNavigationManager();

			// The live m_Items is passed, so the picker's insertion changes this screen's list
			// without copying.
			SettingsMediaPlaybackListLangugeDeviceFragment lyricsNetworkFragment = new SettingsMediaPlaybackListLangugeDeviceFragment(m_Items);
			naviManager.pushFragment(lyricsNetworkFragment, true);
		}
	}
	
	public void CellLongClicked(int position)
	{
		// The header, spacer and add rows cannot be removed.
		if (position == 0 || position == m_Items.size()-1 || position == m_Items.size()-2 )
			return;
		m_Items.remove(position);
		// Header, spacer and add row make 3 items, so a size below 4 means the last language was
		// removed. Example: [header, eng, spacer, add], long press at 1, size 3, so the default
		// language is put back at index 1.
		if (m_Items.size() < 4)
		{
			MediaPlaybackModeLanguageItem item = new MediaPlaybackModeLanguageItem();
			item.setStringStrDisplayName(Locale.getDefault().getDisplayLanguage());
			item.setStringStrDisplayNameLanguage(Locale.getDefault().getDisplayLanguage() + " (" + Locale.getDefault().getISO3Language() + ")");
			item.setStringStrISO3Language(Locale.getDefault().getISO3Language());
			m_Items.add(position, item);
		}
		saveToPreferences();
		m_adapter.notifyDataSetChanged();
	}
	
	
	
	
	/**
	 * Rebinds the list view to a fresh adapter over the same m_Items.
	 */
	public void viewListUpdated()
	{
		try
		{
			listView.setAdapter(new DragNDropAdapter(mNavigationManager.getActivity(), 
					new int[]{R.layout.dragitem}, 
					new int[]{R.id.TextView01},
					m_Items));
		}
		catch  (Exception ex) {
  			
  		}
	   } 
	
	@Override
	public BarButtonItem getRightBarButtonItem() {
	   return null;
	}

	/** The TYPE_* constants and getItemViewType() allow getView() to return different views
	 *  depending on the item view requested
	 */
	public final class DragNDropAdapter extends BaseAdapter implements RemoveListener, DropListener {
		/**
		 * getViewTypeCount returns 3 to match these types, so recycled views are only reused for
		 * rows of the same type.
		 */
		private final int TYPE_HEADER_CELL = 0;
		private final int TYPE_STANDARD_CELL = 1;
		private final int TYPE_DRAG_DROP_CELL = 2;


		private ArrayList<MediaPlaybackModeLanguageItem> mContent;
		private int[] mLayouts;
		private int[] mIds;
		private LayoutInflater mInflater;

		
		public DragNDropAdapter(Context context, ArrayList<MediaPlaybackModeLanguageItem> content) {
			init(context, new int[]{android.R.layout.simple_list_item_1}, new int[]{android.R.id.text1}, content);
		}

		public DragNDropAdapter(Context context, int[] itemLayouts, int[] itemIDs, ArrayList<MediaPlaybackModeLanguageItem> content) {
			init(context, itemLayouts, itemIDs, content);
		}

		private void init(Context context, int[] layouts, int[] ids, ArrayList<MediaPlaybackModeLanguageItem> content) {
			mInflater = LayoutInflater.from(context);
			mIds = ids;
			mLayouts = layouts;
			mContent = content;
		}

		public int getCount() {
			return mContent.size();
		}

		public MediaPlaybackModeLanguageItem getItem(int position) {
			return mContent.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getItemViewType(int position) {
			int type;
			
			// The header and spacer share the header layout; the add row uses the standard layout;
			// every other row is draggable.
			if (position == 0 || position == m_Items.size()-2) {
				type = TYPE_HEADER_CELL;
			}
			else if (position == m_Items.size()-1){
				type = TYPE_STANDARD_CELL;
			}
			else {
				type = TYPE_DRAG_DROP_CELL;
			}
			
			return type;
		}
		
		@Override
		public int getViewTypeCount() {
			return 3;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				// Inflate a new view if required
				if (getItemViewType(position) == TYPE_HEADER_CELL) {
					convertView = mInflater.inflate(R.layout.row_group_header, null);
				}
				else if (getItemViewType(position) == TYPE_STANDARD_CELL) {
					convertView = mInflater.inflate(R.layout.row_standard, null);
				}
				else {
					convertView = mInflater.inflate(mLayouts[0], null);
				}
				
				ViewHolder holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(mIds[0]);
				convertView.setTag(holder);
			}
			else {
				ViewHolder tag = (ViewHolder) convertView.getTag();
			}

			MediaPlaybackModeLanguageItem o = mContent.get(position);
		if (o != null) {
			
			// Language rows fill two text fields; header, spacer and add rows fill only
			// R.id.title.
			if(getItemViewType(position) == TYPE_DRAG_DROP_CELL) {
		                TextView tt = (TextView) convertView.findViewById(R.id.TextView01);
		                TextView bt = (TextView) convertView.findViewById(R.id.TextView02);
		                if (tt != null) {
		                      tt.setText(o.getStringStrDisplayName());                            
		                }
		                if(bt != null){
		                      bt.setText(o.getStringStrDisplayNameLanguage());
		                }
		              
			}
			else {
				TextView tt = (TextView) convertView.findViewById(R.id.title);
				if (tt != null) {
					tt.setText(o.getStringStrDisplayName());
				}
				// Drag and long-click handlers are cleared so that fixed rows cannot start a drag.
				convertView.setOnDragListener(null);
				convertView.setOnLongClickListener(null);
				
				// Only the add row gets a click handler; a new listener is attached on each bind
				// because position is captured.
				if (position != 0 && position != m_Items.size()-2) 
				{
					convertView.setOnClickListener(new View.OnClickListener() {
				        public void onClick(View v) {
				       		CellClicked(position);
				        }
				    });
				}
				else
				{
					convertView.setOnClickListener(null);
				}
				
			}
		}
			
			return convertView;
		}

		class ViewHolder {
			TextView text;
			LocalItemInfo l_item;
		}

		/**
		 * Allows items to be removed.
		 */
		public void onRemove(int which) {
			if (which != 0 && which != m_Items.size()-1 && which != m_Items.size()-2 ) {
				// Out-of-range indexes are ignored, not thrown.
				if (which < 0 || which >= mContent.size()) return;
				mContent.remove(which);
			}
		}

		/**
		 * Allows items to be dragged and dropped in the list.
		 */
		public void onDrop(int from, int to) {
			
			
			// Both ends must be language rows. Example: with size 6, positions 1 to 3 are movable;
			// moving from 1 to 3 removes the item at 1 and then inserts it at 3.
			if (to != 0 && to != m_Items.size()-1 && to != m_Items.size()-2
					&& from != 0 && from != m_Items.size()-1 && from != m_Items.size()-2 ) {
				MediaPlaybackModeLanguageItem temp = mContent.get(from);
				mContent.remove(from);
				mContent.add(to,  temp);
				saveToPreferences();
			}
			
		}
	}
	
	
	/**
	 * reload values from settings
	 */
	public void loadFromPreferences()
	{
		try{
			String strPlaylistsInfo = null;
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext());
			{
				// A missing or empty value leaves m_Items with only the header, and
				// onActivityCreated then adds the default language.
				strPlaylistsInfo = app_preferences.getString("MediaPlaybackModeLanguageString" + mStrPreferences, null);
				if (null == strPlaylistsInfo || strPlaylistsInfo == "")
				{
					return;
				}
				// Codes of 2 characters or fewer, such as an empty piece from a stray comma, are
				// skipped by the length check below.
				String[] playlists = strPlaylistsInfo.split(",");
				for(int i = 0; i < playlists.length; i++){
					if (playlists[i].length() > 2)
					{
						MediaPlaybackModeLanguageItem playlist = new MediaPlaybackModeLanguageItem();
						playlist.setStringStrISO3Language(playlists[i]);
						// Display names are found by matching the stored code against each asset
						// locale's three-letter code; with no match, the item keeps only its code.
						String[] locales = getActivity().getAssets().getLocales();
				        for (String locale : locales) {
				        	try {
				        		Locale loc = new Locale(locale);
				        		if (playlists[i].equals(loc.getISO3Language()))
				        		{
				        			String name = loc.getDisplayName();
					        		if (null != name && !name.isEmpty()) {
					        			playlist.setStringStrDisplayName(name);
					        			playlist.setStringStrDisplayNameLanguage(name + " (" + loc.getISO3Language() + ")");
					        		}
				        		}
				        	} catch (Exception e) {
				        		e.printStackTrace();
				        	}
				        }
						
						// Items are appended after the header in stored order, before the spacer
						// and add rows exist.
						m_Items.add(playlist);
					}
				}
			}
		}
		catch  (Exception ex) {
			  			
  		}
	} 
	
		
	/**
	 * store in settings
	 */
	public void saveToPreferences()
	{
		try{
			MediaPlaybackModeLanguageItem playlist;
			playlist = new MediaPlaybackModeLanguageItem();
			int i = 0;
			String strPlaylistsInfo = "";
			if (m_Items.size() > 0)
			{
				for(i = 0; i < m_Items.size(); i++){
					// Fixed rows carry no language code and are left out of the stored string.
					if (i == 0 || i == m_Items.size()-1 || i == m_Items.size()-2)
					{
						continue;
					}
					playlist = m_Items.get(i);
					if (strPlaylistsInfo.length() > 0)
					{
						strPlaylistsInfo += ",";
					}
					// Example: middle rows eng and fra give "eng,fra"; the comma is added only
					// between codes.
					strPlaylistsInfo += playlist.getStringStrISO3Language();
				}
			}
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext());
			SharedPreferences.Editor editor = app_preferences.edit();
			// With no language rows an empty string is stored, which loadFromPreferences treats as
			// having nothing to load.
			editor.putString("MediaPlaybackModeLanguageString" + mStrPreferences, strPlaylistsInfo);
			// commit writes the preference synchronously before returning.
			editor.commit();
		}
		catch  (Exception ex) {
		  			ex.printStackTrace();
		}
		
	}
	
}
