/*
 * Builds a settings page for popup play with three rows. Two rows are switches backed by boolean
 * preferences. The third row opens a Small/Medium/Large picker backed by an integer preference.
 * onViewCreated creates the title list, the adapter and the row-tap handler. The adapter reads the
 * preferences again every time a row is drawn, so each switch writes its preference directly and
 * the size row's subtitle shows the stored choice. After a size is picked, the index is saved and
 * the list is refreshed. The Done bar button closes the popover through the hosting TabsActivity.
 */
package com.zendatia.BUZZPlayer.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.MultiChoicesFragment;
import com.zendatia.BUZZPlayer.R;
import com.zendatia.BUZZPlayer.baseUI.BarButtonItem;
import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.PopoverContentFragment;
import com.zendatia.BUZZPlayer.baseUI.TabsActivity;

import java.util.ArrayList;

/**
 * Popover page whose rows each map to one stored preference. The key is chosen by the row
 * position, not by the row text.
 */
public class SettingsMediaPlaybackPopupPlayFragment extends PopoverContentFragment {

    /**
     * Kept as a field so the size picker's callback can call notifyDataSetChanged on it after
     * saving a new choice.
     */
    private MediaPlaybackSettingsPopupPlayFragmentAdapter m_Adapter;
    /**
     * Row titles by position: 0 enable, 1 prompt message, 2 popup size. The click handler and the
     * adapter both depend on this order.
     */
    private ArrayList<String> m_ItemTitles;
    private ListView m_ListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public SettingsMediaPlaybackPopupPlayFragment() {
        // The popover title is set in the constructor, before any view exists.
        setTitle(CommonUtility.getLocalizedString(R.string.PopupPlay));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        try {
            // attachToRoot is false, so the fragment manager adds the view itself and the
            // container only supplies layout parameters.
            rootView = inflater.inflate(R.layout.settings_mediaplayback_popup_play, container, false);

            // The empty listener makes the root clickable, so taps on blank areas are consumed
            // here instead of reaching views behind the popover.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        } catch (Exception e) {
            // If inflation fails, null is returned and the page has no content view.
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);


            m_ListView = (ListView) view.findViewById(R.id.listviewMediaPlaybackPopupPlay);

            // The list is rebuilt on every view creation, so the titles follow the current
            // localisation.
            m_ItemTitles = new ArrayList<String>();
            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.EnablePopupPlay));
            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.DisplayPromptMessage));
            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.PopupSize));

            m_Adapter = new MediaPlaybackSettingsPopupPlayFragmentAdapter(getActivity(),
                    R.layout.row_checkbox, m_ItemTitles);
            m_ListView.setAdapter(m_Adapter);

            m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position,
                        long id) {

                    // Taps on rows 0 and 1 are ignored because their switches save changes through
                    // their own listeners in getView.
                    switch (position) {
                        case 0:
                            break;

                        case 1:
                            break;

                        case 2:
                            try {
                                // The picker reuses the tapped row's visible title as its heading.
                                TextView textView = (TextView) view.findViewById(R.id.title);
                                String title = textView.getText().toString();

                                // Index order must match the subtitle list built in getView, since
                                // both use the same stored integer as a list index.
                                ArrayList<String> items = new ArrayList<String>();
                                items.add(CommonUtility.getLocalizedString(R.string.Small));
                                items.add(CommonUtility.getLocalizedString(R.string.Medium));
                                items.add(CommonUtility.getLocalizedString(R.string.Large));

                                // Preselects the stored index. When the preference has never been
                                // set, this is 1, so Medium is highlighted.
                                int selectedValue = getCheckPopupSizePopupPlayPreference();
                                MultiChoicesFragment fragment = new MultiChoicesFragment(title,
                                        items, selectedValue,
                                        new MultiChoicesFragment.OnMultiChoicesItemSelected() {
                                            @Override
                                            public void onMultiChoicesItemSelectedAtIndex(
                                                    int intValue) {
                                                // Saves the chosen index first, then refreshes the
                                                // list, so getView re-reads it and row 2's subtitle
                                                // shows the new size.
                                                setCheckPopupSizePopupPlayPreference(intValue);
                                                m_Adapter.notifyDataSetChanged();
                                            }
                                        });
                                getNavigationManager().pushFragment(fragment, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;

                        default:
                            break;
                    }
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public BarButtonItem getRightBarButtonItem() {
        // The Done button closes the popover. The cast assumes the navigation manager's activity
        // is a TabsActivity.
        BarButtonItem bbtnItemDone = new BarButtonItem(null,
                CommonUtility.getLocalizedString(R.string.Done), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TabsActivity) mNavigationManager.getActivity()).closePopover(true);
            }
        });

        return bbtnItemDone;
    }


    /**
     * Draws two kinds of rows, switch rows and title-plus-subtitle rows. Each row's current state
     * is read from preferences at draw time, not from the item list.
     */
    public class MediaPlaybackSettingsPopupPlayFragmentAdapter extends ArrayAdapter<String> {

        private final int TYPE_SWITCH_CELL = 0;
        private final int TYPE_SUBTITLE_CELL = 1;
        /**
         * The same list passed to the superclass, kept so getView can read titles by position.
         */
        private ArrayList<String> items;

        public MediaPlaybackSettingsPopupPlayFragmentAdapter(Context context, int textViewResourceId,
                ArrayList<String> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public int getItemViewType(int position) {
            int nType;
            switch (position) {
                case 0:
                case 1:
                    nType = TYPE_SWITCH_CELL;
                    break;
                case 2:
                    nType = TYPE_SUBTITLE_CELL;
                    break;
                default:
                    nType = TYPE_SUBTITLE_CELL;
                    break;
            }
            return nType;
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct values getItemViewType can return, so ListView
            // keeps a separate recycle pool per layout.
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            try {
                // A recycled convertView comes from the pool for this position's type, so it
                // already has the right layout and only needs rebinding.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                    switch (getItemViewType(position)) {
                        case TYPE_SWITCH_CELL:
                            v = vi.inflate(R.layout.row_switch, null);
                            break;
                        case TYPE_SUBTITLE_CELL:
                            v = vi.inflate(R.layout.row_subtitle, null);
                            break;
                        default:
                            v = vi.inflate(R.layout.row_subtitle, null);
                            break;
                    }
                }

                String item = items.get(position);
                if (item != null) {
                    // The null check lets a layout without a title view still render.
                    TextView tt = (TextView) v.findViewById(R.id.title);
                    if (tt != null) {
                        tt.setText(item);
                    }

                    switch (position) {
                        case 0: {
                            Switch switchWebDAV = (Switch) v.findViewById(R.id.switchcontrol);
                            // The old listener, possibly left from another recycled row, is
                            // removed first. Otherwise setChecked would fire it and write the
                            // restored value back to a preference.
                            switchWebDAV.setOnCheckedChangeListener(null);
                            // Defaults to on when the preference has never been saved.
                            switchWebDAV.setChecked(getCheckEnablePopupPlayPreference());
                            switchWebDAV.setOnCheckedChangeListener(
                                    new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView,
                                                boolean isChecked) {
                                            setCheckEnablePopupPlayPreference(isChecked);
                                        }
                                    });
                            break;
                        }
                        case 1: {
                            Switch switchUPnP = (Switch) v.findViewById(R.id.switchcontrol);
                            // Same detach-then-set order as row 0, so restoring the state does not
                            // write to the prompt-message preference.
                            switchUPnP.setOnCheckedChangeListener(null);
                            switchUPnP.setChecked(getCheckDisplayPromptMessagePopupPlayPreference());
                            switchUPnP.setOnCheckedChangeListener(
                                    new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView,
                                                boolean isChecked) {
                                            setCheckDisplayPromptMessagePopupPlayPreference(isChecked);
                                        }
                                    });
                            break;
                        }
                        case 2: {
                            TextView txtThumbnailSizeType = (TextView) v.findViewById(R.id.subtitle);
                            // Labels are in the same order as the picker's items, so the stored
                            // index selects the matching name.
                            ArrayList<String> itemsSubtitle = new ArrayList<String>();
                            itemsSubtitle.add(
                                    CommonUtility.getLocalizedString(R.string.Small));
                            itemsSubtitle.add(
                                    CommonUtility.getLocalizedString(R.string.Medium));
                            itemsSubtitle.add(
                                    CommonUtility.getLocalizedString(R.string.Large));
                            // The stored index picks the label, for example 2 gives Large. A value
                            // outside 0–2 throws, and the catch below leaves the subtitle as it
                            // was.
                            txtThumbnailSizeType.setText(
                                    itemsSubtitle.get(getCheckPopupSizePopupPlayPreference()));
                            break;
                        }
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                // Any failure while binding still returns the view, so the list keeps a row at
                // this position.
                e.printStackTrace();
            }

            return v;
        }

    }

    /**
     * Writes under the key EnablePopupPlayPopupPlay. Failures are discarded silently, so the
     * switch can show a state that was not saved.
     */
    public void setCheckEnablePopupPlayPreference(boolean checkViewDialog) {
        try {
            CommonUtility.setBoolValueForPreference("EnablePopupPlayPopupPlay", checkViewDialog);
        } catch (Exception e) {

        }
    }

    public boolean getCheckEnablePopupPlayPreference() {
        // Starts at true so that both a missing key and a failed read mean enabled.
        boolean bOK = true;
        try {
            bOK = CommonUtility.getBoolValueFromPreference("EnablePopupPlayPopupPlay", true);
        } catch (Exception e) {

        }
        return bOK;
    }

    /**
     * Writes under DisplayPromptMessagePopupPlay. As with the other setters, exceptions are
     * ignored.
     */
    public void setCheckDisplayPromptMessagePopupPlayPreference(boolean checkViewDialog) {
        try {
            CommonUtility.setBoolValueForPreference("DisplayPromptMessagePopupPlay",
                    checkViewDialog);
        } catch (Exception e) {

        }
    }

    public boolean getCheckDisplayPromptMessagePopupPlayPreference() {
        // Both a missing key and a failed read make the prompt message default to on.
        boolean bOK = true;
        try {
            bOK = CommonUtility.getBoolValueFromPreference("DisplayPromptMessagePopupPlay", true);
        } catch (Exception e) {

        }
        return bOK;
    }

    /**
     * Stores the size as an index into the Small/Medium/Large list, not as a pixel value.
     */
    public void setCheckPopupSizePopupPlayPreference(int checkViewDialog) {
        try {
            CommonUtility.setIntValueForPreference("PopupSizePopupPlay", checkViewDialog);
        } catch (Exception e) {

        }
    }

    public int getCheckPopupSizePopupPlayPreference() {
        // Two different fallbacks apply. An unset key gives 1 (Medium) from the call's default,
        // but a read that throws leaves this 0 (Small).
        int nValue = 0;
        try {
            nValue = CommonUtility.getIntValueFromPreference("PopupSizePopupPlay", 1);
        } catch (Exception e) {

        }
        return nValue;
    }

}
