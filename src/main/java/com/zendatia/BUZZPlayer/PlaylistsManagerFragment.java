/*
 * Lists the user's playlists, stored together as one string under the "Playlists"
 * shared-preferences key, and lets the user create, rename, delete and open them.
 * loadFromPreferences and saveToPreferences are the only readers and writers of that key. Each
 * change to m_ItemInfos is followed by a save of the whole list. Creating and renaming go through
 * dialogs that stay open until the name is non-blank and not already used, with
 * isPlaylistNameExist doing the name check. Opening a playlist pushes a PlaylistContentBrowser for
 * it through the navigation manager.
 */
package com.zendatia.BUZZPlayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.baseUI.BarButtonItem;
import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.CustomBarButtonView;

import java.util.ArrayList;
import java.util.Date;

public class PlaylistsManagerFragment extends BaseFileBrowser<PlaylistItem>
{
	public static String PREF_PLAYLISTS        = "Playlists";	
	public static String kPrefDefaulPlaylists    = "";
	
	/**
	 * Turns off the browse filter popup and sets the mode values this browser reports to its base
	 * class.
	 */
	public PlaylistsManagerFragment()
	{
	    super();
	    mSupportBrowseFilterPopup = false;
		mMediaMode = 2;
		mMediaSubMode = 15;		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment host adds the returned view to the container
		// itself.
		View view = inflater.inflate(R.layout.playlists, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}	
	
    /**
     * While editing, the base title leads and the Playlists name moves to the subtitle; otherwise
     * the order is reversed.
     */
    @Override
    public String getTitle()
    {
        return isEditting() ? super.getTitle() : CommonUtility.getLocalizedString(R.string.nameButtonPlaylists);            
    }
    
    @Override
    public String getSubTitle()
    {
        return isEditting() ? CommonUtility.getLocalizedString(R.string.nameButtonPlaylists) : super.getSubTitle();
    }
        
    /**
     * Only the new-playlist button is handled here, and every other button goes to the base class.
     * If anything throws, for example when the view is not a CustomBarButtonView, the base class
     * still gets the click.
     */
    @Override
	public boolean onBarButtonViewClick(View view) 
	{	
		boolean result = false;				
		
		try {
			CustomBarButtonView bbtView = (CustomBarButtonView)view;
			BarButtonItem item = bbtView.getBarButtonItem();
			final int buttonId = item.getItemId();
			
			switch (buttonId) 
			{
				case R.id.actionNewPlaylist:
		        {
		            onAddNewPlaylist();
		            result = true;
		            break;
		        }	
			
				default:
				{				    
				    result = super.onBarButtonViewClick(view);				    
				    break;
				}			
			}
			
		} catch (Exception e) 
		{									
			e.printStackTrace();
			result = super.onBarButtonViewClick(view);
		}
		
		return result;
	}
	
    /**
     * Edit mode and normal mode both get the same New Playlist button, so a playlist can be
     * created at any time.
     */
    @Override
    protected BarButtonItem getLeftActionBarButtonItemInEditMode()
    {
        BarButtonItem leftActionButtonItem = new BarButtonItem(CommonUtility.getLocalizedString(R.string.NewPlaylist), true, null, false, this);
        leftActionButtonItem.setItemId(R.id.actionNewPlaylist);
        return leftActionButtonItem;
    }
        
    @Override
    protected BarButtonItem getLeftActionBarButtonItem()
    {
        BarButtonItem leftActionButtonItem = new BarButtonItem(CommonUtility.getLocalizedString(R.string.NewPlaylist), true, null, false, this);
        leftActionButtonItem.setItemId(R.id.actionNewPlaylist);
        return leftActionButtonItem;
    }
    
	/**
	 * The selection info is recomputed before the actions are added, so the Delete action is built
	 * from current counts.
	 */
	@Override
    protected ArrayList<BarButtonItem> getLeftToolbarEditItems() 
    {
    	calculateSelectionInfo();
    	
        ArrayList<BarButtonItem> leftToolbarEditItems = new ArrayList<BarButtonItem>();
                                
        addEditActionToList(leftToolbarEditItems, R.id.actionDelete);                
        
        return leftToolbarEditItems;
    }
    
    /**
     * Select All and Rename sit on the right side, after a fresh selection count.
     */
    @Override
    protected ArrayList<BarButtonItem> getRightToolbarEditItems()
    {
    	calculateSelectionInfo();
    	
        ArrayList<BarButtonItem> rightEditToolbarItems = new ArrayList<BarButtonItem>();        
        
        addEditActionToList(rightEditToolbarItems, R.id.actionSelectAll);        
       
        addEditActionToList(rightEditToolbarItems, R.id.actionRename);
        
        return rightEditToolbarItems;
    }
	
    /**
     * Every selected playlist counts as a folder, so the folder flag is true whenever anything is
     * selected. The audio/video and compressed flags are always false here.
     */
    @Override
    protected void calculateSelectionInfo()
    {
        m_SelectedItemsCount = m_ItemInfos_Selected.size();
        
        m_SeletectedItemsHasFolder = m_SelectedItemsCount>0;
        
        m_SeletectedItemsHasAudioOrVideoFile = false;
        m_SelectedItemsHasCompressedFile = false;
    }
    
    /**
     * Contents are always reread from preferences rather than taken from m_ItemInfos.
     */
    @Override
    protected ArrayList<PlaylistItem> loadCurrentFolderContents()
    {   
    	return loadFromPreferences(AppImpl.getContext());
    }    
    
    /**
     * Prompts for a name and adds a new, empty playlist dated now, keeping the dialog open while
     * the name is blank or already taken.
     */
    public void onAddNewPlaylist()
	{
    	AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
    	final EditText input = new EditText(getActivity());
    	input.setSingleLine();
    	input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);    
    	alert.setView(input);
		alert.setIcon(R.drawable.ic_menu_add);
		alert.setTitle(CommonUtility.getLocalizedString(R.string.NewPlaylist));
		alert.setMessage(CommonUtility.getLocalizedString(R.string.addNewItemMessage));		
		final  AlertDialog alDialog = alert.create();
		
		// Both buttons get empty listeners; the positive button's real handling is attached after
		// the dialog is shown.
		alDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) 
            {
            	
            }});

		alDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.Ok), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) 
            {
            	
            }});
        		
		// show() must come first, because the dialog's buttons exist only once it is shown, and
		// getButton below relies on that.
		alDialog.show();
		
		// Replace the default click handling so the dialog stays open on invalid input
		Button okButton = alDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		okButton.setOnClickListener(new View.OnClickListener() 
		{	                    
            @Override
            public void onClick(View v) 
            {
            	String strNewPlaylist =  input.getText().toString();
            	// Only blank or all-space names are rejected here. The name is kept untrimmed, so
            	// "Mix" and "Mix " count as different playlists.
            	if (input == null || strNewPlaylist.trim().equals(""))
            	{
            		AlertDialog.Builder alertWrong = new AlertDialog.Builder(getActivity());
        			alertWrong.setIcon(R.drawable.ic_menu_about);
        			alertWrong.setMessage(CommonUtility.getLocalizedString(R.string.PleaseChooseAName));
        			alertWrong.setNegativeButton(CommonUtility.getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener()
    				{								
    					@Override
    					public void onClick(DialogInterface dialog, int which) 
    					{													
    					}
    				});    
            		
            		alertWrong.show();            			
            		return;
            	}
            	
            	// The duplicate check is an exact, case-sensitive name match.
            	if(!isPlaylistNameExist(strNewPlaylist))
            	{           		
            		PlaylistItem playlist = new PlaylistItem();
            		playlist.setName(strNewPlaylist);
            		Date currentDate = new Date();
            		playlist.setDate(currentDate);
            		// The new playlist goes at the end of m_ItemInfos, and the whole list is then
            		// rewritten under the Playlists key, the key
            		// checkNeedReloadDataForPreferenceKey answers true for.
            		m_ItemInfos.add(playlist);
                    saveToPreferences(m_ItemInfos, AppImpl.getContext());
            		
                    alDialog.dismiss();
            	}
            	else
    			{
    				AlertDialog.Builder alertWrong = new AlertDialog.Builder(getActivity());
    				alertWrong.setIcon(R.drawable.ic_menu_about);
    				alertWrong.setMessage(String.format(getResources().getString(R.string.ReadNameFailMessage), strNewPlaylist));
    				alertWrong.setNegativeButton(CommonUtility.getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener()
    				{								
    					@Override
    					public void onClick(DialogInterface dialog, int which) 
    					{													
    					}
    				});    
    				
    				alertWrong.show();
    			}                
            }
        });
	}
	
	/**
	 * Builds a probe playlist carrying only the name; because PlaylistItem.equals compares names,
	 * indexOf finds any stored playlist with the same name.
	 */
	private boolean isPlaylistNameExist(String strName)
	{
		boolean isExist = false;		
		ArrayList<PlaylistItem> arrItems = m_ItemInfos;
		
		PlaylistItem playlistItem = new PlaylistItem();
		playlistItem.setName(strName);
		if (arrItems.indexOf(playlistItem) != -1)
        {
			isExist = true;
        }       
		
		return isExist;
	}
	
	@Override
	protected void openFolder(PlaylistItem itemInfoSelectedItem)
	{
	    String name = itemInfoSelectedItem.getName();
	    // The content browser is given the playlist's name and this fragment, and is pushed onto
	    // the navigation stack.
	    PlaylistContentBrowser playlistContent = new PlaylistContentBrowser(name, this);
	    
	    getNavigationManager().pushFragment(playlistContent, true);
	}
	
	/**
	 * The context menu for a single playlist offers Rename, Delete and Dismiss, in that order,
	 * whatever playlist is chosen.
	 */
	@Override
	protected ArrayList<CustomMenuItem> getCustomMenuItemsForSelectedItemInfo(PlaylistItem itemInfo)
    {
        ArrayList<CustomMenuItem> menuItems = new ArrayList<CustomMenuItem>();
        CustomMenuItem item = null;
        item = new CustomMenuItem(CommonUtility.getLocalizedString(R.string.Rename), R.drawable.ic_menu_rename, R.id.actionRename);    
        menuItems.add(item);            
        
        item = new CustomMenuItem(CommonUtility.getLocalizedString(R.string.Delete), R.drawable.ic_menu_delete, R.id.actionDelete);    
        menuItems.add(item);            
        
        item = new CustomMenuItem(CommonUtility.getLocalizedString(R.string.Dismiss), R.drawable.ic_menu_dismiss, R.id.actionDismiss);    
        menuItems.add(item);            
        
        return menuItems;
    }
	
	/**
	 * Opens a dialog prefilled with the current name and applies the new name after the same blank
	 * and duplicate checks used for creation.
	 */
	@Override
	protected void onRenameItem(PlaylistItem playlist)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle(CommonUtility.getLocalizedString(R.string.Rename));
		alert.setIcon(R.drawable.ic_menu_rename);
		
		final EditText input = new EditText(getActivity());
		String strPlaylist = playlist.getName();
		input.setText(strPlaylist);
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		alert.setView(input);
		
		alert.setMessage(CommonUtility.getLocalizedString(R.string.EnterNewName));
		final  AlertDialog alDialog = alert.create();
        
		alDialog.setButton(AlertDialog.BUTTON_NEGATIVE, CommonUtility.getLocalizedString(R.string.Cancel), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) 
            {
            	
            }});

		alDialog.setButton(AlertDialog.BUTTON_POSITIVE, CommonUtility.getLocalizedString(R.string.Rename), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) 
            {
            	
            }});
		
		alDialog.show();
        Button okButton = alDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        
        okButton.setOnClickListener(new View.OnClickListener() 
				{	                    
	            @Override
	            public void onClick(View v) 
	            {
	            	String strNewPlaylist =  input.getText().toString();
	            	if (strNewPlaylist.trim().equals(""))
	    			{
	    				AlertDialog.Builder alertWrong = new AlertDialog.Builder(getActivity());
	        			alertWrong.setIcon(R.drawable.ic_menu_about);
	        			alertWrong.setMessage(CommonUtility.getLocalizedString(R.string.PleaseChooseAName));
	        			alertWrong.setNegativeButton(CommonUtility.getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener()
	    				{								
	    					@Override
	    					public void onClick(DialogInterface dialog, int which) 
	    					{													
	    					}
	    				});    
	    				
	                    alertWrong.show();
	    				return;
	    			}
	    
	    			// An unchanged name just closes the dialog. Without this step, the duplicate
	    			// check below would find the playlist itself and refuse the rename.
	    			if(strNewPlaylist.equals(strPlaylist))
	    			{
	    				alDialog.dismiss();
	    			}
	    			else if(!isPlaylistNameExist(strNewPlaylist))
	    			{			
	    				alDialog.dismiss();
	    				// The playlist object is renamed in place, then m_ItemInfos is serialized
	    				// again and saved.
	    				playlist.setName(strNewPlaylist);
	    				saveToPreferences(m_ItemInfos, AppImpl.getContext());
	    			}
	    			else
	    			{
	    				AlertDialog.Builder alertWrong = new AlertDialog.Builder(getActivity());
	    				alertWrong.setIcon(R.drawable.ic_menu_about);
	    				alertWrong.setMessage(String.format(CommonUtility.getLocalizedString(R.string.ReadNameFailMessage), strNewPlaylist));
	    				alertWrong.setNegativeButton(CommonUtility.getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener()
	    				{								
	    					@Override
	    					public void onClick(DialogInterface dialog, int which) 
	    					{													
	    					}
	    				});    
	    				
	    				alertWrong.show();
	    			}
	                
	            }
	        });        
	}
	
	@Override
    protected void onDeleteItems(ArrayList<PlaylistItem> arrayItemInfo)
    {
        deleteItems(arrayItemInfo);                
    }
	
	@Override
	protected void deleteItems(ArrayList<PlaylistItem> arrayItemInfo)
    {
		// removeAll matches through PlaylistItem.equals, so every stored playlist whose name
		// equals a selected one is removed. The remaining list is then saved.
		m_ItemInfos.removeAll(arrayItemInfo);
    	saveToPreferences(m_ItemInfos, AppImpl.getContext());    	
    }

	/**
	 * Splits the stored string on blank lines ("\n\n") into one chunk per playlist and parses each
	 * chunk with loadPlaylistFromString. An exception ends the loop silently and returns the
	 * playlists parsed so far, so a missing or empty value yields an empty list.
	 */
	public static ArrayList<PlaylistItem> loadFromPreferences(Context context)
	{
		ArrayList<PlaylistItem> playlistItems = new ArrayList<PlaylistItem>();
		
	    try 
        {
            SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String strPlaylistsInfo = app_preferences.getString(PREF_PLAYLISTS, kPrefDefaulPlaylists);
            if (strPlaylistsInfo != null && strPlaylistsInfo != "")
            {
                String[] playlists = strPlaylistsInfo.split("\n\n");
                for (int i=0;i<playlists.length;i++)
                {
                    // Chunks of two characters or fewer are skipped rather than parsed.
                    if (playlists[i].length()>2)
                    {                        
                        PlaylistItem playlist = new PlaylistItem();
                        playlist.loadPlaylistFromString(playlists[i]);
                        playlistItems.add(playlist);
                    }
                }
            }
                
        } catch (Exception e) 
        {                   
        }
	    
	    return playlistItems;
	}

	/**
	 * Joins each playlist's getPlaylistInfo string with a blank line and writes the result with a
	 * synchronous commit. For example, playlists A and B are stored as "infoA\n\ninfoB", and an
	 * empty list stores an empty string. Any exception is swallowed, and in that case nothing is
	 * written.
	 */
	public static void saveToPreferences(ArrayList<PlaylistItem> playlistItems, Context context)
	{
		try 
        {
            PlaylistItem playlist2 = new PlaylistItem();            
            String strPlaylistsInfo = "";
            for (int i=0;i<playlistItems.size();i++)
            {
                PlaylistItem playlist = playlistItems.get(i);
                
                // The separator goes only between entries, never before the first, which keeps the
                // split in loadFromPreferences from producing a leading empty chunk.
                if (strPlaylistsInfo.length() > 0)
                {
                    strPlaylistsInfo += "\n\n";
                }
                strPlaylistsInfo += playlist.getPlaylistInfo();
            }
            
            SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = app_preferences.edit();
            
            editor.putString(PREF_PLAYLISTS, strPlaylistsInfo);
            editor.commit();
                
        } catch (Exception e) 
        {          
        }
	}
	
	/**
	 * Only a change to the Playlists key itself calls for reloading the data.
	 */
	@Override 
    protected boolean checkNeedReloadDataForPreferenceKey(String key)
    {
        boolean needUpdate = false;
            
        if (PREF_PLAYLISTS.equals(key)) 
        {
            needUpdate = true;
        }
                        
        return needUpdate;
    }
    
    /**
     * Sorting is off, so playlists appear in the stored order, and no preference key triggers a
     * resort.
     */
    @Override
    protected boolean isSupportSortData()
    {
        return false;
    }
    
    @Override
    protected boolean checkNeedResortDataForPreferenceKey(String key)
    {
        return false;
    }
    
    /**
     * These display and thumbnail keys and the share server status key only refresh the UI,
     * without reloading data.
     */
    @Override 
    protected boolean checkNeedUpdateUIDataForPreferenceKey(String key)
    {
        boolean needUpdate;        
        
        if ("ThumbnailSize".equals(key) ||
            "LocalDisplayFilesAsThumbnail".equals(key) ||          
            "LocalThumbnailImageAt".equals(key) ||
            "NetworkDisplayFilesAsThumbnail".equals(key) ||          
            "NetworkThumbnailImageAt".equals(key) || 
            "NetworkLoadThumbnailFromArtworks".equals(key) || 
            "DisplayLocalThumbnail".equals(key) || 
            HTTPService.PREF_SHARE_SERVER_STATUS.equals(key))
         {
             needUpdate = true;
         }         
         else
         {
             needUpdate = false;
         }
        
        return needUpdate;
    }
 	
	/**
	 * The end text is the count label that PlaylistItem.setSize builds; a null view is skipped.
	 */
	@Override
	public void updateItemEndTextForView(PlaylistItem itemInfo, TextView et)
    {
		if (et!=null)
		{
			String strSize = itemInfo.getSizeDescription();
	        et.setText(strSize);
		}
    }
}
