/*
 * When a server is edited, the form is filled from it, and onSaveServerInfo reads the form back
 * into a new ServerItemInfo rather than changing the one passed in. The new link is the scheme
 * that getScheme takes from the passed server's full path, followed by the address and an optional
 * path. The scheme therefore cannot be edited. After the list is saved, the shared network browser
 * is refreshed if one exists, and navigation returns to the root page.
 */
package com.zendatia.BUZZPlayer;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zendatia.BUZZPlayer.baseUI.BarButtonItem;
import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.PopoverContentFragment;

import java.util.ArrayList;

/**
 * The form for one server: name, address, path, user and password. Done saves it among the
 * connected servers that the server list reads (an edited server keeps its place); an empty
 * address is refused. A new server's link starts with the scheme of the type it was made from.
 */
public class ServerInfoFragment extends PopoverContentFragment {

	private boolean mIsNew;
	private ServerItemInfo mServerInfo;
	private EditText mEditName, mEditAddress, mEditPath, mEditUser, mEditPassword;

	public ServerInfoFragment(boolean isNew, ServerItemInfo serverInfo) {
		super();
		mIsNew = isNew;
		mServerInfo = serverInfo;
		mTitle = isNew ? serverInfo.getShareName() : serverInfo.getDisplayShareName();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.server_info, container, false);
		mEditName = (EditText) view.findViewById(R.id.editServerName);
		mEditAddress = (EditText) view.findViewById(R.id.editServerAddress);
		mEditPath = (EditText) view.findViewById(R.id.editServerPath);
		mEditUser = (EditText) view.findViewById(R.id.editServerUser);
		mEditPassword = (EditText) view.findViewById(R.id.editServerPassword);
		if (!mIsNew) {
			// The link is scheme://address[/path].
			String link = mServerInfo.getShareFullPath();
			String rest = link.substring(getScheme().length());
			int slash = rest.indexOf('/');
			mEditAddress.setText(slash == -1 ? rest : rest.substring(0, slash));
			mEditPath.setText(slash == -1 ? "" : rest.substring(slash + 1));
			mEditName.setText(mServerInfo.getShareName());
			mEditUser.setText(mServerInfo.getUserName());
			mEditPassword.setText(mServerInfo.getPassword());
		}
		return view;
	}

	private String getScheme() {
		String link = mServerInfo.getShareFullPath();
		// This keeps everything up to and including "://", so the server's link must contain that
		// separator.
		return link.substring(0, link.indexOf("://") + 3);
	}

	@Override
	public BarButtonItem getRightBarButtonItem() {
		return new BarButtonItem(null, CommonUtility.getLocalizedString(R.string.Done), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSaveServerInfo();
			}
		});
	}

	private void onSaveServerInfo() {
		// The address and path are trimmed, but the user and password are kept exactly as typed.
		String address = mEditAddress.getText().toString().trim();
		if (address.length() == 0) {
			new AlertDialog.Builder(getActivity()).setTitle(CommonUtility.getLocalizedString(R.string.Error))
					.setMessage(CommonUtility.getLocalizedString(R.string.EmptyServerAddressMessage))
					.setPositiveButton(CommonUtility.getLocalizedString(R.string.Ok), null).show();
			// Nothing is saved, and the form stays open behind the alert.
			return;
		}
		String path = mEditPath.getText().toString().trim();
		String user = mEditUser.getText().toString();
		String password = mEditPassword.getText().toString();

		ServerItemInfo server = new ServerItemInfo();
		server.setShareTypeServer(mServerInfo.getShareTypeServer());
		// The server is marked as manually added, whether it is new or edited.
		server.setManualAdded(true);
		server.setShareName(mEditName.getText().toString().trim());
		// The path is added after a single slash only when it is not empty. The address host with
		// the path media gives scheme plus host/media; with an empty path it gives scheme plus
		// host.
		server.setShareLink(getScheme() + address + (path.length() > 0 ? "/" + path : ""));
		// Empty user or password fields are stored as null rather than as empty strings.
		server.setUserName(user.length() > 0 ? user : null);
		server.setPassword(password.length() > 0 ? password : null);

		ArrayList<ServerItemInfo> servers = BUZZNetworkFileBrowser.loadConnectedServersFromPreferences();
		if (servers == null) {
			servers = new ArrayList<ServerItemInfo>();
		}
		// A new server always goes first in the list. An edited one replaces its entry at the
		// index found, or goes first if it is no longer in the list.
		int index = mIsNew ? -1 : BUZZNetworkFileBrowser.indexOfServerInfoInList(mServerInfo, servers);
		if (index == -1) {
			servers.add(0, server);
		} else {
			servers.set(index, server);
		}
		BUZZNetworkFileBrowser.saveConnectedServersToPreferences(servers);
		// Only an existing network browser is refreshed; the saved list holds the change either
		// way.
		if (BUZZNetworkFileBrowser.sharedInstance != null) {
			BUZZNetworkFileBrowser.sharedInstance.updateServers();
		}
		// This goes back to the root page, not just the previous one, closing every page pushed
		// above it.
		getNavigationManager().popToRootFragment(true);
	}
}
