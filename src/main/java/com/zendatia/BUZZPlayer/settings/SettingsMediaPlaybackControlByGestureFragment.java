/*
 * Builds a settings screen where the user picks which playback action each touch gesture triggers,
 * next to a master gesture on/off switch and a value-change speed. onViewCreated fills three
 * lists: 27 row titles whose positions fix each row's layout and click behavior, and two lists of
 * action labels, one for whole-screen gestures and one for positional swipes. The adapter reads
 * each stored integer as an index into one of those label lists and shows the matching label as
 * the row's subtitle. Tapping a row pushes a picker fragment whose callback refreshes the list. A
 * confirmed reset rewrites all fifteen gesture preferences, and the static helpers expose the
 * master switch to other code.
 */
package com.zendatia.BUZZPlayer.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.BUZZPlayer;
import com.zendatia.BUZZPlayer.MultiChoicesFragment;
import com.zendatia.BUZZPlayer.R;
import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.PopoverContentFragment;

import java.util.ArrayList;

/**
 * The list fields are filled only in onViewCreated, and the adapter, the click handler and
 * resetToDefault all read them, so none of these may run before the view has been created.
 */
public class SettingsMediaPlaybackControlByGestureFragment extends PopoverContentFragment {

    /**
     * Preference key of the master gesture switch, read and written only through the static
     * helpers near the end of the class.
     */
    public static final String PREF_SWITCH_CONTROL_BY_GESTURE = "Switch control by gesture";
    /**
     * Fallback used whenever the master switch has never been stored, so gestures count as enabled
     * on a fresh install.
     */
    public static final boolean kPrefSwitchControlByGesture = true;
    /**
     * Labels offered in the speed picker, in the same order and of the same length (8) as
     * arrChangeValueSpeedIntValue. Index 3 ("100%") is the default: the picker marks it and
     * getView falls back to it.
     */
    public static final CharSequence arrChangeValueSpeed[] =  {"25%","50%","75%","100%","125%","150%", "200%", "500%"};

    /**
     * Preference key holding the chosen speed as an index into arrChangeValueSpeed, not as a
     * percentage.
     */
    public static final String CHANGE_VALUE_SPEED="Control bygesture change value speed";
    /**
     * Base keys for the gesture preferences. getView and resetItem append "1" to hold the chosen
     * action index, and resetItem appends "3", "4" and "5" for boolean options. The click handler
     * hands the bare base key to the child fragment.
     */
    public static final String TAP_WITH_TWO="Tab with two control by gesture";
    public static final String DOUBLE_TAP="Double tab control by gesture";
    public static final String PINCH_WITH_TWO="Pinch with two control by gesture";

    public static final String SWIPE_HORIONTAL_WITH_ONE_TOP="Swipe horion with one top";
    public static final String SWIPE_HORIONTAL_WITH_ONE_CENTER="Swipe horion with one center";
    public static final String SWIPE_HORIONTAL_WITH_ONE_BOTTOM="Swipe horion with one bottom";

    public static final String SWIPE_HORIONTAL_WITH_TWO_TOP="Swipe horion with two top";
    public static final String SWIPE_HORIONTAL_WITH_TWO_CENTER="Swipe horion with two center";
    public static final String SWIPE_HORIONTAL_WITH_TWO_BOTTOM="Swipe horion with two bottom";

    public static final String SWIPE_VECTICAL_WITH_ONE_LEFT="Swipe vectical with one left";
    public static final String SWIPE_VECTICAL_WITH_ONE_CENTER="Swipe vectical with one center";
    public static final String SWIPE_VECTICAL_WITH_ONE_RIGHT="Swipe vectical with one right";

    public static final String SWIPE_VECTICAL_WITH_TWO_LEFT="Swipe vectical with two left";
    public static final String SWIPE_VECTICAL_WITH_TWO_CENTER="Swipe vectical with two center";
    public static final String SWIPE_VECTICAL_WITH_TWO_RIGHT="Swipe vectical with two right";

    /**
     * Percentages parallel to arrChangeValueSpeed, so a stored speed index maps straight to a
     * number, for example index 5 gives 150 and index 7 gives 500.
     */
    public static final int arrChangeValueSpeedIntValue[] =  {25, 50, 75,100,125,150, 200, 500};
    public SettingsMediaPlaybackControlByGestureFragment() {
        super();
        // mTitle is inherited from PopoverContentFragment and is set to the localized
        // ControlByGesture string.
        mTitle = CommonUtility.getLocalizedString(R.string.ControlByGesture);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Stays null if inflation throws; the exception is only printed and null is returned as
        // the fragment's view.
        View rootView = null;
        try {
            rootView = inflater.inflate(R.layout.settings_mediaplayback_control_by_gesture, container, false);

            // Swallow clicks so they do not reach views underneath
            rootView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);
            // The position of each entry in this list is the stored value for tap, double-tap and
            // pinch gestures. For example, a stored 1 means R.string.PlayPause and a stored 4
            // means R.string.MinimizePlaybackScreen.
            m_ArrayActionTypeOnTheScreen = new ArrayList<String>();
            m_ArrayActionTypeOnTheScreen.add(CommonUtility.getLocalizedString(R.string.None)); //Don't change value
            m_ArrayActionTypeOnTheScreen.add(CommonUtility.getLocalizedString(R.string.PlayPause)); //Play/Pause
            m_ArrayActionTypeOnTheScreen.add(CommonUtility.getLocalizedString(R.string.ChangeVideSize)); //Change video size
            m_ArrayActionTypeOnTheScreen.add(CommonUtility.getLocalizedString(R.string.Stop)); //Stop
            m_ArrayActionTypeOnTheScreen.add(CommonUtility.getLocalizedString(R.string.MinimizePlaybackScreen)); //Minimize PlaybackScreen
            m_ArrayActionTypeOnTheScreen.add(CommonUtility.getLocalizedString(R.string.ShowHideSubtitle)); //Show/Hide Subtitle
            m_ArrayActionTypeOnTheScreen.add(CommonUtility.getLocalizedString(R.string.LockUnlockRotation)); //Lock/Unlock Rotation
            m_ArrayActionTypeOnTheScreen.add(CommonUtility.getLocalizedString(R.string.AutoHidePlaybackControls)); //Auto Hide Playback Controls

            // Labels for the twelve swipe rows. Entries 10 to 16 repeat the whole-screen actions
            // at shifted positions, so PlayPause is 1 in the screen list but 10 here. The same
            // stored number therefore means a different action depending on which list a row uses.
            m_ArrayActionTypeOnThePosition = new ArrayList<String>();
            m_ArrayActionTypeOnThePosition.add(CommonUtility.getLocalizedString(R.string.None)); //Don't Change value
            m_ArrayActionTypeOnThePosition.add(CommonUtility.getLocalizedString(R.string.ChangeBrightness)); //Change Brightness
            m_ArrayActionTypeOnThePosition.add(CommonUtility.getLocalizedString(R.string.MaximizeMinimizeBrightness)); //Maximize/Minimize Brightness
            m_ArrayActionTypeOnThePosition.add(CommonUtility.getLocalizedString(R.string.ChangeVolume)); //Change Volume
            m_ArrayActionTypeOnThePosition.add(CommonUtility.getLocalizedString(R.string.MaximizeMinimizeVolume)); //Maximize/Minimize Volume
            m_ArrayActionTypeOnThePosition.add(CommonUtility.getLocalizedString(R.string.ChangeSpeed)); //Change Speed
            m_ArrayActionTypeOnThePosition.add(CommonUtility.getLocalizedString(R.string.MaximizeMinimizeSpeed)); //Maximize/Minimize Speed
            m_ArrayActionTypeOnThePosition.add(CommonUtility.getLocalizedString(R.string.FastForwadRewind)); //Fast forward/Rewind
            m_ArrayActionTypeOnThePosition.add(CommonUtility.getLocalizedString(R.string.GoTOTheEnd)); //Go To The End
            m_ArrayActionTypeOnThePosition.add(CommonUtility.getLocalizedString(R.string.NextPrevious)); //Next/Previous

            m_ArrayActionTypeOnThePosition.add(CommonUtility.getLocalizedString(R.string.PlayPause)); //Play/Pause
            m_ArrayActionTypeOnThePosition.add(CommonUtility.getLocalizedString(R.string.ChangeVideSize)); //Change Video size
            m_ArrayActionTypeOnThePosition.add(CommonUtility.getLocalizedString(R.string.Stop)); //Stop
            m_ArrayActionTypeOnThePosition.add(CommonUtility.getLocalizedString(R.string.MinimizePlaybackScreen)); //Minimize PlaybackScreen
            m_ArrayActionTypeOnThePosition.add(CommonUtility.getLocalizedString(R.string.ShowHideSubtitle)); //Show/Hide Subtitle
            m_ArrayActionTypeOnThePosition.add(CommonUtility.getLocalizedString(R.string.LockUnlockRotation)); //Lock/Unlock Rotation
            m_ArrayActionTypeOnThePosition.add(CommonUtility.getLocalizedString(R.string.AutoHidePlaybackControls)); //Auto Hide Playback Controls

            // A missing list view id leaves m_ListView null, and the next call throws into the
            // outer catch, which leaves the screen without rows.
            m_ListView = (ListView) view.findViewById(R.id.listviewMediaPlaybackControlByGesture);

            // Each title's index in this list is the row position that getItemViewType, the click
            // handler and getView all hard-code. Inserting or removing a title shifts every one of
            // those positions, so all three places must change together.
            m_ItemTitles = new ArrayList<String>();
            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.General)); //Item 0 Group Header
            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.ControlByGesture)); //Item 1 Switch
            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.ChangeValueSpeed)); //Item 2 Change Value Speed
            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.ChangeValueSpeedSubtitle)); //Item 3 Sub Title


            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.TapWithTwoFingers)); //Item 4 Group Header
            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.OnTheScreen)); //Item 5

            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.DoubleTap)); //Item 6 Group Header
            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.OnTheScreen)); //Item 7

            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.PinchWithTwoFingers)); //Item 8 Group Header
            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.OnTheScreen)); //Item 9

            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.SwipeHoriontalWithOneFinger)); //Item 10 Group Header
            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.OnTheTop)); //Item 11
            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.OnTheCenter)); //Item 12
            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.OnTheBottom)); //Item 13

            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.SwipeVerticalWithOneFinger)); //Item 14 Group Header
            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.OnTheLeft)); //Item 15
            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.OnTheCenter)); //Item 16
            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.OnTheRight)); //Item 17

            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.SwipeHoriontalWithTwoFinger)); //Item 18 Group Header
            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.OnTheTop)); //Item 19
            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.OnTheCenter)); //Item 20
            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.OnTheBottom)); //Item 21

            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.SwipeVerticalWithTwoFinger)); //Item 22 Group Header
            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.OnTheLeft)); //Item 23
            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.OnTheCenter)); //Item 24
            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.OnTheRight)); //Item 25

            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.ResetToDefault)); //Item 26 Reset

            m_Adapter = new MediaPlaybackSettingsControlByGestureAdapter(getActivity(), R.layout.row_checkbox, m_ItemTitles);
            m_ListView.setAdapter(m_Adapter);
            // Dispatches purely on row position. Headers, the footer at 3 and the switch row at 1
            // match no case and do nothing when tapped, because the switch row changes through its
            // own Switch.
            m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The tapped row's visible title becomes the picker's title. It stays
                        // empty when the row layout has no R.id.title view.
                        String title = "";
                        TextView textview = (TextView) view.findViewById(R.id.title);
                        if (textview != null) {
                            title = textview.getText().toString();
                        }
                        switch (position) {
                            case 2://Change Value Speed
                            {

                                ArrayList<String> encodings = new ArrayList<String>();

                                // The stored speed index preselects the picker entry, falling back
                                // to 3 ("100%") when nothing has been stored yet.
                                int iText = SubtitleSettingControlByGesture.getChangeValueSpeedPreference(getActivity(), CHANGE_VALUE_SPEED, 3);

                                for (int i = 0; i < arrChangeValueSpeed.length; i++) {

                                    String s = arrChangeValueSpeed[i].toString();
                                    // Only the entry at index 3 gets a localized suffix, giving a
                                    // label such as "100% (Default)".
                                    if(i==3){
                                        s +=" ("+ CommonUtility.getLocalizedString(R.string.Default) +")";
                                    }
                                    encodings.add(s);
                                }

                                // The chosen index is stored under CHANGE_VALUE_SPEED and the list
                                // is refreshed, so getView rereads it and row 2's subtitle
                                // updates, for example to "150%" after choosing index 5.
                                MultiChoicesFragment fragment = new MultiChoicesFragment(title, encodings, iText, new MultiChoicesFragment.OnMultiChoicesItemSelected() {
                                    @Override
                                    public void onMultiChoicesItemSelectedAtIndex(int index) {
                                        SubtitleSettingControlByGesture.setChangeValueSpeedPreference(getActivity(), index, CHANGE_VALUE_SPEED);
                                        notifyDataSetChange();
                                    }
                                });
                                getNavigationManager().pushFragment(fragment, true);
                            }
                            break;
                            case 5://Tap with two on the screen
                            {
                                // Arguments are the row title, the group header title taken from
                                // the row just above the group, a gesture type code, the action
                                // label list, the base preference key and the default index. The
                                // callback refreshes this list. Type codes match those
                                // resetToDefault passes to resetItem: 0 tap with two fingers, 1
                                // double tap, 2 pinch, 3 every swipe. Here the default 1 is
                                // PlayPause in the screen list.
                                SettingsMediaPlaybackControlByGestureChildrenFragment fragment = new SettingsMediaPlaybackControlByGestureChildrenFragment(title, m_ItemTitles.get(4), 0, m_ArrayActionTypeOnTheScreen,TAP_WITH_TWO, 1,
                                        new View.OnClickListener(){
                                            @Override
                                            public void onClick(View v) {
                                                notifyDataSetChange();
                                            }
                                        });

                                getNavigationManager().pushFragment(fragment, true);
                            }
                            break;
                            case 7://Double tap on the screen
                            {
                                // Type 1 with default 4, which is R.string.MinimizePlaybackScreen
                                // in the screen list.
                                SettingsMediaPlaybackControlByGestureChildrenFragment fragment = new SettingsMediaPlaybackControlByGestureChildrenFragment(title, m_ItemTitles.get(6), 1, m_ArrayActionTypeOnTheScreen, DOUBLE_TAP, 4,
                                        new View.OnClickListener(){
                                            @Override
                                            public void onClick(View v) {
                                                notifyDataSetChange();
                                            }
                                        });

                                getNavigationManager().pushFragment(fragment, true);
                            }
                            break;
                            case 9://Pinch with two on the screen
                            {
                                // Type 2 with default 2, which is R.string.ChangeVideSize in the
                                // screen list.
                                SettingsMediaPlaybackControlByGestureChildrenFragment fragment = new SettingsMediaPlaybackControlByGestureChildrenFragment(title, m_ItemTitles.get(8), 2, m_ArrayActionTypeOnTheScreen, PINCH_WITH_TWO, 2,
                                        new View.OnClickListener(){
                                            @Override
                                            public void onClick(View v) {
                                                notifyDataSetChange();
                                            }
                                        });
                                getNavigationManager().pushFragment(fragment, true);
                            }
                            break;
                            case 11://Swipe Horiontal with one top
                            {
                                // Every swipe row uses type 3 and the position list, with the
                                // header at index 10 for this group. Default 7 is
                                // R.string.FastForwadRewind in that list.
                                SettingsMediaPlaybackControlByGestureChildrenFragment fragment = new SettingsMediaPlaybackControlByGestureChildrenFragment(title, m_ItemTitles.get(10), 3, m_ArrayActionTypeOnThePosition, SWIPE_HORIONTAL_WITH_ONE_TOP, 7,
                                        new View.OnClickListener(){
                                            @Override
                                            public void onClick(View v) {
                                                notifyDataSetChange();
                                            }
                                        });
                                getNavigationManager().pushFragment(fragment, true);
                            }
                            break;
                            case 12://Swipe Horiontal with one center
                            {
                                // Default 0 is R.string.None, so this swipe triggers no action
                                // until the user picks one.
                                SettingsMediaPlaybackControlByGestureChildrenFragment fragment = new SettingsMediaPlaybackControlByGestureChildrenFragment(title, m_ItemTitles.get(10), 3, m_ArrayActionTypeOnThePosition, SWIPE_HORIONTAL_WITH_ONE_CENTER, 0,
                                        new View.OnClickListener(){
                                            @Override
                                            public void onClick(View v) {
                                                notifyDataSetChange();
                                            }
                                        });

                                getNavigationManager().pushFragment(fragment, true);
                            }
                            break;
                            case 13://Swipe Horiontal with one bottom
                            {
                                // Default 3 is R.string.ChangeVolume in the position list.
                                SettingsMediaPlaybackControlByGestureChildrenFragment fragment = new SettingsMediaPlaybackControlByGestureChildrenFragment(title, m_ItemTitles.get(10), 3, m_ArrayActionTypeOnThePosition, SWIPE_HORIONTAL_WITH_ONE_BOTTOM, 3,
                                        new View.OnClickListener(){
                                            @Override
                                            public void onClick(View v) {
                                                notifyDataSetChange();
                                            }
                                        });
                                getNavigationManager().pushFragment(fragment, true);
                            }
                            break;
                            case 15://Swipe vertical with one left
                            {
                                // Default 1 is R.string.ChangeBrightness in the position list.
                                SettingsMediaPlaybackControlByGestureChildrenFragment fragment = new SettingsMediaPlaybackControlByGestureChildrenFragment(title, m_ItemTitles.get(14), 3, m_ArrayActionTypeOnThePosition, SWIPE_VECTICAL_WITH_ONE_LEFT, 1,
                                        new View.OnClickListener(){
                                            @Override
                                            public void onClick(View v) {
                                                notifyDataSetChange();
                                            }
                                        });
                                getNavigationManager().pushFragment(fragment, true);
                            }
                            break;

                            case 16://Swipe vertical with one center
                            {
                                // Center rows of every swipe group default to 0, R.string.None.
                                SettingsMediaPlaybackControlByGestureChildrenFragment fragment = new SettingsMediaPlaybackControlByGestureChildrenFragment(title, m_ItemTitles.get(14), 3, m_ArrayActionTypeOnThePosition, SWIPE_VECTICAL_WITH_ONE_CENTER, 0,
                                        new View.OnClickListener(){
                                            @Override
                                            public void onClick(View v) {
                                                notifyDataSetChange();
                                            }
                                        });
                                getNavigationManager().pushFragment(fragment, true);
                            }
                            break;

                            case 17://Swipe vertical with one right
                            {
                                // Default 5 is R.string.ChangeSpeed in the position list.
                                SettingsMediaPlaybackControlByGestureChildrenFragment fragment = new SettingsMediaPlaybackControlByGestureChildrenFragment(title, m_ItemTitles.get(14), 3, m_ArrayActionTypeOnThePosition, SWIPE_VECTICAL_WITH_ONE_RIGHT, 5,
                                        new View.OnClickListener(){
                                            @Override
                                            public void onClick(View v) {
                                                notifyDataSetChange();
                                            }
                                        });
                                getNavigationManager().pushFragment(fragment, true);
                            }
                            break;

                            case 19://Swipe horiontal with two top
                            {
                                // Default 8 is R.string.GoTOTheEnd in the position list.
                                SettingsMediaPlaybackControlByGestureChildrenFragment fragment = new SettingsMediaPlaybackControlByGestureChildrenFragment(title, m_ItemTitles.get(18), 3, m_ArrayActionTypeOnThePosition, SWIPE_HORIONTAL_WITH_TWO_TOP, 8,
                                        new View.OnClickListener(){
                                            @Override
                                            public void onClick(View v) {
                                                notifyDataSetChange();
                                            }
                                        });

                                getNavigationManager().pushFragment(fragment, true);
                            }
                            break;

                            case 20://Swipe horiontal with two center
                            {
                                SettingsMediaPlaybackControlByGestureChildrenFragment fragment = new SettingsMediaPlaybackControlByGestureChildrenFragment(title, m_ItemTitles.get(18), 3, m_ArrayActionTypeOnThePosition, SWIPE_HORIONTAL_WITH_TWO_CENTER, 0,
                                        new View.OnClickListener(){
                                            @Override
                                            public void onClick(View v) {
                                                notifyDataSetChange();
                                            }
                                        });
                                getNavigationManager().pushFragment(fragment, true);
                            }
                            break;

                            case 21://Swipe horiontal with two bottom
                            {
                                // Default 4 is R.string.MaximizeMinimizeVolume in the position
                                // list.
                                SettingsMediaPlaybackControlByGestureChildrenFragment fragment = new SettingsMediaPlaybackControlByGestureChildrenFragment(title, m_ItemTitles.get(18), 3, m_ArrayActionTypeOnThePosition, SWIPE_HORIONTAL_WITH_TWO_BOTTOM, 4,
                                        new View.OnClickListener(){
                                            @Override
                                            public void onClick(View v) {
                                                notifyDataSetChange();
                                            }
                                        });
                                getNavigationManager().pushFragment(fragment, true);
                            }
                            break;

                            case 23://Swipe vertical with two left
                            {
                                // Default 2 is R.string.MaximizeMinimizeBrightness in the position
                                // list.
                                SettingsMediaPlaybackControlByGestureChildrenFragment fragment = new SettingsMediaPlaybackControlByGestureChildrenFragment(title, m_ItemTitles.get(22), 3, m_ArrayActionTypeOnThePosition, SWIPE_VECTICAL_WITH_TWO_LEFT, 2,
                                        new View.OnClickListener(){
                                            @Override
                                            public void onClick(View v) {
                                                notifyDataSetChange();
                                            }
                                        });

                                getNavigationManager().pushFragment(fragment, true);
                            }
                            break;

                            case 24://Swipe Vertical with two center
                            {
                                SettingsMediaPlaybackControlByGestureChildrenFragment fragment = new SettingsMediaPlaybackControlByGestureChildrenFragment(title, m_ItemTitles.get(22), 3, m_ArrayActionTypeOnThePosition, SWIPE_VECTICAL_WITH_TWO_CENTER, 0,
                                        new View.OnClickListener(){
                                            @Override
                                            public void onClick(View v) {
                                                notifyDataSetChange();
                                            }
                                        });
                                getNavigationManager().pushFragment(fragment, true);
                            }
                            break;

                            case 25://Swipe vertical with two right
                            {
                                // Default 6 is R.string.MaximizeMinimizeSpeed in the position
                                // list.
                                SettingsMediaPlaybackControlByGestureChildrenFragment fragment = new SettingsMediaPlaybackControlByGestureChildrenFragment(title, m_ItemTitles.get(22), 3, m_ArrayActionTypeOnThePosition, SWIPE_VECTICAL_WITH_TWO_RIGHT, 6,
                                        new View.OnClickListener(){
                                            @Override
                                            public void onClick(View v) {
                                                notifyDataSetChange();
                                            }
                                        });
                                getNavigationManager().pushFragment(fragment, true);
                            }
                            break;

                            case 26://Reset to default
                            {
                                // Preferences are not touched here; resetting happens only if the
                                // user confirms the dialog.
                                confirmResetToDefault();
                            }
                            break;
                        }
                    }//try
                    catch(Exception e){
                        // Any failure while handling a tap is printed and swallowed, so the tap
                        // simply has no effect.
                        e.printStackTrace();
                    }
                }
            });
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }//onViewCreated

    /**
     * Shows a confirmation dialog whose Reset button runs resetToDefault. Cancel has no listener,
     * so it only dismisses the dialog and stores nothing. The hosting activity must be a
     * BUZZPlayer, or the cast throws ClassCastException.
     */
    public void confirmResetToDefault(){
        AlertDialog.Builder alt_bld = new AlertDialog.Builder((BUZZPlayer) getActivity());
        alt_bld.setIcon(R.drawable.ic_menu_about);
        alt_bld.setTitle(CommonUtility.getLocalizedString(R.string.ResetToDefault));
        alt_bld.setMessage(CommonUtility.getLocalizedString(R.string.ConfirmResetToDefaultGestureSettings));
        alt_bld.setNegativeButton(R.string.Cancel, null);

        alt_bld.setPositiveButton(R.string.Reset, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                resetToDefault();
            }
        });

        AlertDialog alert = alt_bld.create();
        alert.show();
    }

    /**
     * Restores every gesture row to the same type code, default index and base key that the click
     * handler and getView use for it. Those three copies of the defaults must agree, or a reset
     * row would show a different action than a fresh install. The speed preference and the master
     * switch are left unchanged.
     */
    public void resetToDefault(){
        String m_StrPreference = "";
        int iDefault = 0;
        int type = 0;
        // 15 is the number of gesture rows: three whole-screen gestures plus twelve swipe
        // positions. A new gesture case needs a larger bound, or it is never reset.
        for(int i = 0; i < 15; i++){
            switch(i) {
                // Cases run in list order. For example, i = 3 resets the one-finger horizontal top
                // swipe to type 3 and default 7, matching row 11.
                case 0:
                    type = 0;
                    iDefault = 1;
                    m_StrPreference = TAP_WITH_TWO;
                    break;
                case 1:
                    type = 1;
                    iDefault = 4;
                    m_StrPreference = DOUBLE_TAP;
                    break;
                case 2:
                    type = 2;
                    iDefault = 2;
                    m_StrPreference = PINCH_WITH_TWO;
                    break;
                case 3:
                    type = 3;
                    iDefault = 7;
                    m_StrPreference = SWIPE_HORIONTAL_WITH_ONE_TOP;
                    break;
                case 4:
                    type = 3;
                    iDefault = 0;
                    m_StrPreference = SWIPE_HORIONTAL_WITH_ONE_CENTER;
                    break;
                case 5:
                    type = 3;
                    iDefault = 3;
                    m_StrPreference = SWIPE_HORIONTAL_WITH_ONE_BOTTOM;
                    break;
                case 6:
                    type = 3;
                    iDefault = 1;
                    m_StrPreference = SWIPE_VECTICAL_WITH_ONE_LEFT;
                    break;
                case 7:
                    type = 3;
                    iDefault = 0;
                    m_StrPreference = SWIPE_VECTICAL_WITH_ONE_CENTER;
                    break;
                case 8:
                    type = 3;
                    iDefault = 5;
                    m_StrPreference = SWIPE_VECTICAL_WITH_ONE_RIGHT;
                    break;
                case 9:
                    type = 3;
                    iDefault = 8;
                    m_StrPreference = SWIPE_HORIONTAL_WITH_TWO_TOP;
                    break;
                case 10:
                    type = 3;
                    iDefault = 0;
                    m_StrPreference = SWIPE_HORIONTAL_WITH_TWO_CENTER;
                    break;
                case 11:
                    type = 3;
                    iDefault = 4;
                    m_StrPreference = SWIPE_HORIONTAL_WITH_TWO_BOTTOM;
                    break;
                case 12:
                    type = 3;
                    iDefault = 2;
                    m_StrPreference = SWIPE_VECTICAL_WITH_TWO_LEFT;
                    break;
                case 13:
                    type = 3;
                    iDefault = 0;
                    m_StrPreference = SWIPE_VECTICAL_WITH_TWO_CENTER;
                    break;
                case 14:
                    type = 3;
                    iDefault = 6;
                    m_StrPreference = SWIPE_VECTICAL_WITH_TWO_RIGHT;
                    break;
            }
            // Runs once per gesture, after the switch has set all three values for that iteration.
            resetItem(m_StrPreference, iDefault, type);
        }
        // A single refresh after all fifteen writes makes getView reread every subtitle from the
        // new values.
        m_Adapter.notifyDataSetChanged();
    }

    /**
     * Writes the default action index under key+"1", the key getView reads. It then asks
     * CommonUtility.getNumberBooleanItem how many boolean options that default action has for this
     * type and key. A count of 0 writes no flag, 1 writes key+"3" = false, 2 also writes key+"4" =
     * true, and 3 or more also writes key+"5" = true. For example, a count of 2 leaves key+"5"
     * untouched.
     */
    public void resetItem(String mStrPreference, int iDefault, int type){
        SubtitleSettingControlByGesture.setChangeValueSpeedPreference(getActivity(), iDefault, mStrPreference + "1");
        int numberBooleanItem = CommonUtility.getNumberBooleanItem(iDefault, type, mStrPreference);
        if (numberBooleanItem > 0) {
            SubtitleSettingControlByGesture.setBooleanPreference(getActivity(), false, mStrPreference + "3");
        }
        if (numberBooleanItem > 1) {
            SubtitleSettingControlByGesture.setBooleanPreference(getActivity(), true, mStrPreference + "4");
        }
        if (numberBooleanItem > 2) {
            SubtitleSettingControlByGesture.setBooleanPreference(getActivity(), true, mStrPreference + "5");
        }

    }

    /**
     * Gives the anonymous callbacks one place to refresh the list. getView then rereads the
     * preferences for every visible row.
     */
    private void notifyDataSetChange() {
        m_Adapter.notifyDataSetChanged();
    }

    /**
     * Returns the stored master switch value, or true when it has never been stored.
     */
    public static boolean isEnableGestureOnPlaybackScreen() {
        boolean isEnableGesture = CommonUtility.getBoolValueFromPreference(PREF_SWITCH_CONTROL_BY_GESTURE, kPrefSwitchControlByGesture);
        return isEnableGesture;
    }

    /**
     * Stores the master switch value. The Switch listener in getView calls this on every user
     * change.
     */
    public static void setEnableGestureOnPlaybackScreen(boolean enable) {
        CommonUtility.setBoolValueForPreference(PREF_SWITCH_CONTROL_BY_GESTURE, enable);
    }

    /**
     * Flips the stored master switch and returns the new value. With nothing stored, it reads the
     * default true, stores false and returns false.
     */
    public static boolean toggleEnableGestureOnPlaybackScreen() {
        boolean isEnableGesture = CommonUtility.getBoolValueFromPreference(PREF_SWITCH_CONTROL_BY_GESTURE, kPrefSwitchControlByGesture);
        if (isEnableGesture) {
            isEnableGesture = false;
        } else {
            isEnableGesture = true;
        }
        CommonUtility.setBoolValueForPreference(PREF_SWITCH_CONTROL_BY_GESTURE, isEnableGesture);
        return isEnableGesture;
    }

    /**
     * Renders one row per entry of the title list, choosing one of five layouts by position.
     * Subtitle rows show the action or speed currently stored for them.
     */
    public class MediaPlaybackSettingsControlByGestureAdapter extends ArrayAdapter<String> {

        /**
         * The view type codes must stay within 0 to getViewTypeCount() - 1, because ListView uses
         * them to keep separate pools of recycled rows.
         */
        private final int TYPE_HEADER_CELL = 0;
        private final int TYPE_SUBTITLE_CELL = 1;
        private final int TYPE_SWITCH_CELL = 2;
        private final int TYPE_FOOTER_CELL = 3;
        private final int TYPE_RESET_CELL = 4;
        /**
         * The same list instance the fragment passes in, so titles are read by the same positions
         * the fragment uses.
         */
        private ArrayList<String> items;

        public MediaPlaybackSettingsControlByGestureAdapter(Context oclHolo, int textViewResourceId, ArrayList<String> items) {
            super(oclHolo, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public int getItemViewType(int position) {
            int type;
            switch (position) {
                case 26:
                    type = TYPE_RESET_CELL;
                    break;
                case 0:
                case 4:
                case 6:
                case 8:
                case 10:
                case 14:
                case 18:
                case 22:
                    type = TYPE_HEADER_CELL;
                    break;
                case 3:
                    type = TYPE_FOOTER_CELL;
                    break;
                case 1:
                    type = TYPE_SWITCH_CELL;
                    break;
                default:
                    type = TYPE_SUBTITLE_CELL;
                    break;
            }

            return type;
        }

        @Override
        public int getViewTypeCount() {
            // Matches the five TYPE_ constants above. A new row type needs this count raised.
            return 5;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused as is. Because getItemViewType separates the layouts,
            // ListView only hands back a view of the layout this position needs.
            View v = convertView;
            try {
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    switch (getItemViewType(position)) {
                        case TYPE_HEADER_CELL:
                            v = vi.inflate(R.layout.row_group_header, null);
                            break;
                        case TYPE_SWITCH_CELL:
                            v = vi.inflate(R.layout.row_switch, null);
                            break;
                        case TYPE_FOOTER_CELL:
                            v = vi.inflate(R.layout.row_group_footer, null);
                            break;
                        case TYPE_RESET_CELL:
                            v = vi.inflate(R.layout.row_group_reset, null);
                            break;
                        default:
                            v = vi.inflate(R.layout.row_subtitle, null);
                            break;
                    }
                }
                // Every row gets its title text first. The type-specific binding below only adds
                // the switch state or the subtitle.
                String item = items.get(position);
                if (item != null) {
                    TextView tt = (TextView) v.findViewById(R.id.title);
                    if (tt != null) {
                        tt.setText(item);
                    }
                    ImageView view = (ImageView) v.findViewById(R.id.icon);

                    ImageView view1 = (ImageView) v.findViewById(R.id.accessory);

                    if (position == 1) {
                        // Only the row_switch layout is expected to contain R.id.switchcontrol.
                        // This branch relies on position 1 being TYPE_SWITCH_CELL.
                        Switch sw = (Switch) v.findViewById(R.id.switchcontrol);
                        // Clearing the listener before setChecked keeps a listener from an earlier
                        // bind from firing and rewriting the preference while the row is only
                        // being refreshed.
                        sw.setOnCheckedChangeListener(null);
                        sw.setChecked(isEnableGestureOnPlaybackScreen());
                        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            public void onCheckedChanged(CompoundButton buttonView,
                                                         boolean isChecked) {
                                SettingsMediaPlaybackControlByGestureFragment.setEnableGestureOnPlaybackScreen(isChecked);
                            }
                        });
                    } else if (getItemViewType(position) != TYPE_HEADER_CELL && getItemViewType(position) != TYPE_FOOTER_CELL && getItemViewType(position) != TYPE_RESET_CELL) {
                        // Only subtitle rows reach here. The switch maps each row position to its
                        // key+"1" preference and default index, the same defaults resetToDefault
                        // writes.
                        int iDefault = 0;
                        String m_StrPreference = "";
                        // Position 2 matches no case, so its key stays empty and its default stays
                        // 0. Its subtitle comes from the speed branch below instead.
                        switch(position){
                            case 5:
                                iDefault = 1;
                                m_StrPreference = TAP_WITH_TWO+"1";
                                break;
                            case 7:
                                iDefault = 4;
                                m_StrPreference = DOUBLE_TAP+"1";
                                break;
                            case 9:
                                iDefault = 2;
                                m_StrPreference = PINCH_WITH_TWO+"1";
                                break;
                            case 11:
                                iDefault = 7;
                                m_StrPreference = SWIPE_HORIONTAL_WITH_ONE_TOP+"1";
                                break;
                            case 12:
                                iDefault = 0;
                                m_StrPreference = SWIPE_HORIONTAL_WITH_ONE_CENTER+"1";
                                break;
                            case 13:
                                iDefault = 3;
                                m_StrPreference = SWIPE_HORIONTAL_WITH_ONE_BOTTOM+"1";
                                break;
                            case 15:
                                iDefault = 1;
                                m_StrPreference = SWIPE_VECTICAL_WITH_ONE_LEFT+"1";
                                break;
                            case 16:
                                iDefault = 0;
                                m_StrPreference = SWIPE_VECTICAL_WITH_ONE_CENTER+"1";
                                break;
                            case 17:
                                iDefault = 5;
                                m_StrPreference = SWIPE_VECTICAL_WITH_ONE_RIGHT+"1";
                                break;
                            case 19:
                                iDefault = 8;
                                m_StrPreference = SWIPE_HORIONTAL_WITH_TWO_TOP+"1";
                                break;
                            case 20:
                                iDefault = 0;
                                m_StrPreference = SWIPE_HORIONTAL_WITH_TWO_CENTER+"1";
                                break;
                            case 21:
                                iDefault = 4;
                                m_StrPreference = SWIPE_HORIONTAL_WITH_TWO_BOTTOM+"1";
                                break;
                            case 23:
                                iDefault = 2;
                                m_StrPreference = SWIPE_VECTICAL_WITH_TWO_LEFT+"1";
                                break;
                            case 24:
                                iDefault = 0;
                                m_StrPreference = SWIPE_VECTICAL_WITH_TWO_CENTER+"1";
                                break;
                            case 25:
                                iDefault = 6;
                                m_StrPreference = SWIPE_VECTICAL_WITH_TWO_RIGHT+"1";
                                break;
                        }
                        // The stored action index, or the row's default when nothing is stored.
                        // For example, position 11 with nothing stored yields 7, shown as the
                        // FastForwadRewind label.
                        int index =  SubtitleSettingControlByGesture.getChangeValueSpeedPreference(getActivity(), m_StrPreference, iDefault);

                        TextView sub = (TextView) v.findViewById(R.id.subtitle);
                        // The speed row shows the label for its stored speed index, or for index 3
                        // ("100%") if none is stored.
                        if(position == 2){
                            iDefault = 3;
                            int index2 =  SubtitleSettingControlByGesture.getChangeValueSpeedPreference(getActivity(), CHANGE_VALUE_SPEED, iDefault);
                            sub.setText(arrChangeValueSpeed[index2].toString());
                        }else if(position == 5 || position == 7 || position == 9){
                            sub.setText(m_ArrayActionTypeOnTheScreen.get(index));
                        }else {
                            sub.setText(m_ArrayActionTypeOnThePosition.get(index));
                        }
                    }
                }
            }//try
                catch(Exception e){
                // A failure while binding is printed and the view is still returned, possibly with
                // stale text from a recycled row.
                e.printStackTrace();
            }
            return v;
        }
    }

    /**
     * Created in onViewCreated; notifyDataSetChange and resetToDefault use it to redraw rows after
     * preferences change.
     */
    private MediaPlaybackSettingsControlByGestureAdapter m_Adapter;
    /**
     * The list from the fragment's layout that the adapter fills.
     */
    private ListView m_ListView;
    /**
     * Row titles indexed by list position. It is also the adapter's backing list, and the click
     * handler reads group header titles from it.
     */
    private ArrayList<String> m_ItemTitles;
    /**
     * Labels for tap, double-tap and pinch actions. A stored index selects an entry.
     */
    private ArrayList<String> m_ArrayActionTypeOnTheScreen;
    /**
     * Labels for swipe actions. A stored index selects an entry, and entries 10 to 16 repeat the
     * screen actions.
     */
    private ArrayList<String> m_ArrayActionTypeOnThePosition;
}//SettingsMediaPlaybackControlByGestureFragment
