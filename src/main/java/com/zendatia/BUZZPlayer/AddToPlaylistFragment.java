/*
 * Runs the add-to-playlist popover: it lists the playlists saved in preferences, creates new named
 * playlists, and collects media items into a chosen playlist. The list m_Playlists is the shared
 * state. It is reloaded in onActivityCreated, backs the adapter, gains new playlists, and is
 * written back whole by PlaylistsManagerFragment.saveToPreferences. Tapping a row pushes an
 * AddToPlaylistContentFragment for that playlist, whose toolbar button calls addToPlaylist here to
 * append the items given to the constructor and save. The new-playlist dialog rejects blank names
 * and exact duplicates before anything is saved.
 */
package com.zendatia.BUZZPlayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.baseUI.BarButtonItem;
import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.PopoverContentFragment;
import com.zendatia.BUZZPlayer.baseUI.TabsActivity;

import java.util.ArrayList;
import java.util.Date;

public class AddToPlaylistFragment extends PopoverContentFragment {

    /**
     * The adapter is backed by this same list object, so clearing it, reloading it or adding to it
     * shows up after notifyDataSetChanged.
     */
    private ArrayList<PlaylistItem> m_Playlists = new ArrayList<PlaylistItem>();
    private PlaylistAdapter m_adapter;
    private ListView m_ListView;

    /**
     * Params
     */
    private ArrayList<MediaItemInfo> m_ItemsToAdd = null;

    AddToPlaylistFragment() {
        super();

        mTitle = CommonUtility.getLocalizedString(R.string.AddToPlaylist);
        mSubTitle = CommonUtility.getLocalizedString(R.string.nameButtonPlaylists);
    }

    AddToPlaylistFragment(ArrayList<MediaItemInfo> songItems) {
        super();

        mTitle = CommonUtility.getLocalizedString(R.string.AddToPlaylist);
        mSubTitle = CommonUtility.getLocalizedString(R.string.nameButtonPlaylists);
        m_ItemsToAdd =songItems;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subtitlesetting, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            // The list is cleared before reloading, so a recreated activity does not show each
            // playlist twice.
            m_Playlists.clear();
            m_Playlists.addAll(PlaylistsManagerFragment.loadFromPreferences(getActivity()));

            m_ListView = (ListView) getView().findViewById(R.id.listviewSubtitleSettings);
            m_adapter = new PlaylistAdapter(getActivity().getApplicationContext(), R.layout.row2, m_Playlists);
            m_ListView.setAdapter(m_adapter);

            m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CellClicked(position);
                }
            });

            viewListUpdate();

        } catch (Exception e) {
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public BarButtonItem getLeftBarButtonItem() {
        BarButtonItem bbtnItemLeft = null;
        try {
            // When a fragment lies beneath this one, the default back button is used. When this is
            // the root of the popover, a Done button closes the popover instead. If either path
            // throws, the method returns null.
            if (getNavigationManager().canPopFragment()) {
                bbtnItemLeft = super.getLeftBarButtonItem();
            } else {
                bbtnItemLeft = new BarButtonItem(null, CommonUtility.getLocalizedString(R.string.Done), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ((TabsActivity) mNavigationManager.getActivity()).closePopover(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bbtnItemLeft;
    }

    @Override
    public boolean isShowToolbar() {
        return true;
    }

    /**
     * This popover has no right bar button.
     */
    @Override
    public BarButtonItem getRightBarButtonItem() {
        BarButtonItem bbtnItemRigth = null;

        return bbtnItemRigth;
    }

    public void fragmentDidAppear(boolean animated) {

    }

    public void fragmentDidDisappear(boolean animated) {

    }

    /**
     * The only left toolbar button opens the new-playlist dialog.
     */
    @Override
    public ArrayList<BarButtonItem> getLeftToolbarButtonItems() {
        ArrayList<BarButtonItem> arrList = new ArrayList<BarButtonItem>();

        BarButtonItem bbtnNewPlaylist = new BarButtonItem(null, CommonUtility.getLocalizedString(R.string.NewPlaylist), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddNewPlaylist(v);
            }
        });


        arrList.add(bbtnNewPlaylist);

        return arrList;
    }

    @Override
    public ArrayList<BarButtonItem> getRightToolbarButtonItems() {
        ArrayList<BarButtonItem> arrList = null;

        return arrList;
    }

    @Override
    public void onResume() {
        try {
            // The refresh runs before super.onResume. By this point onActivityCreated has already
            // built the adapter, and any failure is swallowed.
            viewListUpdate();
            super.onResume();
        } catch (Exception e) {
        }
    }

    /**
     * This only appends the new playlist, named and stamped with the current date, to the
     * in-memory list. The caller checks for duplicates, saves and refreshes the view.
     */
    public void addNewPlaylist(String strPlaylistName) {
        try {
            PlaylistItem playlist = new PlaylistItem();

            playlist.setName(strPlaylistName);
            Date currentDate = new Date();
            playlist.setDate(currentDate);

            m_Playlists.add(playlist);
        } catch (Exception e) {

        }
    }

    public void onAddNewPlaylist(View view) {
        // Alert dialog tao playlist moi .
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        final EditText input = new EditText(getActivity());
        input.setSingleLine();
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        alert.setView(input);
        alert.setIcon(R.drawable.ic_menu_add);
        alert.setTitle(CommonUtility.getLocalizedString(R.string.NewPlaylist));
        alert.setMessage(CommonUtility.getLocalizedString(R.string.addNewItemMessage));
        final AlertDialog alDialog = alert.create();
        alDialog.setButton(DialogInterface.BUTTON_NEGATIVE, CommonUtility.getLocalizedString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // The empty positive listener only makes the OK button exist. The real handler is attached
        // to the Button after show(), so invalid input can keep the dialog open instead of it
        // closing automatically.
        alDialog.setButton(DialogInterface.BUTTON_POSITIVE, CommonUtility.getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alDialog.show();

        // getButton is called only after show(), since the dialog's buttons are created when it is
        // shown.
        Button okButton = alDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strNewPlaylist;

                boolean b_checkPlaylist = false;
                strNewPlaylist = input.getText().toString();

                // Input made only of spaces is rejected, but the duplicate check compares the
                // untrimmed text exactly and with case. With "Rock" saved, "Rock" is refused,
                // while "rock" and "Rock " are both accepted.
                if (input != null && !strNewPlaylist.trim().equals("")) {//Neu mot trong cac Playlist co ten trung voi newPlayList
                    for (int i = 0; i < m_Playlists.size(); i++) {
                        PlaylistItem playlist = m_Playlists.get(i);

                        String str = playlist.getName();
                        if (str.equals(strNewPlaylist)) {
                            b_checkPlaylist = true;
                            break;
                        }
                    }
                    if (!b_checkPlaylist) {
                        addNewPlaylist(strNewPlaylist);

                        // Only this branch saves and dismisses: the list is saved whole, the
                        // adapter is refreshed, and the dialog closes.
                        PlaylistsManagerFragment.saveToPreferences(m_Playlists, getActivity());
                        m_adapter.notifyDataSetChanged();
                        alDialog.dismiss();
                    } else {
                        AlertDialog.Builder alertWrong = new AlertDialog.Builder(getActivity());
                        alertWrong.setIcon(R.drawable.ic_menu_more);
                        // The rejected name is passed into the localized message format, so the
                        // user sees which name clashed.
                        alertWrong.setMessage(String.format(CommonUtility.getLocalizedString(R.string.ReadNameFailMessage), strNewPlaylist));
                        alertWrong.setNegativeButton(CommonUtility.getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alertWrong.show();
                    }
                } else {
                    AlertDialog.Builder alertWrong = new AlertDialog.Builder(getActivity());
                    alertWrong.setIcon(R.drawable.ic_menu_more);
                    alertWrong.setMessage(CommonUtility.getLocalizedString(R.string.PleaseChooseAName));
                    alertWrong.setNegativeButton(CommonUtility.getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertWrong.show();
                }

            }
        });
    }

    /**
     * The position indexes m_Playlists, the list behind the adapter. The pushed fragment receives
     * that same PlaylistItem object and this fragment as its manager.
     */
    private void CellClicked(int position) {

        PlaylistItem selectedItem = m_Playlists.get(position);

        // view content cua playlist duoc chon
        AddToPlaylistContentFragment playlistContent = new AddToPlaylistContentFragment(selectedItem, this);
        getNavigationManager().pushFragment(playlistContent, true);
    }

    public void viewListUpdate() {
        try {
            m_adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }

    }


    public int countItemPlaylist(PlaylistItem item) {
        int i = item.getPlaylistItems().size();
        return i;
    }

    /**
     * Each pending item is appended to the given playlist, and then all of m_Playlists is saved.
     * The change is persisted because the playlist passed from CellClicked is an element of
     * m_Playlists. A null m_ItemsToAdd throws, and the error is printed with nothing saved.
     */
    public void addToPlaylist(PlaylistItem playlist){
        try{
            for (int i=0; i<m_ItemsToAdd.size();i++){
                playlist.addFile(m_ItemsToAdd.get(i));
            }
            PlaylistsManagerFragment.saveToPreferences(m_Playlists, getActivity());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Draws each playlist as a row with its name, its date and an item count, using the row layout
     * passed in.
     */
    public class PlaylistAdapter extends ArrayAdapter<PlaylistItem> {

        private ArrayList<PlaylistItem> items;
        private int _textViewResourceId;

        public PlaylistAdapter(Context context, int textViewResourceId,
                               ArrayList<PlaylistItem> items) {
            super(context, textViewResourceId, items);
            this.items = items;
            this._textViewResourceId = textViewResourceId;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(_textViewResourceId, null);
            }

            PlaylistItem o = items.get(position);

            // The count reads m_Playlists at the same position. This matches o, because the
            // adapter's items list is m_Playlists.
            int count = countItemPlaylist(m_Playlists.get(position));

            if (o != null) {

                TextView tt = (TextView) v.findViewById(R.id.toptext);
                TextView bt = (TextView) v.findViewById(R.id.bottomtext);
                TextView et = (TextView) v.findViewById(R.id.endtext);
                ImageView icon = (ImageView) v.findViewById(R.id.icon);

                if (icon != null) {
                    icon.setColorFilter(getResources().getColor(R.color.theme_light), android.graphics.PorterDuff.Mode.SRC_ATOP);
                }

                if (tt != null) {
                    tt.setText(o.getName());
                }

                if (et != null) {

                    // For example, a playlist holding 3 items shows "3 " followed by the localized
                    // word for items.
                    et.setText(count + " " + CommonUtility.getLocalizedString(R.string.Items));
                }


                if (bt != null) {
                    String strDate = o.getDateDescription();
                    bt.setText(strDate);
                }
            }

            return v;
        }
    }

}
