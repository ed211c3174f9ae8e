package com.zendatia.BUZZPlayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.zendatia.BUZZPlayer.baseUI.BarButtonItem;
import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.NavigationFragment;
import com.zendatia.BUZZPlayer.baseUI.ProgressDialogFragment;
import com.zendatia.BUZZPlayer.settings.SettingsNetworkFragment;
import com.zendatia.webdavclient.DavResource;
import com.zendatia.webdavclient.Sardine;
import com.zendatia.webdavclient.SardineFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Fragment for one remote folder, built on the generic file browser with ShareItemInfo rows. One
 * instance exists per folder level: openFolder creates a fresh instance for each child folder
 * instead of reloading this one.
 */
public class SMBServerContentBrowser extends BaseFileBrowser<ShareItemInfo> {
    /**
     * Bundle keys that openFolder writes and setInitArguments reads, so the root, the current path
     * and the display name are handed from a parent folder to its child.
     */
    public static final String STR_KEY_CURRENT_SHARE_PATH = "currentSharePath";
    public static final String STR_KEY_CURRENT_SHARE_NAME = "currentShareName";
    public static final String STR_KEY_ROOT_SHARE_PATH = "rootSharePath";
    public static final String STR_KEY_SERVER_INFO_STRING = "serverInfoString";

	private String _strRootSharePath;
	private String _strCurrentSharePath;
    private ServerItemInfo mServerInfo = null;
    private String m_OriginalTitle = null;
    private ProgressDialogFragment mProgressDialog;
    /**
     * Written by the upload thread and read by the cancel handler on the UI thread, so it is
     * volatile. It is non-null only while a WebDAV put is in progress.
     */
    private volatile Sardine mSardineUploader = null;
    /**
     * Set when an upload starts and cleared by a cancel or by the final cleanup. The upload loop
     * reads it after each file, and updateUploadProgress reads it to decide whether to post
     * progress at all.
     */
    private volatile Boolean mIsUploading = false;
    /**
     * Bytes of the current file sent so far. It is reset to 0 before each WebDAV file, so the
     * progress bar restarts for every file.
     */
    private long mUploadProgress = 0;
    /**
     * Result slot shared with the WebDAV worker threads: 0 means success and 1 means failure. The
     * starting thread reads it only after join() returns, which is what makes the worker's write
     * visible.
     */
    private int mTemporaryError = 0;

    /**
     * Turns on the filter popup and starts in media mode 2, which updatePopupBrowseModeState
     * treats as folder browse mode. The default sub mode of 15 is 1|2|4|8, so the folder, video,
     * audio and other filters all start enabled.
     */
    public SMBServerContentBrowser(){
        super();
        mSupportBrowseFilterPopup = true;
        mMediaMode = 2;
        mMediaSubMode = CommonUtility.getIntValueFromPreference("mediaSubMode", 15);
    }

    @Override
    public void setInitArguments(Bundle args) {
        // The base class sees the arguments first. mServerInfo is dereferenced below, so
        // setServerInfo must be called before this method. When args is null, both paths stay
        // unset and no title is set.
        super.setInitArguments(args);
       
        if (args != null) {
        	// Share path of the server; its scheme chooses between the UPnP branch and the branch
        	// used for every other scheme.
        	String shareFullPath = mServerInfo.getShareFullPath();
        	String rootShareSath = args.getString(STR_KEY_ROOT_SHARE_PATH);
        	String currentKey = args.getString(STR_KEY_CURRENT_SHARE_PATH);
        	String shareName = args.getString(STR_KEY_CURRENT_SHARE_NAME);
            if (shareFullPath.startsWith("msv://")) {
                boolean isRootUPNPPath = false;
                // Check for root share path.
                if (rootShareSath != null) {
                    // Assign the root share path to field.
                	_strRootSharePath = rootShareSath;
                } else {
                    // Add this connected server to preference.
                    BUZZNetworkFileBrowser.addConnectedServerToPreference(mServerInfo);
                    int posSlashSlash = shareFullPath.indexOf("://");
                    if (posSlashSlash != -1) {
                        int posAddressStart = posSlashSlash + 3;
						int posAddressEnd = shareFullPath.indexOf("/", posAddressStart);
                        if (posAddressEnd != -1) {
                            _strRootSharePath = shareFullPath.substring(0, posAddressEnd);
                        } else {
                            // There is no slash after the address, so the share path is the server
                            // root itself. This flag makes the current path get a "/0" object ID
                            // below.
                            isRootUPNPPath = true;
                            _strRootSharePath = shareFullPath;
                        }
                    }
                }

                if (currentKey != null) {
                    _strCurrentSharePath = currentKey;
                } else {
                    if (isRootUPNPPath) {
                        shareFullPath += "/0";
                    }
                    _strCurrentSharePath = shareFullPath;
                }
            } else {
                // Check for root share path.
                if (rootShareSath != null) {
                    // Assign the root share path to field.
                	_strRootSharePath = rootShareSath;
                } else {
                	// For smb, afp, ftp and dav the whole share path is the root unless a parent
                	// folder passed one down.
                	_strRootSharePath = shareFullPath;
                }
                if (currentKey != null) {
                    _strCurrentSharePath = currentKey;
                } else {
                    // With no folder path passed, the fragment shows the root itself.
                    _strCurrentSharePath = _strRootSharePath;
                }
            }
            // A child folder shows its own name; the first level shows the server's display name.
            // The value is kept in m_OriginalTitle because getTitle and getSubTitle move it to the
            // subtitle while editing.
            String title;
            if (shareName != null) {
                title = shareName;
            } else {
                title = mServerInfo.getDisplayShareName();
            }
            m_OriginalTitle = title;
            setTitle(title);
        }
    }

    /**
     * Has to run before setInitArguments, which reads this field at once. openFolder keeps that
     * order for child folders.
     */
    public void setServerInfo(ServerItemInfo info) {
		mServerInfo = info;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.local, container, false);
        return view;
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

    /**
     * Handles a tap on the progress dialog background as a cancel. The flag is cleared first, so
     * the upload loop stops after the current file and does not report its error. Only a WebDAV
     * transfer can be aborted mid-file; the field is copied to a local because the upload thread
     * can set it to null at any moment.
     */
    private void onClickProgressBackground(){
        if(mIsUploading){
            mIsUploading = false;
            Sardine uploader = mSardineUploader;
            if (uploader != null) {
                try {
                    uploader.abort();
                } catch (Exception e) {/* Nothing to do */}
            }
        }
    }

	@Override
	public Bundle getBackArguments() {
        // No state is passed back to the previous fragment.
        Bundle args = new Bundle();        
		return args;
	}

	@Override
	public boolean isCanGoBack() {
		// Reports that this fragment does not handle back navigation itself; didBackPressed below
		// does nothing for the same reason.
		return false;
	}
	
	@Override
	public void didBackPressed() {
		
	}
	
    @Override
    public String getTitle() {
		// While editing, the base class title is shown and the folder name moves to the subtitle,
		// as getSubTitle below does.
		return isEditting()?super.getTitle():m_OriginalTitle;
    }
    
    @Override
	public String getSubTitle() {
		return isEditting()?m_OriginalTitle:super.getSubTitle();
	}
	
	/**
	 * Parses a UPnP browse reply: one item per line, with fields split by ";" as 0 name, 1 link, 2
	 * object ID, 4 type, 5 size and 6 date. Fields 5 and 6 are read only when at least seven
	 * fields exist. A bad line (too few fields, or a type that is not a number) throws, and the
	 * catch returns the items parsed before it. Example: "Movies;L;12;x;1" has type 1, so it
	 * becomes a directory whose share link is "12".
	 */
	public ArrayList<ShareItemInfo> loadUPNPSharesFromString(String _strShares_) {
		
		ArrayList<ShareItemInfo> newData = new ArrayList<ShareItemInfo>();
        try {
			String[] arrayShares = _strShares_.split("\n");
			
			for (int i = 0; i < arrayShares.length; i++) {
				ShareItemInfo shareItem = new ShareItemInfo();
				String shareString = arrayShares[i];
				String[] shareArray = shareString.split(";");
				String itemName = shareArray[0];
				String itemLink = shareArray[1];
				String itemID = shareArray[2];
				int itemType = Integer.parseInt(shareArray[4]);
				// Names starting with "." are dropped. Files also need a visible file type, while
				// directories always pass this check.
				if(!itemName.startsWith(".") && 
						(BUZZPlayer.isVisibleFileType(itemName) || itemType != 8)) {
                    /*
                     (itemType != 8) means that it is a directory.
                     */
                    shareItem.setName(itemName);
					if (itemType != 8) {
                        shareItem.setShareLink(itemID);
                    } else {
                        shareItem.setShareLink(itemLink);
                    }
                    if (shareArray.length > 6) {
						String strSize = shareArray[5];
						String strDate = shareArray[6];
						// The UPnP date is kept as text, not parsed. A size with spaces around it
						// is trimmed before parsing.
						shareItem.setDateDescription(strDate);
						shareItem.setSize(Long.parseLong(strSize.trim()));
					}
                    if (itemType != 8) {
                        shareItem.setIsDirectory(true);
                    } else {
                        shareItem.setType(CommonUtility.typeOfFile(itemName));
                    }
					// Each row carries the server info so that getShareFullPath can build full
					// paths and thumbnails can be fetched with the same server details.
					shareItem.setServerInfo(mServerInfo);
                    shareItem.setThumbnailSourcePath(shareItem.getShareFullPath(true, true));
					// Check for show any non system files.
					if (shouldAddToAllItemsList(shareItem)) {
						newData.add(shareItem);
                    }
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
        return newData;
	}

	/**
	 * Converts a WebDAV listing into rows. There is no catch here, so a failure in one resource
	 * ends the whole call, and loadCurrentFolderContents catches it there and returns null. Names
	 * starting with "." are skipped.
	 */
	public ArrayList<ShareItemInfo> loadDAVSharesFromDavResources(List<DavResource> resources) {
        ArrayList<ShareItemInfo> newData = new ArrayList<ShareItemInfo>();
		int count = 0;
        for (DavResource res : resources) {
			count++;
			String itemName = res.getName();
			
			// Only the first resource is checked. If its path ends with "/" plus its own name, it
			// is taken to be the listed folder itself and is not shown as a child.
			if (count == 1) {
				String checkPath = "/" + itemName;
				if (res.getPath().endsWith(checkPath))
					continue;
			}
			
			if(!itemName.startsWith(".")) {
				String rootPath = _strRootSharePath;
                int splashPos = rootPath.indexOf("/", 10);
                if (splashPos > 0) {
                    rootPath = rootPath.substring(0, splashPos);
                }
				
				String path = rootPath + res.getPath();
				Date date = res.getModified();
				// Content length comes as a Long and is passed straight to setSize, together with
				// the modified Date.
				Long len = res.getContentLength();

				ShareItemInfo shareItem = new ShareItemInfo();
				shareItem.setName(itemName);
				shareItem.setShareLink(path);
				if (res.isDirectory()) {
					shareItem.setIsDirectory(true);
				} else {
					shareItem.setType(CommonUtility.typeOfFile(itemName));
				}
				shareItem.setDate(date);
				shareItem.setSize(len);
				shareItem.setServerInfo(mServerInfo);
                shareItem.setThumbnailSourcePath(shareItem.getShareFullPath(true, true));
				// Check for show any non system files.
				if (shouldAddToAllItemsList(shareItem)) {
					newData.add(shareItem);
				}
			}
		}
        return newData;
	}

	/**
	 * Parses native SMB, AFP or FTP listings: fields split by ";" as 0 type, 1 name, 2 parent
	 * path, 3 size and 4 date. The link is parent plus "/" plus name. Type 8 is a file and any
	 * other type a directory. Size and date are read only when a fourth field exists. Any parse
	 * failure stops the whole listing, and the rows parsed so far are returned.
	 */
	public ArrayList<ShareItemInfo> loadSMBSharesFromString(String _strShares_, boolean isFTP) {
        ArrayList<ShareItemInfo> newData = new ArrayList<ShareItemInfo>();
        try {
            String[] arrayShares = _strShares_.split("\n");
            mServerInfo.getUserName();
            mServerInfo.getPassword();

            for (int i = 0; i < arrayShares.length; i++) {
                ShareItemInfo shareItem = new ShareItemInfo();
                String shareString = arrayShares[i];
                String[] shareArray = shareString.split(";");
                int itemType = Integer.parseInt(shareArray[0]);

                String itemName = shareArray[1];
                if (!itemName.startsWith(".") &&
                        (BUZZPlayer.isVisibleFileType(itemName) || itemType != 8)) {
                    String parent = shareArray[2];
                    shareItem.setName(itemName);
                    shareItem.setShareLink(parent + "/" + itemName);
                    shareItem.setServerInfo(mServerInfo);
                    if (itemType != 8) {
                        shareItem.setIsDirectory(true);
                    } else {
                        shareItem.setType(CommonUtility.typeOfFile(itemName));
                    }
                    if (shareArray.length > 3) {
                        String strSize = shareArray[3];
                        String strDate = shareArray.length > 4 ? shareArray[4] : null;
                        if (strDate != null && strDate.length() > 0) {
                            // FTP dates are shown as the server's text. SMB and AFP send seconds,
                            // which are multiplied by 1000 to give the milliseconds Date expects,
                            // so "60" becomes 60000 ms. A value that is not a number is kept as
                            // text.
                            if (isFTP) {
                                shareItem.setDateDescription(strDate);
                            } else {
                                try {
                                    Date date = new Date(Long.parseLong(strDate) * 1000);
                                    if (date != null) {
                                        shareItem.setDate(date);
                                    }
                                } catch (Exception e) {
                                    shareItem.setDateDescription(strDate);
                                }

                            }
                        } else {
                            // Empty or missing dates are stored as the description, which may be
                            // null.
                            shareItem.setDateDescription(strDate);
                        }

                        // A size that is not a number throws here, and the outer catch ends the
                        // parse for all remaining lines.
                        shareItem.setSize(Long.parseLong(strSize.trim()));
                    }
                    // The thumbnail source is the row's full path, built the same way as in the
                    // other two parsers.
                    shareItem.setThumbnailSourcePath(shareItem.getShareFullPath(true, true));
                    // Check for show any non system files.
                    if (shouldAddToAllItemsList(shareItem)) {
                        newData.add(shareItem);
                    }
                }
            }
		} catch (Exception e) {/*Nothing to do */}
        return newData;
	}

	@Override
	protected ArrayList<ShareItemInfo> loadCurrentFolderContents() {
        // Get the items from shares.
        ArrayList<ShareItemInfo> newData = null;

        // Returns null rather than an empty list when the listing fails, is empty, or throws;
        // every exception is swallowed by the outer catch. Dialogs are posted with runOnUiThread,
        // so this method does no direct UI work.
        try {
            String strShareName = mServerInfo.getShareFullPath();
            if (strShareName.startsWith("msv://")) {
                String shareID = null;
                int slashIndex = _strCurrentSharePath.lastIndexOf("/");
                if (slashIndex > 0) {
                    shareID = _strCurrentSharePath.substring(slashIndex + 1, _strCurrentSharePath.length());
                }

                String strUrlForBrowse = _strRootSharePath + "/" + shareID + "/";
                strUrlForBrowse = strUrlForBrowse.replaceFirst("msv://", "upnp://");
                String sharesString = UPNPDiscoverThread.nativeBrowse(strUrlForBrowse);
                if ((sharesString != null && (sharesString.length() > 0))) {
                    // A one-character reply is an error code, not a listing. Code 2 shows the
                    // authentication message and any other code the connection message. A
                    // one-character reply that is not a digit throws, and null is returned.
                    if (sharesString.length() == 1) {
                        int errorCode = Integer.parseInt(sharesString);
                        displayBrowseServerMessageWithErrorCode(errorCode);
                    } else {
                        newData = loadUPNPSharesFromString(sharesString);
                    }
                }
            } else if (strShareName.startsWith("smb://") || strShareName.startsWith("afp://")
                    || strShareName.startsWith("ftp://") || strShareName.startsWith("dav://")) {

                // Check for user name and password.
                if ((mServerInfo.getUserName() == null) &&
                        (mServerInfo.getPassword() == null)) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                            alert.setTitle(CommonUtility.getLocalizedString(R.string.AuthenticationRequired));
                            alert.setIcon(R.drawable.ic_menu_more);

                            final View v = ((LayoutInflater) getActivity().getSystemService(
                                    Context.LAYOUT_INFLATER_SERVICE)).inflate(
                                    R.layout.authentication, null);
                            final EditText edtUserName = (EditText) v.findViewById(R.id.usenametext);
                            // The visible-password variation keeps the user name readable in plain
                            // text while still using a text keyboard.
                            edtUserName.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                                    | InputType.TYPE_CLASS_TEXT);

                            EditText edtPassword = (EditText) v.findViewById(R.id.passwordtext);
                            edtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                                    | InputType.TYPE_CLASS_TEXT);
                            alert.setView(v);

                            alert.setPositiveButton(CommonUtility.getLocalizedString(
                                    R.string.Connect), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The password field is found again inside the inflated view;
                                    // the earlier local variable belongs to the enclosing run()
                                    // method.
                                    EditText edtPassword = (EditText) v.findViewById(R.id.passwordtext);
                                    mServerInfo.setUserName(edtUserName.getText().toString());
                                    mServerInfo.setPassword(edtPassword.getText().toString());
                                    try {
                                        BUZZNetworkFileBrowser.addConnectedServerToPreference(mServerInfo);
                                    } catch (Exception e) { /* Nothing to do */ }
                                    startLoadingItems(true);
                                }
                            });

                            alert.setNegativeButton(CommonUtility.getLocalizedString(
                                    R.string.Cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    //Cancel
                                }
                            });
                            alert.show();
                        }
                    });
                } else {
                    if (strShareName.startsWith("dav://")) {
                        if (_strCurrentSharePath == null) {
                            _strCurrentSharePath = _strRootSharePath;
                        }
                        String realPath = _strCurrentSharePath.replace("dav://", "http://" + mServerInfo.getUserName() + ":" + mServerInfo.getPassword() + "@");
                        try {
                            Sardine sardine = SardineFactory.begin();
                            List<DavResource> resources = sardine.list(realPath);
                            newData = loadDAVSharesFromDavResources(resources);
                        } catch (IOException e) {
                            Log.i("aaa", "#####: " + e);
                            int errorCode = 1;
                            displayBrowseServerMessageWithErrorCode(errorCode);
                        }
                    } else {
                        // SMB, AFP and FTP all go through the native helper, which chooses the
                        // call by the scheme of the current folder.
                        newData = loadFTPOrSMBShares();
                    }
                }
            }
        } catch (Exception e) {/* Nothing to do */}
        return newData;
	}

    /**
     * Chooses the native listing call by the scheme of the current folder path, not the server
     * path. Only FTP sets isFtp, so AFP and SMB dates are parsed as numeric seconds. An unknown
     * scheme leaves the reply null, and null is returned.
     */
    private ArrayList<ShareItemInfo> loadFTPOrSMBShares() {
        ArrayList<ShareItemInfo> newData = null;
        String strUser = mServerInfo.getUserName();
        String strPassword = mServerInfo.getPassword();

        String sharesString = null;
        Boolean isFtp = false;

        if (_strCurrentSharePath.startsWith("smb://")) {
            sharesString = ((BUZZPlayer) getActivity()).m_ServerBrowser.
                    getSMBItemsFromShares(_strCurrentSharePath, strUser, strPassword);
        } else if (_strCurrentSharePath.startsWith("ftp://")) {
            sharesString = ((BUZZPlayer) getActivity()).m_ServerBrowser.
                    getFTPItemsFromShares(_strCurrentSharePath, strUser, strPassword);
            isFtp = true;
        } else if (_strCurrentSharePath.startsWith("afp://")) {
            sharesString = ((BUZZPlayer) getActivity()).m_ServerBrowser.
                    getAFPItemsFromShares(_strCurrentSharePath, strUser, strPassword);
        }

        // Same convention as the UPnP reply: one character is an error code, and a longer string
        // is the listing.
        if ((sharesString != null && (sharesString.length() > 0))) {
            if (sharesString.length() == 1) {
                //error
                int errorCode = Integer.parseInt(sharesString);
                displayBrowseServerMessageWithErrorCode(errorCode);
            } else {
                newData = loadSMBSharesFromString(sharesString, isFtp);
            }
        }
        return newData;
    }

    /**
     * Posts the dialog to the UI thread, so callers on any thread may use it. Code 2 is shown as
     * an authentication error. Every other value, including the 1 used for WebDAV failures, is
     * shown as a connection error naming the server.
     */
    private void displayBrowseServerMessageWithErrorCode(final int errorCode) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String strTitle = null;
                String strMessage = null;
                if (errorCode == 2) {
                    strTitle = CommonUtility.getLocalizedString(R.string.AuthenticationError);
                    strMessage = CommonUtility.getLocalizedString(R.string.AuthenticationErrorMessage);
                } else {
                    strTitle = CommonUtility.getLocalizedString(R.string.ConnectionError);
                    strMessage = CommonUtility.getLocalizedString(R.string.ConnectionErrorMessage,
                            mServerInfo.getDisplayShareName());
                }

                new AlertDialog.Builder(getActivity())
                        .setTitle(strTitle)
                        .setIcon(R.drawable.ic_menu_about)
                        .setMessage(strMessage)
                        .setNeutralButton(CommonUtility.getLocalizedString(
                                R.string.Ok), null)
                        .show();
            }
        });
    }

    @Override
    protected void openFolder(ShareItemInfo item){
        try {
            // Works on a copy, so changing the share link for the child folder leaves this
            // folder's server info unchanged.
            ServerItemInfo folderServerInfo = mServerInfo.clone();

            Bundle args = new Bundle();
            String name = item.getName();
            String folderSharePath = null;

            // Check for root share path.
            if (_strCurrentSharePath.startsWith("msv://")){
                String shareID = item.getShareFullPath(false, false);
                folderSharePath = _strCurrentSharePath + "/" + shareID;
            } else if (_strCurrentSharePath.startsWith("dav://")) {
                // URLEncoder uses form encoding, which turns spaces into "+", so they are swapped
                // for "%20" to fit a URL path. Example: "My Clips" becomes "My+Clips" and then
                // "My%20Clips".
                String encodeFolderName = URLEncoder.encode(name, "utf-8");
                encodeFolderName = encodeFolderName.replace("+", "%20");
                folderSharePath = _strCurrentSharePath + "/" + encodeFolderName;
            } else if(_strCurrentSharePath.startsWith("afp://") ||
                    _strCurrentSharePath.startsWith("smb://") ||
                    _strCurrentSharePath.startsWith("ftp://")) {
                // SMB, AFP and FTP rows already hold the full child path built by
                // loadSMBSharesFromString.
                folderSharePath = item.getShareFullPath(false, false);
            }

            // With an unknown scheme, folderSharePath stays null and the path key is left out. The
            // child then falls back to its server's share path, which is null here.
            folderServerInfo.setShareLink(folderSharePath);
            folderServerInfo.setFolderName(name);
            // Check for root share path.
            if (_strRootSharePath != null) {
                // Assign the root share path to arguments.
                args.putString(STR_KEY_ROOT_SHARE_PATH, _strRootSharePath);
            }
            // Check for share name.
            if (name != null) {
                // Assign the share name to arguments.
                args.putString(STR_KEY_CURRENT_SHARE_NAME, name);
            }
            // Check for share path.
            if (folderSharePath != null) {
                // Assign the share path to arguments.
                args.putString(STR_KEY_CURRENT_SHARE_PATH, folderSharePath);
            }

            // Passing the root keeps the child from registering the server again and from deriving
            // the root once more. setServerInfo runs before setInitArguments because the latter
            // reads the server info. Any exception is logged and no fragment is pushed.
            SMBServerContentBrowser serverBrowser = new SMBServerContentBrowser();
            serverBrowser.setServerInfo(folderServerInfo);
            serverBrowser.setInitArguments(args);
            getNavigationManager().pushFragment(serverBrowser, true);
        } catch (Exception e) {
            Log.i("SMBServerContentBrowser", "exception: " + e.getMessage());
        }
    }

    @Override
    protected ArrayList<CustomMenuItem> getCustomMenuItemsForSelectedItemInfo(ShareItemInfo itemInfo) {
        // Builds the long-press menu in a fixed order. The remember entry's label flips between
        // remember and forget for the current folder, and add-to-playlist appears only for audio
        // or video rows.
        ArrayList<CustomMenuItem> menuItems = new ArrayList<CustomMenuItem>();

        itemInfo.getPath();
        itemInfo.isDirectory();
        boolean isAudioOrVideoFile = itemInfo.isMediaFile();

        CustomMenuItem rememberItem = new CustomMenuItem(CommonUtility.getLocalizedString(
                isPathRemembered()?R.string.ForgetThisPath:R.string.RememberThisPath),
                R.drawable.ic_menu_save, R.id.actionRememberThisPath);
        menuItems.add(rememberItem);
        CustomMenuItem newFolderItem = new CustomMenuItem(CommonUtility.getLocalizedString(R.string.NewFolder),
                R.drawable.ic_menu_add, R.id.actionNewFolder);
        menuItems.add(newFolderItem);
        CustomMenuItem uploadItem = new CustomMenuItem(CommonUtility.getLocalizedString(R.string.Upload),
                R.drawable.ic_menu_upload, R.id.actionUpload);
        menuItems.add(uploadItem);
        CustomMenuItem downloadItem = new CustomMenuItem(CommonUtility.getLocalizedString(
                R.string.Download), R.drawable.ic_menu_download, R.id.actionCopy);
        menuItems.add(downloadItem);
        CustomMenuItem renameItem = new CustomMenuItem(CommonUtility.getLocalizedString(R.string.Rename),
                R.drawable.ic_menu_rename, R.id.actionRename);
        menuItems.add(renameItem);
        CustomMenuItem deleteItem = new CustomMenuItem(CommonUtility.getLocalizedString(R.string.Delete),
                R.drawable.ic_menu_delete, R.id.actionDelete);
        menuItems.add(deleteItem);
        if (isAudioOrVideoFile) {
            CustomMenuItem addToPlaylistItem = new CustomMenuItem(CommonUtility.getLocalizedString(
                    R.string.AddToPlaylist), R.drawable.ic_menu_add_to_playlist,
                    R.id.actionAddToPlaylist);
            menuItems.add(addToPlaylistItem);
        }
        CustomMenuItem dismissItem = new CustomMenuItem(CommonUtility.getLocalizedString(R.string.Dismiss),
                R.drawable.ic_menu_dismiss, R.id.actionDismiss);
        menuItems.add(dismissItem);

        return menuItems;
    }

    protected boolean isPathRemembered(){
        // Checks the current folder, not the server root, against the saved connections, so each
        // subfolder can be remembered on its own.
        boolean isRemembered = BUZZNetworkFileBrowser.isConnectedServerOnPreference(getCurrentPathServerInfo());
        return isRemembered;
    }

    @Override
    protected void onCopyToFolder(ArrayList<ShareItemInfo> items) {
        ((BUZZPlayer) getActivity()).copyToDevice(items);
    }

    @Override
    public BarButtonItem getLeftBarButtonItem() {
		BarButtonItem item = null;
        // While editing, the left bar button becomes New Folder; otherwise the base class button
        // is used.
        if (isEditting()) {
			item = new BarButtonItem(CommonUtility.getLocalizedString(R.string.NewFolder), true, null, false, this);
			item.setItemId(R.id.actionNewFolder);
        } else {
            item = super.getLeftBarButtonItem();
        }
        return item;
    }

    @Override
    protected BarButtonItem addEditActionToList(ArrayList<BarButtonItem> itemList,int actionId) {
        BarButtonItem buttonItem = null;
        if (itemList == null) {
            return buttonItem;
        }
        try {
            if (isEditting()) {
                boolean isSupported = false;
                String strTitle = null;
                boolean isEnabled = true;
                switch (actionId) {
                    case R.id.actionUpload: {
						isSupported = true;
						isEnabled = true;
						strTitle = CommonUtility.getLocalizedString(R.string.Upload);
                        break;
                    }
                    case R.id.actionCopy: {
						isSupported = true;
						// m_SelectedItemsCount is refreshed by calculateSelectionInfo, which both
						// toolbar builders call before adding items.
						if (m_SelectedItemsCount > 0) {
							isEnabled = true;
						} else {
							isEnabled = false;
						}
						strTitle = CommonUtility.getLocalizedString(R.string.Download);
                        break;
                    }
                    case R.id.actionRememberThisPath: {
                        isSupported = true;
						isEnabled = true;
						strTitle = CommonUtility.getLocalizedString(
								isPathRemembered()?R.string.ForgetThisPath:R.string.RememberThisPath);
                        break;
                    }
                }

                if (isSupported) {
					buttonItem = new BarButtonItem(strTitle, true, null, false, this);
					buttonItem.setItemId(actionId);
					buttonItem.mEnable = isEnabled;
                }
            }
            if (buttonItem != null){
                itemList.add(buttonItem);
            }else {
                buttonItem = super.addEditActionToList(itemList, actionId);
            }

        } catch (Exception e) {
            buttonItem = null;
            e.printStackTrace();
        }
        return buttonItem;
    }

    @Override
    protected ArrayList<BarButtonItem> getLeftToolbarEditItems() {
        // Selection counts are refreshed before any button reads them. The left edit toolbar holds
        // only Delete.
        calculateSelectionInfo();
        ArrayList<BarButtonItem> leftToolbarEditItems = new ArrayList<BarButtonItem>();

        addEditActionToList(leftToolbarEditItems, R.id.actionDelete);

        return leftToolbarEditItems;
    }

    @Override
    protected ArrayList<BarButtonItem> getRightToolbarEditItems() {
        calculateSelectionInfo();
        // Buttons appear in the order they are added. Actions that neither this class nor the base
        // class supports add nothing.
        ArrayList<BarButtonItem> rightEditToolbarItems = new ArrayList<BarButtonItem>();

        addEditActionToList(rightEditToolbarItems, R.id.actionSelectAll);
        addEditActionToList(rightEditToolbarItems, R.id.actionCopy);
        addEditActionToList(rightEditToolbarItems, R.id.actionRememberThisPath);
        addEditActionToList(rightEditToolbarItems, R.id.actionUpload);
        addEditActionToList(rightEditToolbarItems, R.id.actionRename);
        addEditActionToList(rightEditToolbarItems, R.id.actionAddToPlaylist);

        return rightEditToolbarItems;
    }

    @Override
    protected void onDeleteItems(final ArrayList<ShareItemInfo> arrayItemInfo) {
        // Deleting from servers is allowed only when the network setting permits it. Otherwise an
        // information dialog is shown and no row is passed on.
        Boolean allow = SettingsNetworkFragment.getCheckAllowToDeleteFilesFromServerPreference();
        if (!allow) {
            String strTitle = CommonUtility.getLocalizedString(R.string.Information);
            String strMessage = CommonUtility.getLocalizedString(R.string.DeleteFromServerInformation);
            new AlertDialog.Builder(getActivity()).setTitle(strTitle).setIcon(R.drawable.ic_menu_about)
                    .setMessage(strMessage)
                    .setNeutralButton(CommonUtility.getLocalizedString(R.string.Ok), null)
                    .show();
        } else {
            super.onDeleteItems(arrayItemInfo);
        }
    }

    @Override
    protected void deleteItems(final ArrayList<ShareItemInfo> arrayItemInfo) {
        String strShareName = mServerInfo.getShareFullPath();
        if (strShareName.startsWith("msv://")) {
            return;
        }

        //Check for WebDAV
        else if (strShareName.startsWith("dav://")) {
            // The delete runs on a worker thread, but join() makes this method wait for it.
            // Deletion stops at the first failure and records 1. The list is reloaded whether or
            // not something failed.
            mTemporaryError = 0;
            Thread findServerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Sardine sardine = SardineFactory.begin();
                    mTemporaryError = 0;
                    for (int i = 0; i < arrayItemInfo.size(); i++) {
                        String realPath = arrayItemInfo.get(i).getShareFullPath(true, true);
                        try {
                            // Only spaces are percent-encoded; every other character is sent as
                            // getShareFullPath returns it.
                            realPath = realPath.replace(" ", "%20");
                            sardine.delete(realPath);
                        } catch (IOException e) {
                            e.printStackTrace();
                            mTemporaryError = 1;
                            break;
                        }
                    }
                }
            });
            findServerThread.start();
            try {
                findServerThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int result = mTemporaryError;
            if (result != 0) {
                displayBrowseServerMessageWithErrorCode(result);
            }
            startLoadingItems(true);
        }else if (strShareName.startsWith("smb://")) {
            // Each item is deleted through the native SMB call, with 1 for a directory and 0 for a
            // file. The first nonzero result is shown and ends the loop. The list reloads only if
            // at least one item was removed. Example: with three items where the second fails,
            // doneCount is 1 and the list reloads; if the first fails, it does not.
            int result = 0;
            String strUser = mServerInfo.getUserName();
            String strPassword = mServerInfo.getPassword();
            int doneCount = 0;
            for (int i = 0; i < arrayItemInfo.size(); i++) {
                String realPath = arrayItemInfo.get(i).getShareFullPath(false, false);
                result = ((BUZZPlayer) getActivity()).m_ServerBrowser
                        .nativeDeleteSambaItem(realPath, strUser, strPassword, arrayItemInfo.get(i).isDirectory() ? 1 : 0);

                if (result != 0) {
                    displayBrowseServerMessageWithErrorCode(result);
                    break;
                }
                doneCount++;
            }
            if (doneCount > 0) {
                startLoadingItems(true);
            }

        } else if (strShareName.startsWith("afp://")) {
            // Same loop as the SMB branch, using the native AFP delete call.
            int result = 0;
            String strUser = mServerInfo.getUserName();
            String strPassword = mServerInfo.getPassword();
            int doneCount = 0;
            for (int i = 0; i < arrayItemInfo.size(); i++) {
                String realPath = arrayItemInfo.get(i).getShareFullPath(false, false);
                result = ((BUZZPlayer) getActivity()).m_ServerBrowser
                        .nativeDeleteAfpItem(realPath, strUser, strPassword, arrayItemInfo.get(i).isDirectory() ? 1 : 0);

                if (result != 0) {
                    displayBrowseServerMessageWithErrorCode(result);
                    break;
                }
                doneCount++;
            }
            if (doneCount > 0) {
                startLoadingItems(true);
            }
        } else if (strShareName.startsWith("ftp://")) {
            // Same loop as the SMB branch, using the native FTP delete call.
            int result = 0;
            String strUser = mServerInfo.getUserName();
            String strPassword = mServerInfo.getPassword();
            int doneCount = 0;
            for (int i = 0; i < arrayItemInfo.size(); i++) {
                String realPath = arrayItemInfo.get(i).getShareFullPath(false, false);
                result = ((BUZZPlayer) getActivity()).m_ServerBrowser
                        .nativeDeleteFtpItem(realPath, strUser, strPassword, arrayItemInfo.get(i).isDirectory() ? 1 : 0);

                if (result != 0) {
                    displayBrowseServerMessageWithErrorCode(result);
                    break;
                }
                doneCount++;
            }
            if (doneCount > 0) {
                startLoadingItems(true);
            }
        }
    }

    @Override
    protected void onCreateNewFolder() {
        ((BUZZPlayer) getActivity()).createNewFolder(new BUZZPlayer.OnCreateFolderListener() {
            @Override
            public void onFolderCreated(String name) {
                setEditting(false);
                startLoadingItems(true);
            }
            @Override
            public int isValidFolderName(String name) {
                // Returns 1 for a blank name or one containing a reserved character, 2 when a
                // listed row already has that name ignoring case, and 0 otherwise. Example: with
                // "Movies" listed, "movies" gives 2.
                int errorCode = 1;
                if (!name.trim().isEmpty()) {
                    String[] ReservedChars = CommonUtility.getInvalidFileNameChars();
                    errorCode = 0;
                    for (String c : ReservedChars) {
                        if (name.indexOf(c) >= 0) {
                            errorCode = 1;
                            break;
                        }
                    }
                    if (errorCode == 0) {
                        for (int i = 0; i < m_ItemInfos.size(); i++) {
                            ShareItemInfo item = m_ItemInfos.get(i);
                            if (item.getName().equalsIgnoreCase(name)) {
                                errorCode = 2;
                                break;
                            }
                        }
                    }
                }
                return errorCode;
            }
            @Override
            public int createFolder(final String name) {
                // Returns 0 on success and nonzero otherwise; UPnP always gives 1.
                int result = 0;
                String strShareName = mServerInfo.getShareFullPath();
                if (strShareName.startsWith("msv://")) {
                    result = 1;
                }
                //Check for WebDAV
                else if (strShareName.startsWith("dav://")) {
                    mTemporaryError = 0;
                    Thread findServerThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (_strCurrentSharePath == null) {
                                _strCurrentSharePath = _strRootSharePath;
                            }

                            String realPath = _strCurrentSharePath.replace("dav://", "http://" + mServerInfo.getUserName() + ":" + mServerInfo.getPassword() + "@");
                            realPath = realPath + "/";
                            realPath = realPath + name;
                            realPath = realPath.replace(" ", "%20");

                            Sardine sardine = SardineFactory.begin();
                            try {
                                sardine.createDirectory(realPath);
                                mTemporaryError = 0;
                            } catch (IOException e) {
                                e.printStackTrace();
                                mTemporaryError = 1;
                            }
                        }
                    });
                    findServerThread.start();
                    try {
                        findServerThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    result = mTemporaryError;
                } else if (strShareName.startsWith("smb://")) {
                    String strUser = mServerInfo.getUserName();
                    String strPassword = mServerInfo.getPassword();
                    // The native calls get the current folder path plus "/" plus the new name,
                    // together with the stored credentials.
                    String path = _strCurrentSharePath + "/" + name;
                    result = ((BUZZPlayer) getActivity()).m_ServerBrowser
                            .nativeCreateSambaFolder(path, strUser, strPassword);

                } else if (strShareName.startsWith("afp://")) {
                    String strUser = mServerInfo.getUserName();
                    String strPassword = mServerInfo.getPassword();
                    String path = _strCurrentSharePath + "/" + name;
                    result = ((BUZZPlayer) getActivity()).m_ServerBrowser
                            .nativeCreateAfpFolder(path, strUser, strPassword);
                } else if (strShareName.startsWith("ftp://")) {
                    String strUser = mServerInfo.getUserName();
                    String strPassword = mServerInfo.getPassword();
                    String path = _strCurrentSharePath + "/" + name;
                    result = ((BUZZPlayer) getActivity()).m_ServerBrowser
                            .nativeCreateFtpFolder(path, strUser, strPassword);
                }
                return result;
            }
            @Override
            public void onFolderCreateFailed(String name) {
                setEditting(false);
            }

            @Override
            public boolean checkWritePermissionAtDestination() {
                // No write check is made before creating; the server's reply decides the outcome.
                return true;
            }
        });
    }

    @Override
    protected void onRenameItem(final ShareItemInfo itemInfo) {
        // The original name is captured so rename() can skip a call that would change nothing.
        final String originalName = itemInfo.getName();
        ((BUZZPlayer) getActivity()).renameItem(originalName, new BUZZPlayer.OnRenameItemListener() {
            @Override
            public void onItemRenamed(String name) {
                setEditting(false);
                startLoadingItems(true);
            }
            @Override
            public Boolean isValidItemName(String name) {
                // Rejects any name already shown in the folder, ignoring case; the item's own
                // current name counts as taken.
                for (int i = 0; i < m_ItemInfos.size(); i++) {
                    ShareItemInfo item = m_ItemInfos.get(i);
                    if (item.getName().equalsIgnoreCase(name)) {
                        return false;
                    }
                }
                return true;
            }
            @Override
            public int rename(final String name) {
                int errorCode = 0;
                int result = 0;
                // An empty name, or one equal to the original ignoring case, returns 0 with no
                // server call, so a change of case alone is not sent.
                if (name.length() == 0 || name.equalsIgnoreCase(originalName)) {
                    return errorCode;
                }
                String strShareName = mServerInfo.getShareFullPath();
                if (strShareName.startsWith("msv://")) {
                    result = 1;
                }
                //Check for WebDAV
                else if (strShareName.startsWith("dav://")) {
                    mTemporaryError = 0;
                    Thread findServerThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (_strCurrentSharePath == null) {
                                _strCurrentSharePath = _strRootSharePath;
                            }

                            // The destination keeps the source's parent and swaps in the new name.
                            // Example: ".../Clips/old.mp4" becomes ".../Clips/new.mp4". With no
                            // slash, the root path is used as the parent. Spaces in both paths
                            // become "%20".
                            String realPath = itemInfo.getShareFullPath(true, true);
                            String distPath;

                            int slash = realPath.lastIndexOf("/");
                            if (slash >= 0) {
                                distPath = realPath.substring(0, slash + 1);
                                distPath += name;
                            }else {
                                distPath = _strRootSharePath + "/" + name;
                            }

                            realPath = realPath.replace(" ", "%20");
                            distPath = distPath.replace(" ", "%20");

                            Sardine sardine = SardineFactory.begin();
                            try {
                                sardine.move(realPath, distPath);
                                mTemporaryError = 0;
                            } catch (IOException e) {
                                e.printStackTrace();
                                mTemporaryError = 1;
                            }
                        }
                    });
                    findServerThread.start();
                    try {
                        findServerThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    result = mTemporaryError;
                } else if (strShareName.startsWith("smb://")) {
                    // The native rename calls take the full current path, the bare new name and a
                    // directory flag (1 for a folder, 0 for a file); their return value is passed
                    // back as the error code.
                    String strUser = mServerInfo.getUserName();
                    String strPassword = mServerInfo.getPassword();
                    String path = itemInfo.getShareFullPath(true, true);
                    result = ((BUZZPlayer) getActivity()).m_ServerBrowser
                            .nativeRenameSambaItem(path, name, strUser, strPassword,
                                    itemInfo.isDirectory()?1:0);
                } else if (strShareName.startsWith("afp://")) {
                    String strUser = mServerInfo.getUserName();
                    String strPassword = mServerInfo.getPassword();
                    String path = itemInfo.getShareFullPath(true, true);
                    result = ((BUZZPlayer) getActivity()).m_ServerBrowser
                            .nativeRenameAfpItem(path, name, strUser, strPassword,
                                    itemInfo.isDirectory()?1:0);
                } else if (strShareName.startsWith("ftp://")) {
                    String strUser = mServerInfo.getUserName();
                    String strPassword = mServerInfo.getPassword();
                    String path = itemInfo.getShareFullPath(true, true);
                    result = ((BUZZPlayer) getActivity()).m_ServerBrowser
                            .nativeRenameFtpItem(path, name, strUser, strPassword,
                                    itemInfo.isDirectory()?1:0);
                }
                errorCode = result;
                return errorCode;
            }

            @Override
            public void onItemRenameFailed(String name) {
                setEditting(false);
            }

            @Override
            public boolean checkWritePermissionAtDestination() {
                // As for new folders, the write check always passes and the server reply decides.
                return true;
            }
        });
    }

    @Override
    protected boolean handleActionWithItems(int actionId, ArrayList<ShareItemInfo> items){
        // Upload and Remember are handled here and return true. Every other action goes to the
        // base class, and its result is returned.
        boolean ret = true;

        switch (actionId) {
            case R.id.actionUpload: {
                onUploadItems(items);
                break;
            }
            case R.id.actionRememberThisPath: {
                onRememberOrForgetThisPath();
                break;
            }
            default: {
                ret = super.handleActionWithItems(actionId, items);
                break;
            }
        }
        return ret;
    }

    protected void onRememberOrForgetThisPath(){
        try{
            // Toggles the saved entry for the current folder. updateToolbar then redraws the
            // button, whose label is read again from isPathRemembered. Exceptions are only
            // printed.
            ServerItemInfo savedServerInfo = getCurrentPathServerInfo();
            if (BUZZNetworkFileBrowser.isConnectedServerOnPreference(savedServerInfo)) {
                //Forget Path
                BUZZNetworkFileBrowser.removeConnectedServerFromPreference(savedServerInfo);
            } else {
                //Add Path
                BUZZNetworkFileBrowser.addConnectedServerToPreference(savedServerInfo);
            }
            updateToolbar(false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns a copy of the server info for the current folder. At the root the copy is unchanged;
     * below it, the share link becomes the current path and the folder name becomes the title. If
     * copying throws, null is returned.
     */
    protected ServerItemInfo getCurrentPathServerInfo(){
        ServerItemInfo currentServerInfo = null;
        try {
            currentServerInfo = mServerInfo.clone();
            if(!_strCurrentSharePath.equals(_strRootSharePath)){
                currentServerInfo.setShareLink(_strCurrentSharePath);
                currentServerInfo.setFolderName(m_OriginalTitle);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return currentServerInfo;
    }

    protected void onUploadItems(final ArrayList<ShareItemInfo> m_ItemInfos_Selected) {
        // Opens a local file picker popover that starts in the remembered upload folder. The files
        // picked there are uploaded, not the rows passed in.
        String destinationPath = CommonUtility.getPathFromPrefs("currentLocalFolderForUpload");

        final BrowseSubtitleFileFragment fragment = new BrowseSubtitleFileFragment(destinationPath, false);
        View.OnClickListener listerner = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The picker may have navigated into subfolders, so the selection is read from the
                // top fragment of its own navigation stack.
                NavigationFragment navi = fragment.getNavigationManager();
                BrowseSubtitleFileFragment topFragment = (BrowseSubtitleFileFragment)navi.topFragment();

                final ArrayList<String> selectedFiles = topFragment.getSelectedSubtitleFiles();
                ((BUZZPlayer) getActivity()).closePopover(true);
                // Show the wait HUD....
                mIsUploading = true;
                // An existing dialog is reused. Tapping its background calls
                // onClickProgressBackground, which cancels.
                if(mProgressDialog == null){
                    mProgressDialog = new ProgressDialogFragment(new ProgressDialogFragment.OnClickDismissDialogListener() {
                        @Override
                        public void onClickDismissDialogListener() {
                            onClickProgressBackground();
                        }
                    });
                }
                mProgressDialog.show(getFragmentManager(), "upload_progress_dialog");
                Thread uploadThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String strShareName = mServerInfo.getShareFullPath();
                        int result = 0;
                        String strUser = mServerInfo.getUserName();
                        String strPassword = mServerInfo.getPassword();
                        String destFolder = _strCurrentSharePath.substring(0, 6);
                        destFolder += strUser;
                        destFolder += ":";
                        destFolder += strPassword;
                        destFolder += "@";
                        destFolder += _strCurrentSharePath.substring(6);
                        for (int i = 0; i < selectedFiles.size(); i++) {
                            final String localFile = selectedFiles.get(i);
                            // Each file's base name is shown in the dialog title, posted to the UI
                            // thread. Example: "/sdcard/Movies/a.mp4" shows "a.mp4".
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(mProgressDialog != null) {
                                        String name = localFile;
                                        int namePos = name.lastIndexOf("/");
                                        if(namePos >= 0){
                                            name = name.substring(namePos+1);
                                        }
                                        String titleText = String.format(CommonUtility.getLocalizedString(R.string.UploadingMessage), name);
                                        mProgressDialog.setTitleText(titleText);
                                    }
                                }
                            });
                            File file = new File(localFile);
                            // The remote file keeps the local file's name inside the current
                            // folder.
                            String remoteFile = destFolder + "/" + file.getName();
                            int fileResult = 0;
                            // UPnP shares (msv://) are not uploaded to.
                            //Check for WebDAV
                            if (strShareName.startsWith("dav://")) {
                                // The credentials are already in destFolder, so only the scheme
                                // changes to http and spaces are encoded. The stream counts bytes
                                // as they are read and reports them against this file's length.
                                remoteFile = remoteFile.replace(" ", "%20");
                                remoteFile = remoteFile.replace("dav://", "http://");
                                // Kept in the field so a cancel can abort the put, and cleared
                                // afterwards so a later cancel finds nothing to abort.
                                mSardineUploader = SardineFactory.begin();
                                try {
                                    File uploadFile = new File(localFile);
                                    mUploadProgress = 0;
                                    final long total = uploadFile.length();
                                    UploadFileInputStream dataStream = new UploadFileInputStream(uploadFile, new DataReadHandler(){
                                        @Override
                                        public void onReadData(int length) {
                                            mUploadProgress += (long)length;
                                            updateUploadProgress(mUploadProgress, total);
                                        }
                                    });
                                    mSardineUploader.put(remoteFile, dataStream, uploadFile.length());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // A WebDAV failure writes result directly, while native calls
                                    // go through fileResult. In both cases a later success leaves
                                    // an earlier failure code in place.
                                    result = 1;
                                }
                                mSardineUploader = null;
                            } else if (strShareName.startsWith("smb://")) {
                                fileResult = nativeUploadSMBItem(remoteFile, localFile);
                            } else if (strShareName.startsWith("afp://")) {
                                fileResult = nativeUploadAFPItem(remoteFile, localFile);
                            } else if (strShareName.startsWith("ftp://")) {
                                fileResult = nativeUploadFTPItem(remoteFile, localFile);
                            }
                            if (fileResult != 0) {
                                result = fileResult;
                            }
                            // Cancellation is checked only between files, so the current SMB, AFP
                            // or FTP transfer finishes first.
                            if (!mIsUploading) {
                                break;
                            }
                            
                        }

                        // result holds the last failure among the files tried. A failure after
                        // cancelling is not reported, and the list is reloaded instead.
                        if (result != 0 && mIsUploading) {
                            // The error dialog posts itself to the UI thread. The reload posts
                            // here, because startLoadingItems is called on the UI thread.
                            displayBrowseServerMessageWithErrorCode(result);
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    startLoadingItems(true);
                                }
                            });
                        }

                        // Cleanup runs after every upload, cancelled or not. The dialog is
                        // dismissed with state loss allowed because the fragment state may already
                        // be saved by then. Setting it to null makes the next upload create a
                        // fresh dialog.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Hide the wait HUD...
                                mIsUploading = false;
                                mProgressWheel.setVisibility(View.GONE);
                                if(mProgressDialog != null) {
                                    mProgressDialog.dismissAllowingStateLoss();
                                }
                                mProgressDialog = null;
                            }
                        });
                    }
                });
                uploadThread.start();
            }
        };
        ((BUZZPlayer) getActivity()).showPopoverWithRootFragment(fragment,
                null,
                listerner, null);
    }

    /**
     * Returns -1 and posts nothing once the upload is no longer running. Otherwise the update is
     * posted and 0 returned. The percentage is truncated: 512 of 2048 bytes gives 25.0, shown as
     * 25.
     */
    public int updateUploadProgress(final long progress, final long total) {
        if(!mIsUploading)
            return -1;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) {
                    double progressDouble = ((double)progress)*100/((double)total);
                    int value = (int)progressDouble;
                    mProgressDialog.setProgressBarValue(value);
                    String message = CommonUtility.getLocalizedString( R.string.s_of_s,
                    CommonUtility.stringFromFileSize(progress), CommonUtility.stringFromFileSize(total));
                    mProgressDialog.setMessageText(message);
                }
            }
        });
        return 0;
    }

    @Override
    public PopupWindow popupDisplay(){
        isSupportMultipleBrowseMode();
        // Builds the filter popup from its layout and sizes it to its content. Being focusable
        // lets a touch outside dismiss it.
        PopupWindow popupWindow = new PopupWindow(getActivity());
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_window_browse_filter, null);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.abc_popup_background_mtrl_mult));
        // The shared listener holds a reference to the window it was made for, so it is dropped on
        // dismiss. The next popup then gets a listener bound to its own window.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mFilterBrowseCheckedChangeListener = null;
            }
        });
        // The boxes are set before any listener is attached, so their starting states do not count
        // as user changes.
        updatePopupBrowseModeState(popupWindow, mMediaMode, mMediaSubMode);
        setupPopupBrowseMode(popupWindow);
        return popupWindow;
    }

    /**
     * Attaches one listener to all four filter boxes. It is created only when none exists, which
     * popupDisplay ensures after each dismiss.
     */
    protected void setupPopupBrowseMode(final PopupWindow popupWindow) {
        if(popupWindow != null) {
            try {
                View view = popupWindow.getContentView();

                final CheckBox chkFilterFolders = (CheckBox) view.findViewById(R.id.filterFolders);
                final CheckBox chkFilterVideos = (CheckBox) view.findViewById(R.id.filterVideos);
                final CheckBox chkFilterAudios = (CheckBox) view.findViewById(R.id.filterAudios);
                final CheckBox chkFilterOthers = (CheckBox) view.findViewById(R.id.filterOthers);

                if (mFilterBrowseCheckedChangeListener == null) {
                    mFilterBrowseCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Each box owns one bit: folders 1, videos 2, audios 4 and others 8.
                            // Checking sets the bit and unchecking clears it. Example: 15 with
                            // videos unchecked gives 15 & ~2 = 13.
                            int checkId = buttonView.getId();
                            int iSubMode = 0;
                            switch (checkId) {
                                case R.id.filterFolders:
                                    iSubMode = 1;
                                    break;
                                case R.id.filterVideos:
                                    iSubMode = 2;
                                    break;
                                case R.id.filterAudios:
                                    iSubMode = 4;
                                    break;
                                case R.id.filterOthers:
                                    iSubMode = 8;
                                    break;
                            }
                            if (isChecked) {
                                mMediaSubMode |= iSubMode;
                            } else {
                                mMediaSubMode &= ~iSubMode;
                            }

                            // The new mask is saved, then edit mode ends and the filtered list is
                            // rebuilt and redrawn. The popup is refreshed last; setChecked
                            // notifies only on a real change, so this does not trigger the
                            // listener again.
                            CommonUtility.setIntValueForPreference("mediaSubMode", mMediaSubMode);
                            setEditting(false);
                            updateEditingState(false);
                            updateSearchData();
                            updateSeletedData();
                            getCurrentAdapter().setItems(getCurrentItemList());
                            getCurrentAdapter().notifyDataSetChanged();
                            updatePopupBrowseModeState(popupWindow, mMediaMode, mMediaSubMode);
                        }
                    };
                }

                chkFilterFolders.setOnCheckedChangeListener(mFilterBrowseCheckedChangeListener);
                chkFilterVideos.setOnCheckedChangeListener(mFilterBrowseCheckedChangeListener);
                chkFilterAudios.setOnCheckedChangeListener(mFilterBrowseCheckedChangeListener);
                chkFilterOthers.setOnCheckedChangeListener(mFilterBrowseCheckedChangeListener);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void updatePopupBrowseModeState(PopupWindow popupWindow, int mediaMode, int mediaSubMode){
        if(popupWindow != null) {
            try {
                View view = popupWindow.getContentView();

                final CheckBox chkFilterFolders = (CheckBox) view.findViewById(R.id.filterFolders);
                final CheckBox chkFilterVideos = (CheckBox) view.findViewById(R.id.filterVideos);
                final CheckBox chkFilterAudios = (CheckBox) view.findViewById(R.id.filterAudios);
                final CheckBox chkFilterOthers = (CheckBox) view.findViewById(R.id.filterOthers);

                RadioGroup rdgFilters = (RadioGroup) view.findViewById(R.id.rdg_filters);

                // Tinted check box drawables are only needed before Lollipop.
                boolean isLollipop = !CommonUtility.isAtLeastLollipop();
                Drawable buttonChkOn = null;
                Drawable buttonChkOFF = null;
                if(isLollipop){
                    buttonChkOn = getResources().getDrawable(R.drawable.abc_btn_check_to_on_mtrl_015);
                    buttonChkOn.clearColorFilter();
                    buttonChkOn.setColorFilter(getResources().getColor(R.color.theme_light), PorterDuff.Mode.SRC_ATOP);
                    buttonChkOFF = getResources().getDrawable(R.drawable.abc_btn_check_to_on_mtrl_000);
                    buttonChkOFF.clearColorFilter();
                    buttonChkOFF.setColorFilter(getResources().getColor(R.color.theme_light), PorterDuff.Mode.SRC_ATOP);
                }

                // Mode 2 is folder browsing. The filter group is shown only then, and every box
                // follows its own bit of the sub mode.
                boolean folderMode = 2 == mediaMode;

                //Show the filters only in folder browse mode
                rdgFilters.setVisibility(folderMode?View.VISIBLE:View.GONE);

                //Enable the check boxes only in folder browse mode
                boolean isFolderChecked = (mediaSubMode & 1) > 0;
                chkFilterFolders.setChecked(isFolderChecked);
                chkFilterFolders.setEnabled(folderMode);

                boolean isVideosChecked = (mediaSubMode & 2) > 0;
                chkFilterVideos.setChecked(isVideosChecked);
                chkFilterVideos.setEnabled(folderMode);

                boolean isAudiosChecked = (mediaSubMode & 4) > 0;
                chkFilterAudios.setChecked(isAudiosChecked);
                chkFilterAudios.setEnabled(folderMode);

                boolean isOthersChecked = (mediaSubMode & 8) > 0;
                chkFilterOthers.setChecked(isOthersChecked);
                chkFilterOthers.setEnabled(folderMode);

                if(isLollipop){
                    chkFilterFolders.setButtonDrawable(isFolderChecked ? buttonChkOn : buttonChkOFF);
                    chkFilterVideos.setButtonDrawable(isVideosChecked ? buttonChkOn : buttonChkOFF);
                    chkFilterAudios.setButtonDrawable(isAudiosChecked ? buttonChkOn : buttonChkOFF);
                    chkFilterOthers.setButtonDrawable(isOthersChecked ? buttonChkOn : buttonChkOFF);

                    // Below Lollipop the disabled state is also drawn with reduced alpha, 0.3
                    // against 1.0.
                    chkFilterFolders.setAlpha(folderMode ? 1.0f : 0.3f);
                    chkFilterVideos.setAlpha(folderMode ? 1.0f : 0.3f);
                    chkFilterAudios.setAlpha(folderMode ? 1.0f : 0.3f);
                    chkFilterOthers.setAlpha(folderMode ? 1.0f : 0.3f);
                }

            }catch (Exception e){
                e.printStackTrace();
            }

        }

    }

    @Override
    protected boolean checkNeedReloadDataForPreferenceKey(String key) {
        // These display keys force a reload. A change of the sub mode reloads only in folder mode,
        // and the cached mask is read again from the preference with 15 as the default.
        boolean ret = false;
        if ("DisplayUnsupported".equals(key) ||
            "NetworkLoadThumbnailFromArtworks".equals(key) ||
                "NetworkThumbnailImageAt".equals(key)) {
            ret = true;
        } else if ("mediaSubMode".equals(key)){
            ret = mMediaMode == 2;
            mMediaSubMode = CommonUtility.getIntValueFromPreference("mediaSubMode", 15);
        }
        return ret;
    }

    @Override
    protected boolean checkNeedResortDataForPreferenceKey(String key) {
        // Sorting keys only need the existing rows to be reordered.
        boolean ret = false;
        if ("SortFoldersFirst".equals(key) ||
                "SortAscending".equals(key) ||
                "SortType".equals(key)) {
            ret = true;
        }
        return ret;
    }

    @Override
    protected boolean checkNeedUpdateUIDataForPreferenceKey(String key) {
        // Thumbnail, download status and share server status changes refresh the visible rows
        // without refetching the folder.
        boolean ret = false;
        if ("ThumbnailSize".equals(key)
                || "NetworkDisplayFilesAsThumbnail".equals(key)
                || "DisplayLocalThumbnail".equals(key)
                || BUZZPlayer.PREF_DOWNLOAD_STATUS_DID_CHANGE.equals(key)
                || HTTPService.PREF_SHARE_SERVER_STATUS.equals(key)) {
            ret = true;
        }
        return ret;
    }

    /**
     * Upload calls implemented in native code. They take the remote path with credentials and the
     * local path, and return 0 on success or an error code for the dialog.
     */
    public native int nativeUploadSMBItem(String realPath, String localPath);
    public native int nativeUploadAFPItem(String realPath, String localPath);
    public native int nativeUploadFTPItem(String realPath, String localPath);

    /**
     * Callback that receives the byte count of each successful read.
     */
    public interface DataReadHandler{
        void onReadData(int length);
    }

    /**
     * File stream that reports the bytes read to a handler, which lets a WebDAV put drive the
     * progress bar without the client exposing progress.
     */
    public class UploadFileInputStream extends FileInputStream {
        private DataReadHandler mReadDataHandler = null;
        public UploadFileInputStream(File file, DataReadHandler handler) throws FileNotFoundException {
            super(file);
            mReadDataHandler = handler;
        }

        // Report every read to the handler so upload progress can be tracked.
        @Override
        public int read(byte buffer[]) throws IOException {
            int length = super.read(buffer);
            // End of stream (-1) and empty reads are not reported, so the running total only grows
            // by bytes actually read.
            if(mReadDataHandler != null && length > 0){
                mReadDataHandler.onReadData(length);
            }
            return length;
        }
        @Override
        public int read(byte buffer[], int byteOffset, int byteCount) throws IOException{
            int length = super.read(buffer, byteOffset, byteCount);
            // Same rule for the offset read, which streaming code commonly uses to fill its
            // buffer.
            if(mReadDataHandler != null && length > 0){
                mReadDataHandler.onReadData(length);
            }
            return length;
        }
    }
}
