/*
 * Lists the kinds of server a user can add (Samba, AFP, FTP, UPnP and WebDAV) in a popover, and
 * opens a ServerInfoFragment for the kind the user taps. onViewCreated builds five template
 * ServerItemInfo entries from localized strings and a localized string array, then hands that list
 * to the inner adapter. The click handler and the adapter both index the same list, so a tapped
 * position always maps to the entry drawn in that row. The right bar button is a Cancel that pops
 * this fragment off the navigation stack.
 */
package com.zendatia.BUZZPlayer;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.baseUI.BarButtonItem;
import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.NavigationFragment;
import com.zendatia.BUZZPlayer.baseUI.PopoverContentFragment;

import java.util.ArrayList;

public class AddNewServersType extends PopoverContentFragment {

    /**
     * Holds the template the user last tapped. The click handler sets it just before passing it to
     * the ServerInfoFragment it pushes.
     */
    protected ServerItemInfo mItemServer;
    private ArrayList<ServerItemInfo> m_ServerType = null;
    private SharesAdapterType m_adapterServerType;

    /**
     * The title is set when the fragment is built, before any view exists, so the popover can show
     * it as soon as it appears.
     */
    public AddNewServersType() {
        super();
        mTitle = CommonUtility.getLocalizedString(R.string.AddServer);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_new_servers_type, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // getView() is usable here because onViewCreated runs after onCreateView has returned
            // the inflated layout.
            ListView list = (ListView) getView().findViewById(R.id.list_add_servers_type);
            m_ServerType = new ArrayList<>();

            // The array must hold at least five entries, because indexes 0 to 4 are read below. A
            // shorter array throws inside the try, the empty catch swallows the error, and the
            // list is left without an adapter.
            String arr[] = CommonUtility.getLocalizedStringArray(R.array.arr_Stype_Servers);

            //Samba Server ...
            ServerItemInfo serverSamba = new ServerItemInfo();
            serverSamba.setShareName(CommonUtility.getLocalizedString(R.string.SambaServer));
            serverSamba.setShareLink(arr[0]);
            // The user-name field carries a "connect to" description here, and the adapter shows
            // that field as the row subtitle.
            serverSamba.setUserName(CommonUtility.getLocalizedString(R.string.ConnectToSAMBAServer));
            // Type numbers 0 to 4 follow the order in which the entries are added below, so a
            // row's position equals its type number (FTP is added third, at position 2, with type
            // 2).
            serverSamba.setShareTypeServer(0);

            //AFP server ...
            ServerItemInfo serverAfp = new ServerItemInfo();
            serverAfp.setShareName(CommonUtility.getLocalizedString(R.string.AFPServer));
            serverAfp.setShareLink(arr[1]);
            serverAfp.setUserName(CommonUtility.getLocalizedString(R.string.ConnectToAFPServer));
            serverAfp.setShareTypeServer(1);

            //FTP Server...
            ServerItemInfo serverFtp = new ServerItemInfo();
            serverFtp.setShareName(CommonUtility.getLocalizedString(R.string.FTPServer));
            serverFtp.setShareLink(arr[2]);
            serverFtp.setUserName(CommonUtility.getLocalizedString(R.string.ConnectToFTPServer));
            serverFtp.setShareTypeServer(2);

            //UpnP Server
            ServerItemInfo serverUpnp = new ServerItemInfo();
            serverUpnp.setShareName(CommonUtility.getLocalizedString(R.string.UPnPServer));
            serverUpnp.setShareLink(arr[3]);
            serverUpnp.setUserName(CommonUtility.getLocalizedString(R.string.ConnectToMediaServerServer));
            serverUpnp.setShareTypeServer(3);

            //WebDAV Server
            ServerItemInfo serverWebdav = new ServerItemInfo();
            serverWebdav.setShareName(CommonUtility.getLocalizedString(R.string.WebDAVServer));
            serverWebdav.setShareLink(arr[4]);
            serverWebdav.setUserName(CommonUtility.getLocalizedString(R.string.ConnectToAnyWebDAVServer));
            serverWebdav.setShareTypeServer(4);

            // The add order decides the row order and the position-to-type match described above,
            // so keep it in step with the type numbers.
            m_ServerType.add(serverSamba);
            m_ServerType.add(serverAfp);
            m_ServerType.add(serverFtp);
            m_ServerType.add(serverUpnp);
            m_ServerType.add(serverWebdav);

            m_adapterServerType = new SharesAdapterType(getActivity(), R.layout.server_info_row, m_ServerType);
            list.setAdapter(m_adapterServerType);

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The position indexes m_ServerType directly. This is the same list that backs
                    // the adapter.
                    mItemServer = m_ServerType.get(position);

                    NavigationFragment naviManager = getNavigationManager();
                    ServerInfoFragment frag = new ServerInfoFragment(true, mItemServer);
                    naviManager.pushFragment(frag, true);
                }
            });

        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * A new Cancel button is built on each call. Pressing it pops this fragment.
     */
    @Override
    public BarButtonItem getRightBarButtonItem() {
        BarButtonItem bbtnItemCancel = new BarButtonItem(null, CommonUtility.getLocalizedString(R.string.Cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNavigationManager().popFragment(true);
            }
        });

        return bbtnItemCancel;
    }

    /**
     * Draws each server kind as a row with a title, a description and an icon. It keeps its own
     * reference to the list it was given.
     */
    public class SharesAdapterType extends ArrayAdapter<ServerItemInfo> {

        private ArrayList<ServerItemInfo> items;

        public SharesAdapterType(Context context, int textViewResourceId, ArrayList<ServerItemInfo> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A recycled row is reused as is, and a new row is inflated only when none is offered.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.server_info_row, null);
            }

            final ServerItemInfo o = items.get(position);

            if (o != null) {

                TextView tt = (TextView) v.findViewById(R.id.title);
                TextView bt = (TextView) v.findViewById(R.id.subtitle);
                ImageView et = (ImageView) v.findViewById(R.id.info);
                ImageView icon = (ImageView) v.findViewById(R.id.icon);

                TextView txt = new TextView(getActivity());
                txt.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                txt.setBackgroundColor(Color.GRAY);
                txt.setId(1988);

                if (tt != null) {
                    // The share name is the row title and the user-name field is the subtitle,
                    // matching how onViewCreated filled them.
                    tt.setText(o.getShareName());
                }

                if (bt != null) {
                    String strUser = o.getUserName();
                    bt.setText(strUser);
                }

                // The info image is hidden for every row in this picker.
                et.setVisibility(View.GONE);

                //Icon
                if (icon != null) {
                    String path = o.getShareFullPath();
                    // The icon is chosen by the scheme prefix of the entry's full path. A path
                    // with none of the five prefixes keeps whatever image the layout or the
                    // recycled row already shows.
                    if (path.startsWith("smb://")) {
                        icon.setImageResource(R.drawable.icnserversmb);
                    } else if (path.startsWith("ftp://")) {
                        icon.setImageResource(R.drawable.icnserverftp);
                    } else if (path.startsWith("msv://")) {
                        icon.setImageResource(R.drawable.icnserverupnp);
                    } else if (path.startsWith("dav://")) {
                        icon.setImageResource(R.drawable.icnserverwebdav);
                    } else if (path.startsWith("afp://")) {
                        icon.setImageResource(R.drawable.icnserverafp);
                    }
                }
            }

            return v;
        }

    }

}
