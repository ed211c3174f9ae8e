/*
 * Builds the media-playback settings page shown inside a popover: a ListView of fixed, localized
 * row titles, drawn by the inner adapter with one of five row layouts per position. Row taps in
 * onViewCreated open choice pages, numeric dialogs or sub-pages, or delete stored keys. Every
 * chosen value is written to the default SharedPreferences, and then the adapter is refreshed so
 * getView reads the stored values again. The static option lists are filled in onViewCreated and
 * read by both the tap handlers and the adapter, so they must be built before the list first
 * draws. Each preference key is wrapped by a getter/setter pair that fixes its default.
 */
package com.zendatia.BUZZPlayer.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.AppImpl;
import com.zendatia.BUZZPlayer.BUZZMediaPlayer;
import com.zendatia.BUZZPlayer.BUZZPlayer;
import com.zendatia.BUZZPlayer.MultiChoicesFragment;
import com.zendatia.BUZZPlayer.R;
import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.PopoverContentFragment;
import com.zendatia.BUZZPlayer.baseUI.PopoverFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Settings page pushed onto a popover navigation stack; row positions tie together the title list,
 * the tap switch and the adapter's type and value switches.
 */
public class SettingsMediaPlaybackFragment extends PopoverContentFragment {
	private ListView                    m_ListView;
	/**
	 * Created in onViewCreated; stays null before that, which is why fragmentWillAppear checks it.
	 */
	private MediaPlaybackSettingsAdapter   m_Adapter = null;
	/**
	 * Row titles; their order defines the position numbers used everywhere in this class.
	 */
	private ArrayList<String>           m_ItemTitles;
	/**
	 * Both preference fields are null until onViewCreated assigns them, so the getters and setters
	 * that use them require onViewCreated to have run first.
	 */
	private SharedPreferences app_preferences;
	private SharedPreferences.Editor editor;

	public SettingsMediaPlaybackFragment(){
		
		super();
		// The title is resolved once, when the fragment is constructed, not when it is shown.
		setTitle(CommonUtility.getLocalizedString(R.string.MediaPlayback));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override  
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = null;
		try {
			// If inflation throws, the exception is dropped and null is returned, so the fragment
			// has no view and onViewCreated is not called.
			rootView = inflater.inflate(R.layout.settings_mediaplayback, container, false); // Inflate the layout for this fragment

			// A click listener makes the root clickable, so taps on empty areas are consumed here
			// instead of reaching views underneath the popover.
			rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Swallow clicks on the background
				}
			});
		} catch(Exception e) {
		}

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Every step runs inside one try, so a failure part way through leaves the list without an
		// adapter or click listener, and no error is shown.
		try
		{
			super.onViewCreated(view, savedInstanceState);
			
			// The editor and the reader come from the same default preferences, so values
			// committed through the editor are seen at once by the getters.
			editor = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext()).edit();
			app_preferences = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext());
			
			// The order of entries in each option list matters, because preferences store list
			// indices. For example, a stored RepeatPlayback of 2 shows arrRepeatPlayback.get(2),
			// the RepeatOne label. These static lists are replaced every time a view is created.
			arrRepeatPlayback =new ArrayList<String>();
	        arrRepeatPlayback.add(CommonUtility.getLocalizedString(R.string.Off));
	        arrRepeatPlayback.add(CommonUtility.getLocalizedString(R.string.RepeatAll));
	        arrRepeatPlayback.add(CommonUtility.getLocalizedString(R.string.RepeatOne));
	        
	        // Index 0 is the hardware decoder entry, which matches the getter's default of 0.
	        arrPreferredVideoDecoder =new ArrayList<String>();
	        arrPreferredVideoDecoder.add(CommonUtility.getLocalizedString(R.string.HWDecoder));
	        arrPreferredVideoDecoder.add(CommonUtility.getLocalizedString(R.string.SWDecoder));
	        
	        // Index 0 means match streams by language and index 1 means match by stream index.
	        // Rows 20 to 22 switch their title and behaviour on this value.
	        arrMediaLanguageMode =new ArrayList<String>();
	        arrMediaLanguageMode.add(CommonUtility.getLocalizedString(R.string.UsingStreamLanguage));
	        arrMediaLanguageMode.add(CommonUtility.getLocalizedString(R.string.UsingStreamIndex));

	        // Order 0 Bottom, 1 Top, 2 Center; the stored subtitle position is an index into this
	        // list.
	        arrSupportedPositions = new ArrayList<String>();
	        arrSupportedPositions.add(CommonUtility.getLocalizedString(R.string.Bottom));
	        arrSupportedPositions.add(CommonUtility.getLocalizedString(R.string.Top));
	        arrSupportedPositions.add(CommonUtility.getLocalizedString(R.string.Center));
	        
	        arrSupportedFontColors = null;
	        // Font colour names come from a string-array resource. The stored font colour
	        // preference is an index into this array.
	        arrSupportedFontColors = CommonUtility.getLocalizedStringArray(R.array.arrSupportedFontColors);

			m_ListView = (ListView) view.findViewById(R.id.listviewSettingsMediaplayback);

			// Positions: 0 header, 1 to 10 playback rows, 11 header, 12 to 17 subtitle rows, 18
			// header, 19 to 22 language rows, and 23 reset. Adding a title shifts every later
			// position, so onItemClick, getItemViewType and getView must all be changed together.
			m_ItemTitles = new ArrayList<String>();
			
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.PLAYBACK));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.Repeat));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.PreferredVideoDecoder));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.Shuffle));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.ControlByGesture));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.FastForwardRewindInterval));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.PopupPlay));

			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.EnableSoundBoost));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.AutoHidePlaybackControls));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.RememberPlayingPosition));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.ClearPlayingPositions));

			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.Subtitle));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.DisplaySubtitle));

			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.FontName));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.FontSize));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.FontColor));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.Position));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.TimingOffset));
			
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.MEDIALANGUAGE));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.MediaLanguageMode));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.VideoStreamIndex));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.AudioStreamIndex));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.SubtitleStreamIndex));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.ResetToDefaultLanguage));

			// getView never calls super.getView, so row2 is never inflated. Each row's layout
			// comes from its view type instead.
			m_Adapter = new MediaPlaybackSettingsAdapter(getActivity(), R.layout.row2, m_ItemTitles);
			m_ListView.setAdapter(m_Adapter);

			m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{  
				@Override
				public void onItemClick(AdapterView<?> parent , View view, int position, long id) 
				{
					// Any exception thrown while handling a tap is swallowed, so a failed tap
					// simply does nothing.
					try {
						// Sub-pages and choice pages are pushed onto this navigation manager; the
						// second argument is true on every push here.
						PopoverFragment naviManager = (PopoverFragment)getNavigationManager();

						// Header rows (0, 11, 18) and switch rows (3, 7, 8, 9, 12) have no case
						// here. Switch rows handle their changes through listeners set in getView.
						switch (position) {
						case 1:
						{
							// Each choice page or dialog is titled with the tapped row's title
							// text. The title stays empty if the row has no title view.
							String title = "";
							TextView textview = (TextView) view.findViewById(R.id.title);
							if (textview != null)
							{
								title = textview.getText().toString();
							}

							// The stored index preselects the current choice. On selection, the
							// new index is saved, passed to the running media player if there is
							// one, and the list is refreshed so row 1 shows the new label.
							int iText = getCheckRepeatPlaybackPreference();
							MultiChoicesFragment fragment = new MultiChoicesFragment(title, arrRepeatPlayback, iText, new MultiChoicesFragment.OnMultiChoicesItemSelected() {
								@Override
								public void onMultiChoicesItemSelectedAtIndex(int index) {
									
									setCheckRepeatPlaybackPreference(index);
									
									BUZZPlayer buzzPlayer =
											(BUZZPlayer) getActivity();
									BUZZMediaPlayer mediaPlayer = buzzPlayer.getMediaPlayerInstance();
									// Only a non-null player is notified; otherwise the saved
									// preference is the only change.
									if(null != mediaPlayer)
									{
										mediaPlayer.onPlaybackModeChanged(index);
									}
									m_Adapter.notifyDataSetChanged();		
								}
							});

							naviManager.pushFragment(fragment, true);
						}
						break;

						case 2:
						{
							String title = "";
							TextView textview = (TextView) view.findViewById(R.id.title);
							if (textview != null)
							{
								title = textview.getText().toString();
							}

							// Unlike repeat, a decoder choice is only stored; no player is told
							// here.
							int iText = getCheckPreferredVideoDecoderPlaybackPreference();
							MultiChoicesFragment fragment = new MultiChoicesFragment(title, arrPreferredVideoDecoder, iText, new MultiChoicesFragment.OnMultiChoicesItemSelected() {
								@Override
								public void onMultiChoicesItemSelectedAtIndex(int index) {
									
									setCheckPreferredVideoDecoderPlaybackPreference(index);
									m_Adapter.notifyDataSetChanged();		
								}
							});

							naviManager.pushFragment(fragment, true);
						}
						break;
						
						case 4:
						{
							// Gesture settings live on their own page; nothing is passed to it.
							SettingsMediaPlaybackControlByGestureFragment ControlByGesture = new SettingsMediaPlaybackControlByGestureFragment();
							naviManager.pushFragment(ControlByGesture, true);
						}
						break;

						case 5:
						{
							String title = "";
							TextView textview = (TextView) view.findViewById(R.id.title);
							if (textview != null)
							{
								title = textview.getText().toString();
							}

							// Numeric dialog for the skip interval. Row 5 shows the stored value
							// through the Second format string; it defaults to 15.
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setTitle(title);
							builder.setIcon(R.drawable.ic_menu_more);

							builder.setMessage(CommonUtility.getLocalizedString(R.string.messageFastForwardRewindInterval)); 

							final EditText input = new EditText(getActivity());
							// TYPE_CLASS_NUMBER without the signed flag gives a keyboard with no
							// minus sign, unlike the timing offset dialog below.
							input.setInputType(InputType.TYPE_CLASS_NUMBER); // value pass it as Integer
							builder.setView(input);

							builder.setPositiveButton(CommonUtility.getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener() 
							{ 
								public void onClick(DialogInterface dialog, int which) 
								{                           
									String strValue = input.getText().toString();
									try 
									{
										// Empty input keeps the previous value. Digits beyond int
										// range, such as 99999999999, make parseInt throw; that is
										// caught and printed, and nothing is stored.
										if(strValue.length() != 0)
										{
											int value = Integer.parseInt(strValue);
											setCheckForwardRewindPlaybackPreference(value);

											m_Adapter.notifyDataSetChanged();
										}
									}
									catch (Exception e1) 
									{
										try {
											e1.printStackTrace();
										} catch (Exception e2) {

										}
									}
								}
							});

							builder.setNegativeButton(CommonUtility.getLocalizedString(R.string.Cancel), new DialogInterface.OnClickListener()
							{ 
								public void onClick(DialogInterface dialog, int which) 
								{ 
									dialog.cancel(); 
								}
							});

							builder.show();
						}
						break;

						case 6:
						{
							SettingsMediaPlaybackPopupPlayFragment PopupPlay = new SettingsMediaPlaybackPopupPlayFragment();
							naviManager.pushFragment(PopupPlay, true);
						}
						break;

						case 10: 
						{
							// Collects every stored key that starts with "CurrentPos:". If there
							// are none, the tap opens no dialog. The key list is captured now, so
							// keys written after the tap but before OK are not removed.
							Map<String,?> allEntries = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext()).getAll();
							final ArrayList<String> keys =new ArrayList<String>();
							for(Map.Entry<String,?> entry : allEntries.entrySet()) {
								String key = entry.getKey();
								if(key.startsWith("CurrentPos:"))
								{
									keys.add(key);
								}
							}
							int count = keys.size();

							if(count > 0)
							{
								String message = CommonUtility.getLocalizedString(R.string.ClearPlayingPositionsMessage);

								AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
								alt_bld.setIcon(R.drawable.ic_menu_clear);
								alt_bld.setTitle(CommonUtility.getLocalizedString(R.string.ClearPlayingPositions));
								alt_bld.setMessage(message);
								alt_bld.setPositiveButton(CommonUtility.getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog, int which) 
									{
										// All captured keys are removed and committed together,
										// then the list is refreshed so row 10 recounts and turns
										// grey.
										SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext()).edit();
										for(String key : keys)
										{
											editor.remove(key);
										}
										editor.commit();

										m_Adapter.notifyDataSetChanged();
									}
								});
								alt_bld.setNegativeButton(CommonUtility.getLocalizedString(R.string.Cancel), new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog, int which) 
									{
									}
								});

								AlertDialog alert = alt_bld.create();
								alert.show();
							}
						}
						break;

						case 13:
						{
							// Font names are the values of the activity's supported-font map. The
							// list and the preselected index come from the same single pass, so
							// they stay aligned. If no name matches ignoring case, the first entry
							// is preselected.
							String strFontName =SubtitleSettingUtilities.getFontNamePreference(AppImpl.getContext());

							BUZZPlayer theBUZZPlayer =
									(BUZZPlayer) getActivity();

							HashMap<String,String> supportedFonts = theBUZZPlayer.m_SupportedFonts;

							int iText = 0;
							int count = 0;
							final ArrayList<String> values =new ArrayList<String>();
							for(Iterator<String> myVeryOwnIterator = 
									supportedFonts.values().iterator(); 
									myVeryOwnIterator.hasNext();) 
							{
								String value=myVeryOwnIterator.next();
								values.add(value);
								if (value.equalsIgnoreCase(strFontName))
								{
									iText = count;
								}

								count++;
							}

							String title = "";
							TextView textview = (TextView) view.findViewById(R.id.title);
							if (textview != null)
							{
								title = textview.getText().toString();
							}

							MultiChoicesFragment fragment = new MultiChoicesFragment(title, values, iText, new MultiChoicesFragment.OnMultiChoicesItemSelected() {
								@Override
								public void onMultiChoicesItemSelectedAtIndex(int index) {

									// The font name itself is stored, not its index, so a
									// different map iteration order later still finds the right
									// font.
									SubtitleSettingUtilities.setFontNamePreference(AppImpl.getContext(), values.get(index));
									m_Adapter.notifyDataSetChanged();								
								}
							});
							fragment.m_IsFont = true;
							naviManager.pushFragment(fragment, true);
						}
						break;

						case 14:
						{
							// Size labels are copied from arrSupportedFontSize, and the stored
							// value is an index into it. For example, index 1 is "24", which
							// getFontSizeString shows as "24 pt".
							final ArrayList<String> encodings =new ArrayList<String>();
							int iText = SubtitleSettingUtilities.getFontSizePreference(AppImpl.getContext());
							for(int i = 0; i < arrSupportedFontSize.length; i++)
							{
								encodings.add(arrSupportedFontSize[i].toString());
							}

							String title = "";
							TextView textview = (TextView) view.findViewById(R.id.title);
							if (textview != null)
							{
								title = textview.getText().toString();
							}

							MultiChoicesFragment fragment = new MultiChoicesFragment(title, encodings, iText, new MultiChoicesFragment.OnMultiChoicesItemSelected() {
								@Override
								public void onMultiChoicesItemSelectedAtIndex(int index) {
									SubtitleSettingUtilities.setFontSizePreference(getActivity(), index);
									m_Adapter.notifyDataSetChanged();								
								}
							});

							naviManager.pushFragment(fragment, true);
						}
						break;

						case 15:
						{
							// Colour names are copied from the resource-backed array, and the
							// chosen index is stored.
							final ArrayList<String> values =new ArrayList<String>();
							int iText = SubtitleSettingUtilities.getFontColorPreference(AppImpl.getContext());
							for(int i = 0; i < arrSupportedFontColors.length; i++)
							{
								values.add(arrSupportedFontColors[i].toString());
							}

							String title = "";
							TextView textview = (TextView) view.findViewById(R.id.title);
							if (textview != null)
							{
								title = textview.getText().toString();
							}

							MultiChoicesFragment fragment = new MultiChoicesFragment(title, values, iText, new MultiChoicesFragment.OnMultiChoicesItemSelected() {
								@Override
								public void onMultiChoicesItemSelectedAtIndex(int index) {
									SubtitleSettingUtilities.setFontColorPreference(AppImpl.getContext(), index);
									m_Adapter.notifyDataSetChanged();								
								}
							});

							naviManager.pushFragment(fragment, true);
						}
						break;

						case 16:
						{
							// Copies the Bottom/Top/Center list; the chosen index (0 to 2) is
							// stored as the subtitle position.
							final ArrayList<String> adapter =new ArrayList<String>();
							int iText = SubtitleSettingUtilities.getPositionPreference(AppImpl.getContext());
							for(int i = 0; i < arrSupportedPositions.size(); i++)
							{
								adapter.add(arrSupportedPositions.get(i).toString());
							}

							String title = "";
							TextView textview = (TextView) view.findViewById(R.id.title);
							if (textview != null)
							{
								title = textview.getText().toString();
							}

							MultiChoicesFragment fragment = new MultiChoicesFragment(title, adapter, iText, new MultiChoicesFragment.OnMultiChoicesItemSelected() {
								@Override
								public void onMultiChoicesItemSelectedAtIndex(int index) {
									SubtitleSettingUtilities.setPositionPreference(AppImpl.getContext(), index);
									m_Adapter.notifyDataSetChanged();								
								}
							});

							naviManager.pushFragment(fragment, true);
						}
						break;

						case 17:
						{
							String title = "";
							TextView textview = (TextView) view.findViewById(R.id.title);
							if (textview != null)
							{
								title = textview.getText().toString();
							}

							// Dialog for the subtitle timing offset, shown in row 17 through the
							// Second format string.
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setTitle(title);
							builder.setIcon(R.drawable.ic_menu_more);

							builder.setMessage(CommonUtility.getLocalizedString(R.string.messageTimingOffset)); 

							final EditText input = new EditText(getActivity());
							// The signed flag allows a leading minus, so an offset such as "-2"
							// parses to -2 and is stored. Empty input is ignored, and parse
							// failures are caught and printed.
							input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED); // value pass it as Integer
							builder.setView(input);

							builder.setPositiveButton(CommonUtility.getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener() 
							{ 
								public void onClick(DialogInterface dialog, int which) 
								{                           
									String strValue = input.getText().toString();
									try 
									{
										if(strValue.length() != 0)
										{
											int value = Integer.parseInt(strValue);
											SubtitleSettingUtilities.setTimingOffSetPreference(AppImpl.getContext(), value);

											m_Adapter.notifyDataSetChanged();
										}
									}
									catch (Exception e1) 
									{
										try {
											e1.printStackTrace();
										} catch (Exception e2) {

										}
									}
								}
							});

							builder.setNegativeButton(CommonUtility.getLocalizedString(R.string.Cancel), new DialogInterface.OnClickListener()
							{ 
								public void onClick(DialogInterface dialog, int which) 
								{ 
									dialog.cancel(); 
								}
							});

							builder.show();
						}
						break;

						case 19:
						{
							String title = "";
							TextView textview = (TextView) view.findViewById(R.id.title);
							if (textview != null)
							{
								title = textview.getText().toString();
							}

							// Picks match-by-language (0) or match-by-index (1). Refreshing
							// afterwards retitles rows 20 to 22 to fit the new mode.
							int iText = getCheckMediaLanguageModePreference();
							MultiChoicesFragment fragment = new MultiChoicesFragment(title, arrMediaLanguageMode, iText, new MultiChoicesFragment.OnMultiChoicesItemSelected() {
								@Override
								public void onMultiChoicesItemSelectedAtIndex(int index) {
									setCheckMediaLanguageModePreference(index);
									m_Adapter.notifyDataSetChanged();								

								}
							});

							naviManager.pushFragment(fragment, true);
						}
						break;

						// The three stream rows share one handler. The position picks the media
						// type, which is also the suffix of the preference keys: 20 is Video, 21
						// is Audio, 22 is Subtitle.
						case 20:
						case 21:
						case 22:
						{
							final ArrayList<String> values =new ArrayList<String>();

							// The mode is read once, at tap time, and captured for the selection
							// callback below.
							final int iLanguageMode = getCheckMediaLanguageModePreference();		
							getCheckMediaLanguageModeLanguagePreference("Video");			


							String mediaType = "Video";
							if(position == 20)
							{
								mediaType = "Video";
							}
							else if(position == 21)
							{
								mediaType = "Audio";
							}
							else if(position == 22)
							{
								mediaType = "Subtitle";
							}

							// In language mode, a dedicated page for the row's media type is
							// pushed, titled with the row text.
							if(iLanguageMode == 0)
							{
								for(int i = 0; i < arrSupportedFontColors.length; i++)
								{
									values.add(arrSupportedFontColors[i].toString());
								}								


								getCheckMediaLanguageModeLanguagePreference(mediaType);

								String title = "";
								TextView textview = (TextView) view.findViewById(R.id.title);
								if (textview != null)
								{
									title = textview.getText().toString();
								}

								SettingsMediaPlaybackMediaModeLanguage PopupPlay = new SettingsMediaPlaybackMediaModeLanguage(title, mediaType);
								naviManager.pushFragment(PopupPlay, true);
							}
							else
							{
								// In index mode, the choices are Disable, Default(0), then "1" to
								// "9", 11 entries in all. The stored value is the list position: 0
								// disables the stream, 1 is the default stream, and 2 means stream
								// "1". The getter's default of 1 preselects Default(0).
								if(position == 20)
								{
									values.add(CommonUtility.getLocalizedString(R.string.DisableVideo));
								}
								else if(position == 21)
								{
									values.add(CommonUtility.getLocalizedString(R.string.DisableAudio));
								}
								else if(position == 22)
								{
									values.add(CommonUtility.getLocalizedString(R.string.DisableSubtitle));
								}
								values.add(CommonUtility.getLocalizedString(R.string.Default)+"(0)");
								for (int i = 0; i < 9; i ++)
								{
									values.add(String.valueOf(i+1));
								}	

								int iText = getCheckMediaLanguageModeIndexPreference(mediaType);

								String title = "";
								TextView textview = (TextView) view.findViewById(R.id.title);
								if (textview != null)
								{
									title = textview.getText().toString();
								}

								MultiChoicesFragment fragment = new MultiChoicesFragment(title, values, iText, new MultiChoicesFragment.OnMultiChoicesItemSelected() {
									@Override
									public void onMultiChoicesItemSelectedAtIndex(int index) {
										// Works out the media type again from the captured row
										// position, so the value is saved under the same key
										// suffix the page was opened for.
										String mediaType = "Video";
										if(position == 20)
										{
											mediaType = "Video";
										}
										else if(position == 21)
										{
											mediaType = "Audio";
										}
										else if(position == 22)
										{
											mediaType = "Subtitle";
										}

										if(iLanguageMode == 0)
										{
											setCheckMediaLanguageModeLanguagePreference(index, mediaType);
										}
										else
										{
											setCheckMediaLanguageModeIndexPreference(index, mediaType);
										}										
										m_Adapter.notifyDataSetChanged();	
									}
								});

								naviManager.pushFragment(fragment, true);
							}
						}
						break;

						case 23:
						{
							// Removes the mode, the per-type language and index keys, and the
							// per-type language strings that loadFromPreferences reads. Afterwards
							// the getters return their defaults (mode 0, index 1), and the
							// language rows fall back to the device locale.
							SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext()).edit();
							editor.remove("MediaLanguageMode");  
							editor.remove("MediaLanguageModeLanguageAudio");  
							editor.remove("MediaLanguageModeLanguageVideo");  
							editor.remove("MediaLanguageModeLanguageSubtitle");  

							editor.remove("MediaLanguageModeIndexAudio");  
							editor.remove("MediaLanguageModeIndexVideo");  
							editor.remove("MediaLanguageModeIndexSubtitle");  

							editor.remove("MediaPlaybackModeLanguageStringAudio");  
							editor.remove("MediaPlaybackModeLanguageStringVideo");  
							editor.remove("MediaPlaybackModeLanguageStringSubtitle");

							editor.commit();

							m_Adapter.notifyDataSetChanged();								

							// A toast confirms the reset, because the row itself has no value to
							// show the change.
							CommonUtility.ToastString(CommonUtility.getLocalizedString(R.string.MediaLanguageDidReset));
						}
						break;

						default:
						break;
						}

					} catch (Exception e) {
					}
				}
			});
		}
		catch (Exception e) {
		}
	}
	
	@Override
	public void fragmentWillAppear(boolean animated) {
		
		try	{
			
			super.fragmentWillAppear(animated);
			
			// The adapter exists only after onViewCreated, so this check avoids an error when the
			// page appears earlier.
			if(m_Adapter != null)
			{
				m_Adapter.notifyDataSetChanged();	
			}
		}
		catch (Exception e)
		{
		}
	}

	// Repeat
	public void setCheckRepeatPlaybackPreference(int checkViewDialog)   
	{  
		// Setters commit synchronously, so the new value is on disk before the list is refreshed.
		editor.putInt("RepeatPlayback" ,checkViewDialog);     
		editor.commit();  
	}  

	public int getCheckRepeatPlaybackPreference() {  
		// Default 0 is Off. getView uses this value directly as an index into arrRepeatPlayback,
		// so stored values must stay between 0 and 2.
		int value = app_preferences.getInt("RepeatPlayback", 0);     
		return value;  
	}

	// DecodMode
	public void setCheckPreferredVideoDecoderPlaybackPreference(int checkViewDialog)   
	{  
		editor.putInt("PreferredVideoDecoderPlayback" ,checkViewDialog);     
		editor.commit();  
	}  

	public int getCheckPreferredVideoDecoderPlaybackPreference() {  
		// Also used as an index into arrPreferredVideoDecoder by getView, so only 0 or 1 display.
		int value = app_preferences.getInt("PreferredVideoDecoderPlayback", 0);     
		return value;  
	}

	// Forward and Rewind of interval between
	public void setCheckForwardRewindPlaybackPreference(int checkViewDialog)   
	{  
		editor.putInt("ForwardRewindPlayback" ,checkViewDialog);     
		editor.commit();  
	}  

	public int getCheckForwardRewindPlaybackPreference() {  
		// Interval shown through the Second format string; 15 when never set.
		int value = app_preferences.getInt("ForwardRewindPlayback", 15);     
		return value;  
	}

	// Media Language Mode
	public void setCheckMediaLanguageModePreference(int checkViewDialog)   
	{  
		editor.putInt("MediaLanguageMode" ,checkViewDialog);     
		editor.commit();  
	}  

	public int getCheckMediaLanguageModePreference() {  
		// 0 (match by language) when unset. The value indexes arrMediaLanguageMode in row 19.
		int value = app_preferences.getInt("MediaLanguageMode", 0);     
		return value;  
	}

	// MediaLanguage Mode Language
	public void setCheckMediaLanguageModeLanguagePreference(int checkViewDialog, String mediaType)   
	{  
		// The key is the prefix plus the media type, for example "MediaLanguageModeLanguageAudio".
		// Case 23 removes these same three keys.
		editor.putInt("MediaLanguageModeLanguage"+mediaType ,checkViewDialog);    

		editor.commit();  
	}  

	public int getCheckMediaLanguageModeLanguagePreference(String mediaType) {  
		// Default 0 when no value has been stored for that media type.
		int value = app_preferences.getInt("MediaLanguageModeLanguage"+mediaType, 0);     

		return value;  
	}

	// MediaLanguage Mode Index
	public void setCheckMediaLanguageModeIndexPreference(int checkViewDialog, String mediaType)   
	{  
		// Key such as "MediaLanguageModeIndexSubtitle". The stored value is a position in the
		// 11-entry choice list built in rows 20 to 22.
		editor.putInt("MediaLanguageModeIndex"+mediaType, checkViewDialog);    

		editor.commit();  
	}  

	public int getCheckMediaLanguageModeIndexPreference(String mediaType) {  
		// Default 1 selects the Default(0) entry, not the disable entry at 0.
		int value = app_preferences.getInt("MediaLanguageModeIndex"+mediaType, 1);     

		return value;  
	}
	
	
	// Shuffle
	public void setCheckShufflePlaybackPreference(boolean checkViewDialog)   
	{  
		// Written by the switch on row 3; defaults to off.
		editor.putBoolean("ShufflePlayback" ,checkViewDialog);     
		editor.commit();  
	}  

	public boolean getCheckShufflePlaybackPreference() {  
		boolean value = app_preferences.getBoolean("ShufflePlayback", false);     
		return value;  
	}

	// Sound Boost
	public void setCheckEnableSoundBoostPlaybackPreference(boolean checkViewDialog)   
	{  
		// Written by the switch on row 7, which also tells the running player.
		editor.putBoolean("EnableSoundBoostPlayback" ,checkViewDialog);     
		editor.commit();  
	}  

	public boolean getCheckEnableSoundBoostPlaybackPreference() {  
		boolean value = app_preferences.getBoolean("EnableSoundBoostPlayback", false);     
		return value;  
	}

	// AutoHidePlaybackControls
	public void setCheckAutoHidePlaybackControlsPlaybackPreference(boolean bValue)   
	{  
		// Goes through CommonUtility's preference helpers rather than the editor and reader
		// fields, so it does not depend on onViewCreated having run. The default is true.
		CommonUtility.setBoolValueForPreference("AutoHidePlaybackControlsPlayback" ,bValue);   
	}  

	public boolean getCheckAutoHidePlaybackControlsPlaybackPreference() {  
		return CommonUtility.getBoolValueFromPreference("AutoHidePlaybackControlsPlayback", true);     
	}

	// Remember Playback Position
	public void setCheckRememberPlayingPositionPlaybackPreference(boolean checkViewDialog)   
	{  
		// Defaults to true. Whether any positions are stored shows up in row 10's count of
		// "CurrentPos:" keys.
		editor.putBoolean("RememberPlayingPositionPlayback" ,checkViewDialog);     
		editor.commit();  
	}  

	public boolean getCheckRememberPlayingPositionPlaybackPreference() {  
		boolean value = app_preferences.getBoolean("RememberPlayingPositionPlayback", true);     
		return value;  
	}

	// Display Subtitle
	public void setCheckDisplaySubtitleSubTielePreference(boolean checkViewDialog)   
	{  
		// Stored in its own key, apart from the int display-subtitle value that row 12 reads
		// through SubtitleSettingUtilities.
		editor.putBoolean("DisplaySubtitleSubTiele" ,checkViewDialog);     
		editor.commit();  
	}  

	public boolean getCheckDisplaySubtitleSubTielePreference() {  
		boolean value = app_preferences.getBoolean("DisplaySubtitleSubTiele", true);     
		return value;  
	}

	// Transcode unsupported video
	public void setCheckTranscodeUnsupportedVideoAirPlayPreference(boolean checkViewDialog)   
	{  
		// Two groups of four switches (rows 25 to 28 and 30 to 34) each keep their own keys, with
		// the group name appended. Defaults differ per key: "transcode unsupported" defaults to
		// true, while "transcode all" and "re-encode" default to false.
		editor.putBoolean("TranscodeUnsupportedVideoAirPlay" ,checkViewDialog);     
		editor.commit();  
	}  

	public boolean getCheckTranscodeUnsupportedVideoAirPlayPreference() {  
		boolean value = app_preferences.getBoolean("TranscodeUnsupportedVideoAirPlay", true);     
		return value;  
	}

	// Transcode all types of video
	public void setCheckTranscodeAllTypeOfVideoAirPlayPreference(boolean checkViewDialog)   
	{  
		editor.putBoolean("TranscodeAllTypeOfVideoAirPlay" ,checkViewDialog);     
		editor.commit();  
	}  

	public boolean getCheckTranscodeAllTypeOfVideoAirPlayPreference() {  
		boolean value = app_preferences.getBoolean("TranscodeAllTypeOfVideoAirPlay", false);     
		return value;  
	}

	// Re-encode video
	public void setCheckReencodeVideoAirPlayPreference(boolean checkViewDialog)   
	{  
		editor.putBoolean("ReencodeVideoAirPlay" ,checkViewDialog);     
		editor.commit();  
	}  

	public boolean getCheckReencodeVideoAirPlayPreference() {  
		boolean value = app_preferences.getBoolean("ReencodeVideoAirPlay", false);     
		return value;  
	}

	// Display subtitle as bitmap
	public void setCheckDisplaySubtitleAsBitmapAirPlayPreference(boolean checkViewDialog)   
	{  
		editor.putBoolean("DisplaySubtitleAsBitmapAirPlay" ,checkViewDialog);     
		editor.commit();  
	}  

	public boolean getCheckDisplaySubtitleAsBitmapAirPlayPreference() {  
		boolean value = app_preferences.getBoolean("DisplaySubtitleAsBitmapAirPlay", false);     
		return value;  
	}

	// Load subtitle
	public void setCheckLoadSubtitleForChromecastPreference(boolean checkViewDialog)   
	{  
		editor.putBoolean("LoadSubtitleForChromecast" ,checkViewDialog);     
		editor.commit();  
	}  

	public boolean getCheckLoadSubtitleForChromecastPreference() {  
		// Defaults to off; drawn by the switch on row 33.
		boolean value = app_preferences.getBoolean("LoadSubtitleForChromecast", false);     
		return value;  
	}

	// Transcode unsupported video
	public void setCheckTranscodeUnsupportedVideoChromecastPreference(boolean checkViewDialog)   
	{  
		editor.putBoolean("TranscodeUnsupportedVideoChromecast" ,checkViewDialog);     
		editor.commit();  
	}  

	public boolean getCheckTranscodeUnsupportedVideoChromecastPreference() {  
		boolean value = app_preferences.getBoolean("TranscodeUnsupportedVideoChromecast", true);     
		return value;  
	}

	// Transcode all types of video
	public void setCheckTranscodeAllTypeOfVideoChromecastPreference(boolean checkViewDialog)   
	{  
		editor.putBoolean("TranscodeAllTypeOfVideoChromecast" ,checkViewDialog);     
		editor.commit();  
	}  

	public boolean getCheckTranscodeAllTypeOfVideoChromecastPreference() {  
		boolean value = app_preferences.getBoolean("TranscodeAllTypeOfVideoChromecast", false);     
		return value;  
	}

	// Re-encode video
	public void setCheckReencodeVideoChromecastPreference(boolean checkViewDialog)   
	{  
		editor.putBoolean("ReencodeVideoChromecast" ,checkViewDialog);     
		editor.commit();  
	}  

	public boolean getCheckReencodeVideoChromecastPreference() {  
		boolean value = app_preferences.getBoolean("ReencodeVideoChromecast", false);     
		return value;  
	}

	// Display subtitle as bitmap
	public void setCheckDisplaySubtitleAsBitmapChromecastPreference(boolean checkViewDialog)   
	{  
		editor.putBoolean("DisplaySubtitleAsBitmapChromecast" ,checkViewDialog);     
		editor.commit();  
	}  

	public boolean getCheckDisplaySubtitleAsBitmapChromecastPreference() {  
		// Unlike its counterpart in the other group, this bitmap-subtitle key defaults to true.
		boolean value = app_preferences.getBoolean("DisplaySubtitleAsBitmapChromecast", true);     
		return value;  
	}
	
	/**
	 * Human-readable descriptions of text encodings; entry 0 is "Auto Detect". Any stored
	 * selection would be a position in this array, so reordering it would change what existing
	 * positions mean.
	 */
	public static final CharSequence arrSupportedTextEncodings[] = new CharSequence[] {
		"Auto Detect", 
		"ISO 8859-1, Latin Alphabet No. 1", 
		"Latin Alphabet No. 2", 
		"Latin Alphabet No. 4", 
		"Latin/Cyrillic Alphabet", 
		"Latin/Greek Alphabet", 
		"Latin Alphabet No. 5", 
		"Latin Alphabet No. 7", 
		"Latin Alphabet No. 9", 
		"KOI8-R, Russian", 
		"American Standard Code for Information Interchange", 
		"Eight-bit UCS Transformation Format", 
		"Sixteen-bit UCS Transformation Format, byte order identified by an optional byte-order mark", 
		"Sixteen-bit Unicode Transformation Format, big-endian byte order", 
		"Sixteen-bit Unicode Transformation Format, little-endian byte order", 
		"Windows Eastern European", 
		"Windows Cyrillic", 
		"Windows Latin-1", 
		"Windows Greek", 
		"Windows Turkish", 
		"Windows Baltic", 
		"Sixteen-bit Unicode Transformation Format, big-endian byte order, with byte-order mark", 
		"Sixteen-bit Unicode Transformation Format, little-endian byte order, with byte-order mark", 
		"Big5, Traditional Chinese", 
		"Big5 with Hong Kong extensions, Traditional Chinese (incorporating 2001 revision)", 
		"JISX 0201, 0208 and 0212, EUC encoding Japanese", 
		"KS C 5601, EUC encoding, Korean", 
		"Simplified Chinese, PRC standard", 
		"GB2312, EUC encoding, Simplified Chinese", 
		"GBK, Simplified Chinese", 
		"IBM Thailand extended SBCS", 
		"Variant of Cp850 with Euro character", 
		"Variant of Cp037 with Euro character", 
		"Variant of Cp273 with Euro character", 
		"Variant of Cp277 with Euro character", 
		"Variant of Cp278 with Euro character", 
		"Variant of Cp280 with Euro character", 
		"Variant of Cp284 with Euro character", 
		"Variant of Cp285 with Euro character", 
		"Variant of Cp297 with Euro character", 
		"Variant of Cp500 with Euro character", 
		"Variant of Cp871 with Euro character", 
		"USA, Canada (Bilingual, French), Netherlands, Portugal, Brazil, Australia", 
		"IBM Latin-5, Turkey", 
		"Latin-1 character set for EBCDIC hosts", 
		"IBM Austria, Germany", 
		"IBM Denmark, Norway", 
		"IBM Finland, Sweden", 
		"IBM Italy", 
		"IBM Catalan/Spain, Spanish Latin America", 
		"IBM United Kingdom, Ireland", 
		"IBM France", 
		"IBM Arabic", 
		"IBM Hebrew", 
		"MS-DOS United States, Australia, New Zealand, South Africa", 
		"EBCDIC 500V1", 
		"PC Baltic", 
		"MS-DOS Latin-1", 
		"MS-DOS Latin-2", 
		"IBM Cyrillic", 
		"IBM Turkish", 
		"MS-DOS Portuguese", 
		"MS-DOS Icelandic", 
		"PC Hebrew", 
		"MS-DOS Canadian French", 
		"PC Arabic", 
		"MS-DOS Nordic", 
		"MS-DOS Russian", 
		"MS-DOS Pakistan", 
		"IBM Modern Greek", 
		"IBM Multilingual Latin-2", 
		"IBM Iceland", 
		"IBM Pakistan (Urdu)", 
		"GB2312 and CNS11643 in ISO 2022 CN form, Simplified and Traditional Chinese (conversion to Unicode only)", 
		"JIS X 0201, 0208, in ISO 2022 form, Japanese", 
		"ISO 2022 KR, Korean", 
		"Latin Alphabet No. 3", 
		"Latin/Arabic Alphabet", 
		"Latin/Hebrew Alphabet", 
		"Shift-JIS, Japanese", 
		"TIS620, Thai", 
		"Windows Hebrew", 
		"Windows Arabic", 
		"Windows Vietnamese", 
		"Windows Japanese", 
		"Big5 with seven additional Hanzi ideograph character mappings for the Solaris zh_TW.BIG5 locale", 
		"JISX 0201, 0208, EUC encoding Japanese", 
		"CNS11643 (Plane 1-7,15), EUC encoding, Traditional Chinese", 
		"JISX 0201, 0208, 0212, EUC encoding Japanese", 
		"IBM AIX Pakistan (Urdu)", 
		"IBM Multilingual Cyrillic: Bulgaria, Bosnia, Herzegovinia, Macedonia (FYR)", 
		"IBM Arabic - Windows", 
		"IBM Iran (Farsi)/Persian", 
		"IBM Iran (Farsi)/Persian (PC)", 
		"IBM Latvia, Lithuania", 
		"IBM Estonia", 
		"IBM Ukraine", 
		"IBM AIX Ukraine", 
		"IBM OS/2, DOS People's Republic of China (PRC)", 
		"IBM AIX People's Republic of China (PRC)", 
		"IBM-eucJP - Japanese (superset of 5050)", 
		"PC Greek", 
		"IBM Hebrew", 
		"IBM Thai", 
		"IBM Greek", 
		"IBM Latvia, Lithuania (AIX, DOS)", 
		"IBM Estonia (AIX, DOS)", 
		"Japanese Katakana-Kanji mixed with 4370 UDC, superset of 5026", 
		"Korean Mixed with 1880 UDC, superset of 5029", 
		"Simplified Chinese Host mixed with 1880 UDC, superset of 5031", 
		"Traditional Chinese Host miexed with 6204 UDC, superset of 5033", 
		"Japanese Latin Kanji mixed with 4370 UDC, superset of 5035", 
		"IBM OS/2 Japanese, superset of Cp932", 
		"Variant of Cp942", 
		"IBM OS/2 Japanese, superset of Cp932 and Shift-JIS", 
		"Variant of Cp943", 
		"OS/2 Chinese (Taiwan) superset of 938", 
		"PC Korean", 
		"Variant of Cp949", 
		"PC Chinese (Hong Kong, Taiwan)", 
		"AIX Chinese (Taiwan)", 
		"AIX Korean", 
		"ISCII91 encoding of Indic scripts", 
		"CNS11643 in ISO 2022 CN form, Traditional Chinese (conversion from Unicode only)", 
		"GB2312 in ISO 2022 CN form, Simplified Chinese (conversion from Unicode only)", 
		"Latin/Thai Alphabet", 
		"Detects and converts from Shift-JIS, EUC-JP, ISO 2022 JP (conversion to Unicode only)", 
		"Korean, Johab character set", 
		"Macintosh Arabic", 
		"Macintosh Latin-2", 
		"Macintosh Croatian", 
		"Macintosh Cyrillic", 
		"Macintosh Dingbat", 
		"Macintosh Greek", 
		"Macintosh Hebrew", 
		"Macintosh Iceland", 
		"Macintosh Roman", 
		"Macintosh Romania", 
		"Macintosh Symbol", 
		"Macintosh Thai", 
		"Macintosh Turkish", 
		"Macintosh Ukraine", 
		"Windows Traditional Chinese with Hong Kong extensions", 
		"Windows Simplified Chinese", 
		"Solaris version of Shift_JIS", 
		"Windows Thai", 
		"Windows Korean", 
		"Windows Traditional Chinese"	
} ;

	
	/**
	 * Null until onViewCreated loads it from resources. getFontColorString catches the failure and
	 * shows "White" meanwhile.
	 */
	public static String[] arrSupportedFontColors = null; 
	/**
	 * Stored font sizes are indices here: 0 is "18" and 6 is "96".
	 */
	public static final CharSequence arrSupportedFontSize[] = new CharSequence[]{"18", "24", "36", "48", "64", "72", "96"}; 
	/**
	 * Null until onViewCreated builds it; row 16 indexes it with the stored position.
	 */
	public static ArrayList<String> arrSupportedPositions = null;
	
	/**
	 * Static lists are shared by all instances and refilled by each onViewCreated.
	 */
	public static ArrayList<String> arrRepeatPlayback =new ArrayList<String>();
	public static ArrayList<String> arrPreferredVideoDecoder =new ArrayList<String>();
	public static ArrayList<String> arrMediaLanguageMode =new ArrayList<String>();

	public static ArrayList<String> arrMediaLanguageModeLanguage =new ArrayList<String>();
	/**
	 * Adapter over the title list. It picks a row layout from each position and fills in the
	 * stored value or a switch bound to a preference.
	 */
	public class MediaPlaybackSettingsAdapter extends ArrayAdapter<String> {
		private ArrayList<String> items;

		public MediaPlaybackSettingsAdapter(Context onLocalClicked, int textViewResourceId, ArrayList<String> items) {
			super(onLocalClicked, textViewResourceId, items);

			this.items = items;
		}
		
		/**
		 * ListView uses these as recycler bins, so they must run from 0 to getViewTypeCount() - 1.
		 */
		private final int TYPE_HEADER_CELL = 0; 
		private final int TYPE_SUBTITLE_CELL = 1;  
		private final int TYPE_SWITCH_CELL = 2;  
		private final int TYPE_STANDARD_CELL = 3; 
		private final int TYPE_RESET_CELL = 4; 
		
		@Override     
		public int getItemViewType(int position) {      
			int type = TYPE_STANDARD_CELL;

			switch (position) {
			case 0:
			case 11:
			case 18:
			case 24:
			case 29:
				type = TYPE_HEADER_CELL;
				break;
			case 1:
			case 2:
			case 5:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 19:
			case 20:
			case 21:
			case 22:
				type = TYPE_SUBTITLE_CELL;
				break;
			case 3:
			case 7:
			case 8:
			case 9:
			case 12:
			case 25:
			case 26:
			case 27:
			case 28:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
				type = TYPE_SWITCH_CELL;
				break;
			case 4:
			case 6:
				type = TYPE_STANDARD_CELL;
				break;
			case 10:
			case 23:
				type = TYPE_RESET_CELL;
				break;
			default:
				type = TYPE_STANDARD_CELL;
				break;
			}

			return type;     
		}           

		//asking for custom view  types
		@Override     
		public int getViewTypeCount() {
			// Must equal the number of distinct type constants above (five).
			return 5;                
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			try {
				// ListView passes back only a recycled view of the same type, so a view is
				// inflated only when convertView is null.
				if (v == null) {
					LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					switch (getItemViewType(position)) {
					case TYPE_HEADER_CELL:
						v = vi.inflate(R.layout.row_group_header, null);
						break;
					case TYPE_SUBTITLE_CELL:
						v = vi.inflate(R.layout.row_subtitle, null);
						break;
					case TYPE_SWITCH_CELL:
						v = vi.inflate(R.layout.row_switch, null);
						break;
					case TYPE_RESET_CELL:
						v = vi.inflate(R.layout.row_group_reset, null);
						break;
					case TYPE_STANDARD_CELL:
					default:
						v = vi.inflate(R.layout.row_standard, null);
						break;
					}
				}

				// The title is set for every row first. Rows 10 and 20 to 22 may then overwrite it
				// with a count or a mode-specific title.
				String item = items.get(position);
				if (item != null) {

					TextView tt = (TextView) v.findViewById(R.id.title);
					if(tt != null)
					{
						tt.setText(item);
					}

					if(position == 1)
					{
						// The stored index picks the label, for example 1 shows the RepeatAll
						// text.
						String strFontName = arrRepeatPlayback.get(getCheckRepeatPlaybackPreference());

						TextView subtitle = (TextView) v.findViewById(R.id.subtitle);
						subtitle.setText(strFontName);
					}
					else if(position == 2)
					{
						String strFontName = arrPreferredVideoDecoder.get(getCheckPreferredVideoDecoderPlaybackPreference());

						TextView subtitle = (TextView) v.findViewById(R.id.subtitle);
						subtitle.setText(strFontName);
					}
					else if(position == 3)
					{
						Switch switchControl = (Switch)v.findViewById(R.id.switchcontrol);
						// The listener is cleared before setChecked. Otherwise a recycled switch's
						// old listener would fire on the new value and write it to another row's
						// preference. The same order is used for every switch row.
						switchControl.setOnCheckedChangeListener(null);
						switchControl.setChecked(getCheckShufflePlaybackPreference());
						
						switchControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								setCheckShufflePlaybackPreference(isChecked);
							}
						});				    
					}
					else if(position == 5)
					{
						TextView subtitle = (TextView) v.findViewById(R.id.subtitle);

						int i = getCheckForwardRewindPlaybackPreference();
						// Formats the stored interval into the Second string, for example the
						// default 15.
						subtitle.setText(String.format(CommonUtility.getLocalizedString(R.string.Second), i));
					}
					else if(position == 7)
					{
						Switch switchControl = (Switch)v.findViewById(R.id.switchcontrol);
						switchControl.setOnCheckedChangeListener(null);
						switchControl.setChecked(getCheckEnableSoundBoostPlaybackPreference());

						switchControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								// Besides saving, a live player is told at once, so the change
								// applies to current playback.
								setCheckEnableSoundBoostPlaybackPreference(isChecked);

								BUZZPlayer buzzPlayer =
										(BUZZPlayer) getActivity();
								BUZZMediaPlayer mediaPlayer = buzzPlayer.getMediaPlayerInstance();
								if(null != mediaPlayer)
								{
									mediaPlayer.onSoundBoostSettingsChanged(isChecked);
								}
							}
						});				    
					}
					else if(position == 8)
					{
						Switch switchControl = (Switch)v.findViewById(R.id.switchcontrol);
						switchControl.setOnCheckedChangeListener(null);
						switchControl.setChecked(getCheckAutoHidePlaybackControlsPlaybackPreference());

						switchControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								setCheckAutoHidePlaybackControlsPlaybackPreference(isChecked);
							}
						});				    
					}
					else if(position == 9)
					{
						Switch switchControl = (Switch)v.findViewById(R.id.switchcontrol);
						switchControl.setOnCheckedChangeListener(null);
						switchControl.setChecked(getCheckRememberPlayingPositionPlaybackPreference());

						switchControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								setCheckRememberPlayingPositionPlaybackPreference(isChecked);
							}
						});				    
					}
					else if(position == 10)
					{
						// Counts keys starting with "CurrentPos:". With 3 of them, the title reads
						// ClearPlayingPositions(3) on a light background with white text; with
						// none, the row is dark with grey text. Both branches set the colours
						// because a recycled view of this type may still carry the other state.
						Map<String,?> allEntries = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext()).getAll();
						int count = 0;
						for(Map.Entry<String,?> entry : allEntries.entrySet()) {
							String key = entry.getKey();
							if(key.startsWith("CurrentPos:"))
							{
								count++;
							}
						}

						if(count > 0)
						{
							tt.setText((CommonUtility.getLocalizedString(R.string.ClearPlayingPositions))+"("+ count+")");
							v.setBackgroundColor(getResources().getColor(R.color.theme_light));	
							tt.setTextColor(Color.WHITE);
							return v;
						}
						else 
						{
							v.setBackgroundColor(getResources().getColor(R.color.theme_dark));
							tt.setTextColor(Color.GRAY);
							return v;
						}
					}
					else if(position == 12)
					{
						// The display-subtitle flag is stored as an int, where any value above 0
						// is on; the switch writes 1 or 0.
						int value =SubtitleSettingUtilities.getDisplaySubtitlePreference(AppImpl.getContext());

						Switch switchControl = (Switch)v.findViewById(R.id.switchcontrol);
						switchControl.setOnCheckedChangeListener(null);
						switchControl.setChecked(value > 0);

						switchControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								SubtitleSettingUtilities.setDisplaySubtitlePreference(AppImpl.getContext(), isChecked ? 1 : 0);
							}
						});	
					}
					else if(position == 13)
					{
						String strFontName =SubtitleSettingUtilities.getFontNamePreference(AppImpl.getContext());

						BUZZPlayer theBUZZPlayer =
								(BUZZPlayer) getActivity();

						HashMap<String,String> supportedFonts = theBUZZPlayer.m_SupportedFonts;
						// Shows the first supported font when no name is stored or the stored name
						// is not an exact value of the map. An empty map makes next() throw; the
						// catch below prints it and the row keeps only its title.
						if(strFontName == null
								|| !supportedFonts.containsValue(strFontName))
						{
							strFontName = supportedFonts.values().iterator().next();
						}

						if(strFontName != null)
						{
							TextView subtitle = (TextView) v.findViewById(R.id.subtitle);
							subtitle.setText(strFontName);
						}
					}
					else if(position == 14)
					{
						TextView subtitle = (TextView) v.findViewById(R.id.subtitle);
						// The value text comes from helpers that fall back to "24 pt" and "White"
						// if lookup fails.
						subtitle.setText(getFontSizeString());
					}
					else if(position == 15)
					{
						TextView subtitle = (TextView) v.findViewById(R.id.subtitle);
						subtitle.setText(getFontColorString());
					}
					else if(position == 16)
					{
						TextView subtitle = (TextView) v.findViewById(R.id.subtitle);

						int i = SubtitleSettingUtilities.getPositionPreference(AppImpl.getContext());
						// The stored position indexes arrSupportedPositions, for example 2 shows
						// the Center label.
						subtitle.setText(arrSupportedPositions.get(i).toString());
					}
					else if(position == 17)
					{
						TextView subtitle = (TextView) v.findViewById(R.id.subtitle);

						int i = SubtitleSettingUtilities.getTimingOffSetPreference(AppImpl.getContext());
						// A negative offset such as -2 is formatted the same way as a positive
						// one.
						subtitle.setText(String.format(CommonUtility.getLocalizedString(R.string.Second), i));
					}
					else if(position == 19)
					{
						TextView subtitle = (TextView) v.findViewById(R.id.subtitle);

						final String sub = arrMediaLanguageMode.get(getCheckMediaLanguageModePreference());
						subtitle.setText(sub);
					}
					else if(position == 20)
					{
						TextView subtitle = (TextView) v.findViewById(R.id.subtitle);
						String sub = "";

						// In language mode, the ISO3 codes of the stored Video languages are
						// joined, and the trailing ", " is cut, so "eng, fra, " becomes "eng,
						// fra". The title switches to VideoStreamLanguage. In index mode, the same
						// 11-entry list as the tap handler turns the stored index into its label.
						if(getCheckMediaLanguageModePreference() == 0)
						{
							ArrayList<MediaPlaybackModeLanguageItem> m_Items =loadFromPreferences("Video");

							for(int i = 0; i < m_Items.size(); i++)
							{
								sub = sub + m_Items.get(i).getStringStrISO3Language() + ", ";
							}

							if(!sub.equals(""))
							{
								sub = sub.substring(0, sub.length() -2);
							}

							if(tt != null)
							{
								tt.setText(CommonUtility.getLocalizedString(R.string.VideoStreamLanguage));
							}
						}
						else
						{			
							final ArrayList<String> values =new ArrayList<String>();
							values.add(CommonUtility.getLocalizedString(R.string.DisableVideo));
							values.add(CommonUtility.getLocalizedString(R.string.Default)+"(0)");
							for (int i = 0; i < 9; i ++)
							{
								values.add(String.valueOf(i+1));
							}	

							sub = values.get(getCheckMediaLanguageModeIndexPreference("Video"));

							if(tt != null)
							{
								tt.setText(CommonUtility.getLocalizedString(R.string.VideoStreamIndex));
							}
						}

						subtitle.setText(sub);
					}
					else if(position == 21)
					{
						TextView subtitle = (TextView) v.findViewById(R.id.subtitle);
						String sub = "";

						if(getCheckMediaLanguageModePreference() == 0)
						{
							// Same as row 20, but for the Audio keys and titles.
							ArrayList<MediaPlaybackModeLanguageItem> m_Items =loadFromPreferences("Audio");

							for(int i = 0; i < m_Items.size(); i++)
							{
								sub = sub + m_Items.get(i).getStringStrISO3Language() + ", ";
							}

							if(!sub.equals(""))
							{
								sub = sub.substring(0, sub.length() -2);
							}

							if(tt != null)
							{
								tt.setText(CommonUtility.getLocalizedString(R.string.AudioStreamLanguage));
							}
						}
						else
						{			
							final ArrayList<String> values =new ArrayList<String>();
							values.add(CommonUtility.getLocalizedString(R.string.DisableAudio));
							values.add(CommonUtility.getLocalizedString(R.string.Default)+"(0)");
							for (int i = 0; i < 9; i ++)
							{
								values.add(String.valueOf(i+1));
							}	

							sub = values.get(getCheckMediaLanguageModeIndexPreference("Audio"));

							if(tt != null)
							{
								tt.setText(CommonUtility.getLocalizedString(R.string.AudioStreamIndex));
							}
						}
						subtitle.setText(sub);
					}
					else if(position == 22)
					{
						TextView subtitle = (TextView) v.findViewById(R.id.subtitle);
						String sub = "";

						if(getCheckMediaLanguageModePreference() == 0)
						{
							// Same as row 20, but for the Subtitle keys and titles.
							ArrayList<MediaPlaybackModeLanguageItem> m_Items =loadFromPreferences("Subtitle");

							for(int i = 0; i < m_Items.size(); i++)
							{
								sub = sub + m_Items.get(i).getStringStrISO3Language() + ", ";
							}

							if(!sub.equals(""))
							{
								sub = sub.substring(0, sub.length() -2);
							}

							if(tt != null)
							{
								tt.setText(CommonUtility.getLocalizedString(R.string.SubtitleStreamLanguage));
							}
						}
						else
						{			
							final ArrayList<String> values =new ArrayList<String>();
							values.add(CommonUtility.getLocalizedString(R.string.DisableSubtitle));
							values.add(CommonUtility.getLocalizedString(R.string.Default)+"(0)");
							for (int i = 0; i < 9; i ++)
							{
								values.add(String.valueOf(i+1));
							}	

							sub = values.get(getCheckMediaLanguageModeIndexPreference("Subtitle"));

							if(tt != null)
							{
								tt.setText(CommonUtility.getLocalizedString(R.string.SubtitleStreamIndex));
							}
						}
						subtitle.setText(sub);
					}
					else if(position == 23)
					{
						// The reset row is always shown highlighted, since its layout type is
						// shared with row 10.
						v.setBackgroundColor(getResources().getColor(R.color.theme_light));
						tt.setTextColor(Color.WHITE);
					}
					else if(position == 25)
					{
						// Switch rows 25 to 34 follow the same pattern: clear the listener, show
						// the stored value, then attach a listener that writes that row's key.
						Switch switchControl = (Switch)v.findViewById(R.id.switchcontrol);
						switchControl.setOnCheckedChangeListener(null);
						switchControl.setChecked(getCheckTranscodeUnsupportedVideoAirPlayPreference());

						switchControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								setCheckTranscodeUnsupportedVideoAirPlayPreference(isChecked);
							}
						});				    
					}
					else if(position == 26)
					{
						Switch switchControl = (Switch)v.findViewById(R.id.switchcontrol);
						switchControl.setOnCheckedChangeListener(null);
						switchControl.setChecked(getCheckTranscodeAllTypeOfVideoAirPlayPreference());

						switchControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								setCheckTranscodeAllTypeOfVideoAirPlayPreference(isChecked);
							}
						});				    
					}
					else if(position == 27)
					{
						Switch switchControl = (Switch)v.findViewById(R.id.switchcontrol);
						switchControl.setOnCheckedChangeListener(null);
						switchControl.setChecked(getCheckReencodeVideoAirPlayPreference());

						switchControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								setCheckReencodeVideoAirPlayPreference(isChecked);
							}
						});				    
					}
					else if(position == 28)
					{			
						Switch switchControl = (Switch)v.findViewById(R.id.switchcontrol);
						switchControl.setOnCheckedChangeListener(null);
						switchControl.setChecked(getCheckDisplaySubtitleAsBitmapAirPlayPreference());

						switchControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								setCheckDisplaySubtitleAsBitmapAirPlayPreference(isChecked);
							}
						});				    
					}
					else if(position == 30)
					{
						Switch switchControl = (Switch)v.findViewById(R.id.switchcontrol);
						switchControl.setOnCheckedChangeListener(null);
						switchControl.setChecked(getCheckTranscodeUnsupportedVideoChromecastPreference());

						switchControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								setCheckTranscodeUnsupportedVideoChromecastPreference(isChecked);
							}
						});				    
					}
					else if(position == 31)
					{
						Switch switchControl = (Switch)v.findViewById(R.id.switchcontrol);
						switchControl.setOnCheckedChangeListener(null);
						switchControl.setChecked(getCheckTranscodeAllTypeOfVideoChromecastPreference());

						switchControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								setCheckTranscodeAllTypeOfVideoChromecastPreference(isChecked);
							}
						});				    
					}
					else if(position == 32)
					{
						Switch switchControl = (Switch)v.findViewById(R.id.switchcontrol);
						switchControl.setOnCheckedChangeListener(null);
						switchControl.setChecked(getCheckReencodeVideoChromecastPreference());

						switchControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								setCheckReencodeVideoChromecastPreference(isChecked);
							}
						});				    
					}
					else if(position == 33)
					{			
						Switch switchControl = (Switch)v.findViewById(R.id.switchcontrol);
						switchControl.setOnCheckedChangeListener(null);
						switchControl.setChecked(getCheckLoadSubtitleForChromecastPreference());

						switchControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								setCheckLoadSubtitleForChromecastPreference(isChecked);
							}
						});				    
					}
					else if(position == 34)
					{			
						Switch switchControl = (Switch)v.findViewById(R.id.switchcontrol);
						switchControl.setOnCheckedChangeListener(null);
						switchControl.setChecked(getCheckDisplaySubtitleAsBitmapChromecastPreference());

						switchControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								setCheckDisplaySubtitleAsBitmapChromecastPreference(isChecked);
							}
						});				    
					}
				}
			} catch(Exception e) {

				// The exception is printed, and the row is returned as far as it was filled.
				e.printStackTrace();
			}

			return v;
		}

	}

	/**
	 * Reads the comma-separated ISO3 language codes stored under "MediaPlaybackModeLanguageString"
	 * plus the media type, and turns them into display items.
	 */
	public ArrayList<MediaPlaybackModeLanguageItem> loadFromPreferences(String mStrPreferences)  
	{  
		ArrayList<MediaPlaybackModeLanguageItem> m_Items =new ArrayList<MediaPlaybackModeLanguageItem>(); 
		try {
			// Reads the preferences directly through a local variable instead of the field.
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext());
			String strPlaylistsInfo = app_preferences.getString("MediaPlaybackModeLanguageString"+mStrPreferences, null);
			// With nothing stored, the result is a single item for the device locale, for example
			// "English (eng)" with code "eng".
			if((strPlaylistsInfo == null)
					|| (strPlaylistsInfo.isEmpty()))
			{
				MediaPlaybackModeLanguageItem playlist = new MediaPlaybackModeLanguageItem();
				playlist.setStringStrDisplayName(java.util.Locale.getDefault().getDisplayLanguage());
				playlist.setStringStrDisplayNameLanguage(java.util.Locale.getDefault().getDisplayLanguage()+" ("+ java.util.Locale.getDefault().getISO3Language()+")");
				playlist.setStringStrISO3Language(java.util.Locale.getDefault().getISO3Language());

				m_Items.add(playlist);
				return m_Items;
			}

			String[] playlists = strPlaylistsInfo.split(",");

			String[] arrLocales = null;
			for (int i = 0; i < playlists.length; i++){
				try {
					// Entries of two characters or fewer are skipped, so empty pieces from
					// splitting ",," and two-letter codes such as "en" are dropped, while "eng" is
					// kept.
					if(playlists[i].length() > 2)
					{
						MediaPlaybackModeLanguageItem playlist = new MediaPlaybackModeLanguageItem();
						playlist.setStringStrISO3Language(playlists[i]);

						// The codes are matched against the locales of the app's assets. If no
						// locale matches, the item keeps only its ISO3 code, with no display name.
						arrLocales = getActivity().getAssets().getLocales();
						for(String str1:arrLocales){
							try {
								Locale loc = new Locale(str1);

								// If several asset locales share the code, the last match sets the
								// display names. A locale whose ISO3 lookup throws is printed and
								// skipped.
								if(playlists[i].equals(loc.getISO3Language()))
								{
									String strDispalyName = loc.getDisplayName();
									if(!(strDispalyName == null)
											&& !(strDispalyName.isEmpty()))
									{
										playlist.setStringStrDisplayName(strDispalyName);
										playlist.setStringStrDisplayNameLanguage(strDispalyName+" ("+ loc.getISO3Language()+")");
									}	
								}
							} catch (Exception e2) {
								
								e2.printStackTrace();
							}
						}
						m_Items.add(playlist);
					}
					else
					{
						continue;
					}					
				}catch (Exception e) {

					e.printStackTrace();
				}	
			}
		}
		catch (Exception e) {
		}

		return m_Items;
	} 


	private String getFontSizeString()
	{
		// Used when the stored index cannot be read or has no entry in arrSupportedFontSize.
		// Otherwise, for example, index 3 gives "48 pt".
		String value = "24" + " pt";

		try 
		{
			int i =SubtitleSettingUtilities.getFontSizePreference(getActivity());
			String strFontSize = arrSupportedFontSize[i].toString();
			value = strFontSize + " pt";
		}
		catch (Exception e)
		{

		}

		return value;
	}

	private String getFontColorString()
	{
		// Used when the colour array is still null or the stored index is out of range; otherwise
		// the array entry is shown.
		String value = "White";

		try 
		{
			int i =SubtitleSettingUtilities.getFontColorPreference(AppImpl.getContext());
			String strFontColor = arrSupportedFontColors[i].toString();
			value = strFontColor;
		}
		catch (Exception e)
		{

		}

		return value;
	}
}
