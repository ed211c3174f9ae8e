/*
 * Shows the media items of one chosen playlist inside the add-to-playlist popover, with a toolbar
 * button that commits the pending additions to that playlist. The fragment is built with the
 * playlist and the AddToPlaylistFragment that pushed it. The button calls back into that manager,
 * which appends its pending items and saves all playlists, and then closes the popover. The inner
 * adapter draws each media item with its name, date, size and either its thumbnail or a tinted
 * type icon.
 */
package com.zendatia.BUZZPlayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.baseUI.BarButtonItem;
import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.PopoverContentFragment;
import com.zendatia.BUZZPlayer.baseUI.TabsActivity;

import java.util.ArrayList;

public class AddToPlaylistContentFragment extends PopoverContentFragment {

    private PlaylistItem mPlaylist = null;
    private AddToPlaylistFragment mPlaylistManager = null;
    public String strTitle;
    private ListView m_ListView;
    private LocalItemInfoAdapter m_adapter;

    /**
     * The playlist must be non-null, because its name is read at once to become the subtitle.
     */
    public AddToPlaylistContentFragment(PlaylistItem playlist, AddToPlaylistFragment manager) {
        super();
        strTitle = playlist.getName();
        mTitle = CommonUtility.getLocalizedString(R.string.AddToPlaylist);
        mSubTitle = strTitle;
        mPlaylist = playlist;
        mPlaylistManager = manager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The reference to the manager is dropped so this fragment stops holding on to it after
        // destruction.
        mPlaylistManager = null;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subtitlesetting, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            m_ListView = (ListView) getView().findViewById(R.id.listviewSubtitleSettings);
            // The adapter is fed the playlist's item list. Any failure here, such as a missing
            // view, is swallowed, and the list is then shown empty.
            m_adapter = new LocalItemInfoAdapter(getActivity().getApplicationContext(), R.layout.row2, mPlaylist.getPlaylistItems());
            m_ListView.setAdapter(m_adapter);
        } catch (Exception e) {
        }

    }

    @Override
    public boolean isShowToolbar() {
        return true;
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
        } catch (Exception e) {
        }
    }

    @Override
    public ArrayList<BarButtonItem> getLeftToolbarButtonItems() {
        ArrayList<BarButtonItem> arrList = new ArrayList<BarButtonItem>();

        // Order matters: the manager appends the items and saves first, then the popover closes.
        BarButtonItem bbtnAddtoPlaylist = new BarButtonItem(null, CommonUtility.getLocalizedString(R.string.AddtothisPlaylist), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlaylistManager.addToPlaylist(mPlaylist);
                ((TabsActivity) mNavigationManager.getActivity()).closePopover(true);
            }
        });

        arrList.add(bbtnAddtoPlaylist);



        return arrList;
    }





    /**
     * Draws the media items of the playlist as rows. It counts a null list as zero rows.
     */
    @SuppressLint("InflateParams")
    public class LocalItemInfoAdapter extends ArrayAdapter<MediaItemInfo> {

        private ArrayList<MediaItemInfo> mItems;
        private int mTextViewResourceId;

        public LocalItemInfoAdapter(Context context, int textViewResourceId, ArrayList<MediaItemInfo> items) {
            super(context, textViewResourceId, items);
            mTextViewResourceId = textViewResourceId;
            mItems = items;
        }

        /**
         * A null list gives a count of 0, so the ListView draws nothing instead of failing.
         */
        @Override
        public int getCount() {
            int count = 0;
            if (mItems != null)
                count = mItems.size();
            return count;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(mTextViewResourceId, null);
            }

            MediaItemInfo o = null;
            // A position past the end of the list leaves o null, and the row is then returned
            // unchanged.
            if (mItems.size() > position)
                o = mItems.get(position);

            if (o != null) {

                TextView tt = (TextView) v.findViewById(R.id.toptext);
                TextView bt = (TextView) v.findViewById(R.id.bottomtext);
                ImageView icon = (ImageView) v.findViewById(R.id.icon);
                TextView et = (TextView) v.findViewById(R.id.endtext);
                ImageView select = (ImageView) v.findViewById(R.id.select);

                if (tt != null) {
                    String strSort = o.getName();
                    tt.setTextColor(getResources().getColor(R.color.lightgray));
                    tt.setText(strSort);
                }

                if (bt != null) {
                    // If the date description throws, the error is printed and the subtitle is
                    // cleared rather than left with a recycled row's text.
                    try {
                        bt.setTextColor(getResources().getColor(R.color.lightgray));
                        bt.setText(o.getDateDescription());
                    } catch (Exception e) {
                        e.printStackTrace();
                        bt.setText("");
                    }

                }

                if (et != null) {
                    String strSize = o.getSizeDescription();
                    et.setText(strSize);
                }

                //Icon
                if (icon != null) {
                    try {
                        Bitmap thumbnail = o.getThumbnailIfExist();
                        // A thumbnail is preferred. Without one, the item's type icon is tinted
                        // with the theme color using SRC_ATOP.
                        if (thumbnail == null) {
                            int iconID = o.getICONID();
                            icon.setColorFilter(getResources().getColor(R.color.theme_light), android.graphics.PorterDuff.Mode.SRC_ATOP);
                            icon.setImageResource(iconID);
                        } else {
                            // The filter is cleared because a recycled row may still carry the
                            // tint from an icon-only item, which would otherwise paint over the
                            // thumbnail.
                            icon.clearColorFilter();
                            icon.setImageBitmap(thumbnail);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // The select marker is hidden only outside edit mode. In edit mode its visibility
                // is left as the layout or the recycled row had it.
                if (select != null && !AddToPlaylistContentFragment.this.isEditting()) {
                    select.setVisibility(View.GONE);
                }


            }

            return v;
        }
    }

}
