/*
 * Builds a popover settings page for subtitles as one ListView: ten fixed rows for display,
 * encoding, font, color, position and timing-offset preferences, then one row per subtitle file,
 * then a final row for adding external files. Tapping a preference row opens a
 * MultiChoicesFragment or, for the timing offset, an AlertDialog. Its callback writes the choice
 * through SubtitleSettingUtilities and calls notifyDataSetChanged, so the adapter re-reads the
 * preference. The click handler and the nested adapter share m_ItemTitles, m_SubtitleFiles and
 * m_SelectedSubtitle and rely on the same hard-coded row positions. Added or selected files are
 * reported to the listener given at construction.
 */
package com.zendatia.BUZZPlayer.settings;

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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.AppImpl;
import com.zendatia.BUZZPlayer.BUZZPlayer;
import com.zendatia.BUZZPlayer.BrowseSubtitleFileFragment;
import com.zendatia.BUZZPlayer.MultiChoicesFragment;
import com.zendatia.BUZZPlayer.R;
import com.zendatia.BUZZPlayer.baseUI.BarButtonItem;
import com.zendatia.BUZZPlayer.baseUI.BaseFragment;
import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.PopoverContentFragment;
import com.zendatia.BUZZPlayer.baseUI.PopoverFragment;
import com.zendatia.BUZZPlayer.baseUI.TabsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

public class SubtitleSettingsFragment extends PopoverContentFragment {

	/**
	 * Shared by the click handler and every picker callback; each change to a preference or to the
	 * row list ends with notifyDataSetChanged on this adapter so the visible subtitle text is
	 * re-read.
	 */
	private SubtitleSettingsAdapter m_Adapter;
	private ListView m_ListView;
	/**
	 * Row labels in display order. With two subtitle files it holds 13 entries: positions 0 to 9
	 * are the fixed rows, 10 and 11 are the files, and 12 is the add row.
	 */
	private ArrayList<String> m_ItemTitles;
	/**
	 * Owned by this fragment, and it grows when external files are added. Entry i here is shown at
	 * list position i + 10.
	 */
	private ArrayList<String> m_SubtitleFiles;
	/**
	 * Zero-based index into m_SubtitleFiles of the checked file. -1 matches no row, because every
	 * file row gives position - 10 >= 0.
	 */
	private int	 m_SelectedSubtitle = -1;

	/**
	 * May be null; every call site checks it before use.
	 */
	private SubtitleFilesListerner m_SubtitleFilesListerner = null;

	/**
	 * Display labels only. The stored text-encoding preference is an index into this array, and
	 * both the picker and getView use that index directly.
	 */
	public static final CharSequence[] arrSupportedTextEncodings = {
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
	};


	/**
	 * The font-size preference stores an index into this array, not the point size. For example,
	 * index 2 shows as "36 pt" through getFontSizeString.
	 */
	public static final CharSequence[] arrSupportedFontSize = {
		"18",
		"24",
		"36",
		"48",
		"64",
		"72",
		"96"
	};

	/**
	 * Only the array reference is final. onViewCreated overwrites the six elements with localized
	 * names, and because the array is static, every user of it sees the localized text from then
	 * on.
	 */
	public static final CharSequence[] arrSupportedFontColors = {
		"White",
		"Blue",
		"Green",
		"Yellow",
		"Magenta",
		"Red"
	};

	/**
	 * Like the color names, these elements are replaced with localized text in onViewCreated. The
	 * position preference is an index into this array.
	 */
	public static final CharSequence[] arrSupportedPositions = {
		"Bottom",
		"Top",
		"Center"
	};

	/**
	 * Callbacks to the owner of the subtitle list: one for newly added files and one for the
	 * chosen file's zero-based index.
	 */
	public interface SubtitleFilesListerner {
		public void onSubtitleFilesAdded(ArrayList<String> files);
		public void onSubtitleFileSelected(int selectedIndex);
	}

	/**
	 * Sets only the title. The file list stays null, the selection stays -1 and the listener stays
	 * null.
	 */
	public SubtitleSettingsFragment() {
		super();
		
		setTitle(CommonUtility.getLocalizedString(R.string.Subtitle));
	}

	/**
	 * Copies items element by element, so files added later go into this fragment's own list and
	 * not the caller's. A null items gives an empty list.
	 */
	public SubtitleSettingsFragment(ArrayList<String> items, int selectedIndex, SubtitleFilesListerner subtitleFilesListerner) {
		setTitle(CommonUtility.getLocalizedString(R.string.Subtitle));
		
		m_SubtitleFiles = new ArrayList<String>();
		if (items!=null) {
			for (int loop=0; loop<items.size(); loop++) {
				m_SubtitleFiles.add(items.get(loop));
			}
		}
		
		m_SelectedSubtitle = selectedIndex;
		m_SubtitleFilesListerner = subtitleFilesListerner;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view;
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		view = inflater.inflate(R.layout.subtitlesetting, container, false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		try {
			super.onViewCreated(view, savedInstanceState);
			
			m_ListView = (ListView)view.findViewById(R.id.listviewSubtitleSettings);
			
			// Assumes the localized array has at least six entries. A shorter one throws, and the
			// outer catch drops it, leaving the list without an adapter.
			String[] arr = CommonUtility.getLocalizedStringArray(R.array.arrSupportedFontColors);
			arrSupportedFontColors[0] = arr[0];
			arrSupportedFontColors[1] = arr[1];
			arrSupportedFontColors[2] = arr[2];
			arrSupportedFontColors[3] = arr[3];
			arrSupportedFontColors[4] = arr[4];
			arrSupportedFontColors[5] = arr[5];
			
			arrSupportedPositions[0] = CommonUtility.getLocalizedString(R.string.Bottom);
			arrSupportedPositions[1] = CommonUtility.getLocalizedString(R.string.Top);
			arrSupportedPositions[2] = CommonUtility.getLocalizedString(R.string.Center);

			// Fixed row map, also hard-coded in onItemClick and the adapter. 0 General header, 1
			// display switch, 2 encoding, 3 appearance header, 4 font name, 5 size, 6 color, 7
			// position, 8 timing offset, 9 subtitle file header. Inserting a row here means
			// shifting every index and the "-10" file offsets.
			m_ItemTitles = new ArrayList<String>();
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.General));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.DisplaySubtitle));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.TextEncoding));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.SubtitleAppearance));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.FontName));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.FontSize));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.FontColor));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.Position));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.TimingOffset));
			
			//
			// subtitle files list
			//
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.SubtitleFile));
			// File rows start at position 10, right after the subtitle-file header at 9.
			for (int i=0; i<m_SubtitleFiles.size(); i++) {
				m_ItemTitles.add(m_SubtitleFiles.get(i));
			}
			// The add row must stay last. Both the click handler and the adapter find it as size()
			// - 1.
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.AddExternalSubtitle));
							
			// The adapter keeps this same list object, so later insertions into m_ItemTitles show
			// up after notifyDataSetChanged.
			m_Adapter = new SubtitleSettingsAdapter(getActivity(), R.layout.row2, m_ItemTitles);
			m_ListView.setAdapter(m_Adapter);
	
			m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	
					try {
						// Every picker and the browse screen are pushed onto this popover's
						// navigation stack.
						final PopoverFragment naviManager = (PopoverFragment)getNavigationManager();
	
						// Rows up to 9 are settings and headers. Rows 0, 3 and 9 are headers and
						// have no case, so tapping them does nothing.
						if (position<=9) {				
							// Position 1 has no case because its switch handles changes itself in
							// getView.
							switch (position) {
							case 2: {
								ArrayList<String> encodings = new ArrayList<String>();
								// The current index is passed to the picker so the stored encoding
								// shows as selected.
								int	iText = SubtitleSettingUtilities.getTextEncodingPreference(AppImpl.getContext());
								for (int i=0; i<arrSupportedTextEncodings.length; i++) {
									encodings.add(arrSupportedTextEncodings[i].toString());
								}
								
								TextView textview = null;
								String 	title = "";
	
								// The picker title is the tapped row's label, or "" if the row has
								// no title view.
								textview = (TextView)view.findViewById(R.id.title);
								if (textview!=null) {
									title = textview.getText().toString();
								}
	
								MultiChoicesFragment fragment = new MultiChoicesFragment(title, encodings, iText, 
									new MultiChoicesFragment.OnMultiChoicesItemSelected() {
										@Override
										public void onMultiChoicesItemSelectedAtIndex(int index) {
											// Stores the picked index. getView later maps it back
											// to a label through arrSupportedTextEncodings.
											SubtitleSettingUtilities.setTextEncodingPreference(AppImpl.getContext(), index);
											
											m_Adapter.notifyDataSetChanged();
										}
								});
	
								naviManager.pushFragment(fragment, true);
	
							} break;
							case 4: {
								String strFontName = SubtitleSettingUtilities.getFontNamePreference(AppImpl.getContext());
								int	iText = 0;
								
								// Font choices come from the activity's map values. Map keys are
								// not used here.
								HashMap<String, String> supportedFonts = ((BUZZPlayer)getActivity()).m_SupportedFonts;
								final ArrayList<String> values = new ArrayList<String>();
								int count = 0;
								// Values are listed in the map's iteration order. The index
								// counted here lines up with the values list because both are
								// built in the same pass.
								Iterator<String> myVeryOwnIterator = supportedFonts.values().iterator();
								while(myVeryOwnIterator.hasNext()) {
								    String value = myVeryOwnIterator.next();
								    values.add(value);
								    
								    // Matching ignores case, and the last match wins. If nothing
								    // matches, the picker opens with index 0 selected.
								    if (value.equalsIgnoreCase(strFontName)==true) {
								    	iText = count;
								    }
								    count++;
								}
	
								TextView textview = null;
								String 	title = "";
	
								textview = (TextView)view.findViewById(R.id.title);
								if (textview!=null) {
									title = textview.getText().toString();
								}
	
								MultiChoicesFragment fragment = new MultiChoicesFragment(title, values, iText, 
									new MultiChoicesFragment.OnMultiChoicesItemSelected() {
										@Override
										public void onMultiChoicesItemSelectedAtIndex(int index) {
											// Unlike the other settings, this one stores the font
											// name string taken from values, not an index.
											SubtitleSettingUtilities.setFontNamePreference(AppImpl.getContext(), values.get(index));										
											m_Adapter.notifyDataSetChanged();
										}
								});
								fragment.m_IsFont = true;
								naviManager.pushFragment(fragment, true);
	
							} break;
							case 5: {							
								ArrayList<String> encodings = new ArrayList<String>();
								// The stored value is an index into arrSupportedFontSize, so it is
								// passed straight to the picker as the selected row.
								int	iText = SubtitleSettingUtilities.getFontSizePreference(AppImpl.getContext());
								for (int i=0; i<arrSupportedFontSize.length; i++) {
									encodings.add(arrSupportedFontSize[i].toString());
								}
	
								TextView textview = null;
								String 	title = "";
	
								textview = (TextView)view.findViewById(R.id.title);
								if (textview!=null) {
									title = textview.getText().toString();
								}
	
								MultiChoicesFragment fragment = new MultiChoicesFragment(title, encodings, iText, 
									new MultiChoicesFragment.OnMultiChoicesItemSelected() {
										@Override
										public void onMultiChoicesItemSelectedAtIndex(int index) {
											SubtitleSettingUtilities.setFontSizePreference(getActivity(), index);
										
											m_Adapter.notifyDataSetChanged();
										}
								});
	
								naviManager.pushFragment(fragment, true);
	
							} break;
							case 6: {
								ArrayList<String> values = new ArrayList<String>();
								// Color is stored as an index into arrSupportedFontColors, which
								// now holds the localized names.
								int	iText = SubtitleSettingUtilities.getFontColorPreference(AppImpl.getContext());
								for (int i=0; i<arrSupportedFontColors.length; i++) {
									values.add(arrSupportedFontColors[i].toString());
								}
	
								TextView textview = null;
								String 	title = "";
	
								textview = (TextView)view.findViewById(R.id.title);
								if (textview!=null) {
									title = textview.getText().toString();
								}
	
								MultiChoicesFragment fragment = new MultiChoicesFragment(title, values, iText, 
									new MultiChoicesFragment.OnMultiChoicesItemSelected() {
										@Override
										public void onMultiChoicesItemSelectedAtIndex(int index) {
											SubtitleSettingUtilities.setFontColorPreference(AppImpl.getContext(), index);
										
											m_Adapter.notifyDataSetChanged();
										}
								});
								
								naviManager.pushFragment(fragment, true);

							} break;
							case 7: {
								ArrayList<String> values = new ArrayList<String>();
								// Position is stored as an index into arrSupportedPositions.
								int	iText = SubtitleSettingUtilities.getPositionPreference(AppImpl.getContext());
								for (int i=0; i<arrSupportedPositions.length; i++) {
									values.add(arrSupportedPositions[i].toString());
								}

								TextView textview = null;
								String 	title = "";

								textview = (TextView)view.findViewById(R.id.title);
								if (textview!=null) {
									title = textview.getText().toString();
								}

								MultiChoicesFragment fragment = new MultiChoicesFragment(title, values, iText, 
									new MultiChoicesFragment.OnMultiChoicesItemSelected() {
										@Override
										public void onMultiChoicesItemSelectedAtIndex(int index) {
											SubtitleSettingUtilities.setPositionPreference(AppImpl.getContext(), index);									
											m_Adapter.notifyDataSetChanged();
										}
								});
	
								naviManager.pushFragment(fragment, true);
	
							} break;
							case 8: {
								TextView textview = null;
								String 	title = "";
	
								textview = (TextView)view.findViewById(R.id.title);
								if (textview!=null) {
									title = textview.getText().toString();
								}
	
								// The timing offset is edited with a free-text dialog rather than
								// a picker, because its range is numeric.
								AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
								builder.setTitle(title);
								builder.setIcon(R.drawable.ic_menu_more);
	
								builder.setMessage(CommonUtility.getLocalizedString(R.string.messageTimingOffset));

								final EditText input = new EditText(getActivity());
								// Signed numeric keyboard, so negative offsets can be typed.
								input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
								input.setSingleLine();

								// The current offset is used as both hint and text. selectAll
								// makes the first keystroke replace it.
								String strCurValue = Integer.valueOf(SubtitleSettingUtilities.getTimingOffSetPreference(AppImpl.getContext())).toString();
								input.setHint(strCurValue);
								input.setText(strCurValue);
								input.selectAll();
								builder.setView(input);
	
								builder.setPositiveButton(CommonUtility.getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener() {
								   public void onClick(DialogInterface dialog, int which) {
								        String strValue = input.getText().toString();
	
								        try {
									        // Empty input leaves the preference unchanged, and a
									        // value that fails to parse is caught and ignored.
									        // Only -50 to 50 inclusive is stored: "-12" is saved,
									        // while "60" is dropped with no message.
									        if (strValue.length()!=0) {
									        	int value = Integer.parseInt(strValue);
									        	
									        	if (value>=-50 && value<=50) {
									        		SubtitleSettingUtilities.setTimingOffSetPreference(AppImpl.getContext(), value);
									        										
													m_Adapter.notifyDataSetChanged();
									        	}
									        }
								        } catch (Exception e) {
								        	
								        }
								   }
								});
								builder.setNegativeButton(CommonUtility.getLocalizedString(R.string.Cancel), new DialogInterface.OnClickListener() {
								   public void onClick(DialogInterface dialog, int whichButton) {
								       // Cancel closes the dialog without touching the preference.
								       dialog.cancel();
								   }
								});
								builder.show();
							} break;
							}
												
						} else {	// Subtitle file rows or the add external subtitle row
							// With 13 rows, position 12 is the add row. Any other position from 10
							// to 11 is a file.
							if (position==(m_ItemTitles.size()-1)) {	// Add External Subtitle
								// The toolbar button is installed before the browse fragment is
								// pushed, so it shows while files are being picked. Its label is
								// fixed and is not updated here.
								BarButtonItem btnItem = new BarButtonItem("Add (0)", true, null, false, 	
									 new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// The cast expects the browse fragment still on top
											// when the button is tapped. Selections are read
											// before popToRealRootFragment below, which removes
											// that fragment.
											BrowseSubtitleFileFragment topFragment = (BrowseSubtitleFileFragment)naviManager.topFragment();
											ArrayList<String> selectedFiles = topFragment.getSelectedSubtitleFiles();
	
											for (int loop=0; loop<selectedFiles.size(); loop++) {
												String item = selectedFiles.get(loop);
												
												m_SubtitleFiles.add(item);
												// Inserting at size() - 1 keeps the add row last.
												// With 13 rows, a new file goes in at 12 and the add
												// row moves to 13.
												m_ItemTitles.add((m_ItemTitles.size()-1), item);
											}
											
											if (m_SubtitleFilesListerner!=null) {
												// Receives only the files picked in this round, not
												// the whole list.
												m_SubtitleFilesListerner.onSubtitleFilesAdded(selectedFiles);
											}
								
											naviManager.popToRealRootFragment();
											// Removes the button installed above, then hides the
											// toolbar again now that browsing is over.
											naviManager.setLeftToolbarBarButtonItem(null);
											
											naviManager.showToolbar(false);
	
											// If there is at least one fragment in the stack, get it to be notified that it will appear again
											Stack<BaseFragment>	fragments = naviManager.getCurrentFragmentsStack();
											// The fragment now on top is told it is reappearing,
											// since the pop does not do that here.
											if (fragments.size()>0) {
												fragments.peek().fragmentWillAppear(true);
											}
											
											m_Adapter.notifyDataSetChanged();			
										}
								});
								naviManager.setLeftToolbarBarButtonItem(btnItem);
		
								// The browser opens in the folder saved under this preference key.
								String destinationPath = CommonUtility.getPathFromPrefs("currentLocalFolderForAddSubtitle");
								BrowseSubtitleFileFragment fragment = new BrowseSubtitleFileFragment(destinationPath, true);
								naviManager.pushFragment(fragment, true);
								
							} else {	// Selected on one of the subtitles
								// Example: tapping position 11 selects file index 1, and that
								// row's accessory becomes visible on refresh.
								m_SelectedSubtitle = position-10;
								
								if (m_SubtitleFilesListerner!=null) {
									m_SubtitleFilesListerner.onSubtitleFileSelected(m_SelectedSubtitle);
								}
	
								m_Adapter.notifyDataSetChanged();
							}
						}				
					} catch (Exception e) {
						
					}
	
				}
			});
			
		} catch (Exception e) {
		}    		
	}

	/**
	 * Supplies one row layout per row kind. Its type choice and bindings depend on the same fixed
	 * positions as the click handler.
	 */
	public class SubtitleSettingsAdapter extends ArrayAdapter<String> {

		/**
		 * Every type constant must stay below getViewTypeCount(), because ListView uses the value
		 * to pick a recycle bin.
		 */
		private final int TYPE_SWITCH_CELL = 0;
		private final int TYPE_STANDARD_CELL = 1;
		private final int TYPE_SUBTITLE_CELL = 2;

		private final int TYPE_HEADER_CELL = 3;
		private final int TYPE_FOOTER_CELL = 4;
		private final int TYPE_CHECKBOX_CELL = 5;

		private ArrayList<String> items;
		
		public SubtitleSettingsAdapter(Context onLocalClicked, int textViewResourceId, ArrayList<String> items) {
			super(onLocalClicked, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public int getItemViewType(int position) {

			// The last row, the add row, is excluded by the check below and stays a standard cell.
			int result = TYPE_STANDARD_CELL;

			if (position<(m_ItemTitles.size()-1)) {
				switch (position) {
				case 1: {
					result = TYPE_SWITCH_CELL;
				} break;
				case 0:
				case 3:
				case 9: {
					result = TYPE_HEADER_CELL;
				} break;
				case 2:
				case 4: 
				case 5: 
				case 6: 
				case 7: 
				case 8: {
					result = TYPE_SUBTITLE_CELL;
				} break;
				// Positions from 10 to size() - 2 are subtitle files.
				default: {
					// external subtitle file
					result = TYPE_CHECKBOX_CELL;
				}
				}							
			}

			return result;
		}

		@Override
		public int getViewTypeCount() {
			// Covers all six type constants 0 to 5, even though TYPE_FOOTER_CELL is never returned
			// above.
			return 6;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// A recycled convertView always comes from the same view type, so only a new view
			// needs inflating. Row text and state are re-bound below on every call.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				switch (getItemViewType(position)) {
				case TYPE_HEADER_CELL: {
					v = vi.inflate(R.layout.row_group_header, null);
				} break;
				case TYPE_FOOTER_CELL: {
					v = vi.inflate(R.layout.row_group_footer, null);
				} break;
				case TYPE_STANDARD_CELL: {
					v = vi.inflate(R.layout.row_standard, null);
				} break;
				case TYPE_SWITCH_CELL: {
					v = vi.inflate(R.layout.row_switch, null);
				} break;
				case TYPE_SUBTITLE_CELL: {
					v = vi.inflate(R.layout.row_subtitle, null);
				} break;
				case TYPE_CHECKBOX_CELL: {
					v = vi.inflate(R.layout.row_checkbox, null);
				} break;			
				default: {
					v = vi.inflate(R.layout.row_standard, null);
				}
				}
			}

			// items is the same list as m_ItemTitles, so rows added later bind their titles here.
			final String item = items.get(position);
			if (item != null) {
				TextView tt = (TextView) v.findViewById(R.id.title);

				if (tt != null) {
					tt.setText(item);
				}
			}
			
			if (position==1) {		// DisplaySubtitle
				// A value greater than 0 means subtitles are shown.
				int value = SubtitleSettingUtilities.getDisplaySubtitlePreference(AppImpl.getContext());
								
				Switch switchControl = (Switch)v.findViewById(R.id.switchcontrol);			
				switchControl.setChecked(value>0);
				
				switchControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
	                @Override
	                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	                {
	                	// Toggling writes 1 or 0 straight to the preference with no refresh, since
	                	// the switch already shows the new state.
	                	SubtitleSettingUtilities.setDisplaySubtitlePreference(AppImpl.getContext(), isChecked?1:0);
	                }
	            });
			} else if (position==2) {		// text encoding
				TextView subtitle = (TextView)v.findViewById(R.id.subtitle);
				// The stored index selects the label directly from the encoding array.
				subtitle.setText(arrSupportedTextEncodings[SubtitleSettingUtilities.getTextEncodingPreference(AppImpl.getContext())]);
	
			} else if (position==4) {		// font name
				String strFontName = SubtitleSettingUtilities.getFontNamePreference(AppImpl.getContext());

				HashMap<String, String> supportedFonts = ((BUZZPlayer)getActivity()).m_SupportedFonts;
				// containsValue is case-sensitive. A stored name that is missing or differs only
				// in case is shown as the first font in map iteration order.
				if (strFontName==null || supportedFonts.containsValue(strFontName)==false) {
					strFontName = supportedFonts.values().iterator().next();		// get the first one;
				}
				
				if (strFontName!=null) {
					TextView subtitle = (TextView)v.findViewById(R.id.subtitle);
					subtitle.setText(strFontName);
				}
	
			} else if (position==5) {		// font size
				TextView subtitle = (TextView)v.findViewById(R.id.subtitle);
				// Text comes from getFontSizeString, which falls back to "24 pt".
				subtitle.setText(getFontSizeString());
	
			} else if (position==6) {		// font color
				TextView subtitle = (TextView)v.findViewById(R.id.subtitle);
				subtitle.setText(getFontColorString());
	
			} else if (position==7) {		// subtitle position
				TextView subtitle = (TextView)v.findViewById(R.id.subtitle);
				int i = SubtitleSettingUtilities.getPositionPreference(AppImpl.getContext());
				subtitle.setText(arrSupportedPositions[i].toString());

			} else if (position==8) {		// TimingOffSet
				TextView subtitle = (TextView)v.findViewById(R.id.subtitle);
				int i = SubtitleSettingUtilities.getTimingOffSetPreference(AppImpl.getContext());
				// The localized format string receives the offset in seconds, for example -12.
				subtitle.setText(String.format(CommonUtility.getLocalizedString(R.string.Second), i));

			} else if (position==(items.size()-1)) {	// Add External Subtitles
				View accessory = v.findViewById(R.id.accessory);
				// The add row never shows a check accessory.
				accessory.setVisibility(View.GONE);
				
			} else if (position>=10) {		// all subtitles
				View accessory = v.findViewById(R.id.accessory);
				// INVISIBLE keeps the accessory's space, so file titles stay aligned. Only the row
				// at m_SelectedSubtitle + 10 shows it.
				accessory.setVisibility((m_SelectedSubtitle==(position-10)) ? View.VISIBLE : View.INVISIBLE);			
			}

			return v;
		}
	}
	
	@Override
	public void fragmentWillAppear(boolean animated) {
		try {
			super.fragmentWillAppear(animated);

			// The toolbar is hidden each time this page comes back into view, for example after
			// the browse screen is popped.
			mNavigationManager.showToolbar(false);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public BarButtonItem getLeftBarButtonItem() {
		// The Done button closes the whole popover through the hosting TabsActivity.
		BarButtonItem bbtnItemDone = new BarButtonItem(null, CommonUtility.getLocalizedString(R.string.Done), 	
				 new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((TabsActivity)mNavigationManager.getActivity()).closePopover(true); 	
					}
		});
		
		return bbtnItemDone;		
	}
	
	@Override
	public BarButtonItem getRightBarButtonItem() {
		
		// No right-side button on this page.
		return null;
	}
	
	private String getFontSizeString() {
		// Fallback used when the stored index is outside arrSupportedFontSize, because the
		// out-of-range exception is caught below.
		String s = "24 pt";
		
		try {
			int i = SubtitleSettingUtilities.getFontSizePreference(AppImpl.getContext());
			String strFontSize = arrSupportedFontSize[i].toString();
			s = strFontSize + " pt";
		} catch (Exception e) {
		}
		
		return s;
	}
	
	private String getFontColorString() {
		// The first color is the fallback for a stored index outside the array.
		String value = arrSupportedFontColors[0].toString();
		try {
			int i = SubtitleSettingUtilities.getFontColorPreference(AppImpl.getContext());						
			value = arrSupportedFontColors[i].toString();
		} catch (Exception e) {
		}
		
		return value;
	}

	/**
	 * Sets the switch from the stored preference (nonzero means checked), then attaches a listener
	 * that stores 1 or 0. The listener is attached after setChecked, so the initial state is not
	 * written back.
	 */
	private void setDisplaySubtitleControl(Switch switchControl, final Context context) {
		int iSub = SubtitleSettingUtilities.getDisplaySubtitlePreference(context);
		switchControl.setChecked(iSub!=0);
		switchControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
            	if (isChecked==true) {
	        		SubtitleSettingUtilities.setDisplaySubtitlePreference(context, 1);
            	} else {
	        		SubtitleSettingUtilities.setDisplaySubtitlePreference(context, 0);
            	}
            }
        });
	}
	
}
