/*
 * Shows a list of help topics in a popover and sends each tapped row to a help page, a nested
 * list, a review prompt or a share action. The iHelp value from the constructor picks the list
 * built in onViewCreated: 0 is the main list, 1 the transfer topics, 2 the tell-a-friend options
 * and 3 the media viewers. The click handler decides by both row position and iHelp, pushing a
 * HelpContentFragment with a page id or another HelpFragment onto the navigation manager.
 * HelpAdapter draws the main list's first row as a header and its last row as a grey footer, and
 * the bar buttons also change with iHelp.
 */
package com.zendatia.BUZZPlayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendatia.BUZZPlayer.baseUI.BarButtonItem;
import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.NavigationFragment;
import com.zendatia.BUZZPlayer.baseUI.PopoverContentFragment;
import com.zendatia.BUZZPlayer.baseUI.TabsActivity;

import java.util.ArrayList;

public class HelpFragment extends PopoverContentFragment {
	private ListView m_ListView;
	private HelpAdapter m_Adapter;
	private ArrayList<String> m_ItemTitles;
	/**
	 * Decides which list is shown and how rows and bar buttons behave; values 0 to 3 build a list,
	 * and any other value gives an empty list.
	 */
	private int iHelp = 0;
	private static String FacebookAppID = "YOUR_FACEBOOK_APP_ID";
    /**
     * Used in the email body and the Facebook link; the short form below is used only in the
     * Twitter link.
     */
    public	String	urlPlayStore = "https://play.google.com/store/apps/details?id=com.zendatia.BUZZPlayer";
    public  String  urlPlayStoreShort = "http://bit.ly/1Lsbxi8";
	public 	String 	mServiceName = Build.MODEL;        // BUZZ Player Service Name        
	private String strTitle;

	/**
	 * which becomes iHelp; title is also written to the inherited mTitle field.
	 */
	public HelpFragment(int which, String title) {
		super();
		this.iHelp = which;
		this.strTitle = title;
		this.mTitle = strTitle;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	// An inflation failure is swallowed and null is returned.
    	View rootView = null;
    	try {
	        rootView = inflater.inflate(R.layout.help, container, false);
    	}
    	catch (Exception e) {
    		
    	}
        return rootView;
    }
    
    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
    	try {
			super.onViewCreated(view, savedInstanceState);
			
			m_ListView = (ListView) view.findViewById(R.id.listviewHelp);
			// The order of the titles must match the positions tested in the click handler and in
			// HelpAdapter.getItemViewType, so adding or moving a row means updating all three.
			m_ItemTitles = new ArrayList<String>();
			if (this.iHelp == 0) {
				m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.ChooseHelpSelection));
				m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.Introduction));
				m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.VersionUpHistory));
				m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.HowTos));
				m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.TransferringFile));
				m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.MediaPlayback));
				m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.ManagingFilesFolders));
				m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.ConnectToServers));
				m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.FilesSharing));
				m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.Troubleshooting));
				m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.TellAFriend));
				m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.WriteReview));
				m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.ContactsCredit));
				m_ItemTitles.add(CommonUtility.getCopyrightString());
			}
			else if (this.iHelp == 1) {
				m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.WifiFilesTransfer));
				m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.ServersFilesTransfer));
			}
			else if (this.iHelp == 2) {
				m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.WriteEmail)); //clickEmail
				m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.PostToFacebook)); //clickFaceBook
				m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.PostToTwitter)); //clickTwitter
			}
			else if (this.iHelp == 3) {
				m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.MediaPlayback));
				m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.Photo));
			}
			
			// The adapter keeps this same list, so both read the same positions.
			m_Adapter = new HelpAdapter(getActivity(), R.layout.row_standard, m_ItemTitles);
			m_ListView.setAdapter(m_Adapter);
			m_ListView.setOnItemClickListener(new ListView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
					try {
						// The tapped row's text becomes the title of the pushed page.
						String strTitle = HelpFragment.this.m_ItemTitles.get(myItemInt);
						
						// Positions are shared by all lists, so the low cases also test iHelp. For
						// example, row 1 pushes page 3100 on list 3 but page 100 on list 0. Cases
						// 3 to 12 need no test because only the main list has that many rows.
						switch (myItemInt) {
						case 0:
							{
								// On the main help list the first row is a header
								NavigationFragment naviManager = HelpFragment.this.getNavigationManager();
								// No branch handles iHelp 0, so a tap on the main list's header
								// does nothing; the other lists use row 0 as a real item.
								if (HelpFragment.this.iHelp == 1)
									naviManager.pushFragment(new HelpContentFragment(2000, strTitle), true);
								else if (HelpFragment.this.iHelp == 2)
									clickEmail(myView);
								else if (HelpFragment.this.iHelp == 3)
									naviManager.pushFragment(new HelpContentFragment(3000, strTitle), true);								
							}
							break;
						case 1:
							{
								NavigationFragment naviManager = HelpFragment.this.getNavigationManager();
								if (HelpFragment.this.iHelp == 0)
									naviManager.pushFragment(new HelpContentFragment(100, strTitle), true);
								else if (HelpFragment.this.iHelp == 1)
									naviManager.pushFragment(new HelpContentFragment(2100, strTitle), true);
								else if (HelpFragment.this.iHelp == 2)
									clickFaceBook(myView);
								else if (HelpFragment.this.iHelp == 3)
									naviManager.pushFragment(new HelpContentFragment(3100, strTitle), true);								
							}
							break;
						case 2:
							{
								NavigationFragment naviManager = HelpFragment.this.getNavigationManager();
								// Row 2 is version history on the main list and the Twitter share
								// on list 2.
								if (HelpFragment.this.iHelp == 0)
									naviManager.pushFragment(new HelpContentFragment(200, strTitle), true);
								else if (HelpFragment.this.iHelp == 1)
									naviManager.pushFragment(new HelpContentFragment(2200, strTitle), true);
								else if (HelpFragment.this.iHelp == 2)
									clickTwitter(myView);
							}
							break;
						case 3:
							{
								NavigationFragment naviManager = HelpFragment.this.getNavigationManager();
								naviManager.pushFragment(new HelpContentFragment(300, strTitle), true);
							}
							break;
						case 4:
							{
								NavigationFragment naviManager = HelpFragment.this.getNavigationManager();
								// Row 4 opens a nested list with iHelp 1, the Wi-Fi and server
								// transfer topics.
								naviManager.pushFragment(new HelpFragment(1, strTitle), true);
							}
							break;
						case 5:
							{
								NavigationFragment naviManager = HelpFragment.this.getNavigationManager();
								naviManager.pushFragment(new HelpContentFragment(3000, strTitle), true);
							}
							break;
						case 6:
							{
								NavigationFragment naviManager = HelpFragment.this.getNavigationManager();
								naviManager.pushFragment(new HelpContentFragment(600, strTitle), true);
							}
							break;
						case 7:
							{
								NavigationFragment naviManager = HelpFragment.this.getNavigationManager();
								naviManager.pushFragment(new HelpContentFragment(800, strTitle), true);
							}
							break;
						case 8:
							{
								NavigationFragment naviManager = HelpFragment.this.getNavigationManager();
								naviManager.pushFragment(new HelpContentFragment(900, strTitle), true);
							}
							break;
						case 9:
							{
								NavigationFragment naviManager = HelpFragment.this.getNavigationManager();
								naviManager.pushFragment(new HelpContentFragment(1000, strTitle), true);
							}
							break;
						case 10:
							{
								NavigationFragment naviManager = HelpFragment.this.getNavigationManager();
								// Row 10 opens the share list (iHelp 2), whose rows call
								// clickEmail, clickFaceBook and clickTwitter.
								naviManager.pushFragment(new HelpFragment(2, strTitle), true);
							}
							break;
						case 11:
							// Row 11 shows a confirmation dialog instead of pushing a page.
							HelpFragment.this.helpWriteReviewClicked();
							break;
						case 12:
							{
								NavigationFragment naviManager = HelpFragment.this.getNavigationManager();
								naviManager.pushFragment(new HelpContentFragment(1300, strTitle), true);
							}
							break;
						}
					}
					catch (Exception e) {
						
					}
				}
			});
    	}
    	catch (Exception e) {
    		
    	}
	}
    
    /**
     * Chooses one of three row layouts by position, so header, footer and normal rows are inflated
     * from different layouts.
     */
    public class HelpAdapter extends ArrayAdapter<String> {
    	private final int TYPE_STANDARD_CELL = 0;
    	private final int TYPE_HEADER_CELL   = 1;
    	private final int TYPE_FOOTER_CELL   = 2;
    	
        private ArrayList<String> items;

        public HelpAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
        }
        
        @Override
        public int getItemViewType(int position) {
        	// Position 0 is a header only on the main list. Position 13 is the footer, and only
        	// the 14-row main list reaches it.
        	int type = TYPE_STANDARD_CELL;
        	switch (position) {
        	case 0:
        		if (HelpFragment.this.iHelp == 0)
        			type = TYPE_HEADER_CELL;
        		else
        			type = TYPE_STANDARD_CELL;
        		break;
        	case 13:
        		type = TYPE_FOOTER_CELL;
        		break;
        		
        	default:
        		type = TYPE_STANDARD_CELL;
        		break;
        	}
        	
			return type;
        }
        
        @Override
        public int getViewTypeCount() {
            // Must equal the number of type constants so the ListView reuses a convertView only
            // for a row of the same type. Otherwise a header layout could come back as a standard
            // row.
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A layout is inflated only when no recycled row is passed in. Rows are inflated
            // without a parent.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                switch (getItemViewType(position)) {
                case TYPE_HEADER_CELL:
                    v = vi.inflate(R.layout.row_group_header, null);
                	break;
                case TYPE_FOOTER_CELL:
                    v = vi.inflate(R.layout.row_group_footer, null);
                	break;

                case TYPE_STANDARD_CELL:
                    v = vi.inflate(R.layout.row_standard, null);
                	break;
                }
            }
            // The text is set on every call because a recycled row still shows its old title.
            String o = items.get(position);
        
            if (o != null) {
                TextView tt = (TextView) v.findViewById(R.id.title);
                if (tt != null) {
                      tt.setText(o);
                }
            }
            
    		if ((position == items.size() - 1) && (HelpFragment.this.iHelp == 0)) {
    			v.setOnClickListener(null);
    			v.setBackgroundResource(R.color.grey2);
    		}
            
            return v;
        }
    }

	@Override
	public BarButtonItem getRightBarButtonItem() {
		// On the main list the right button mails feedback to the support address with the
		// generated feedback message as body. Nested lists get Done instead, which closes the
		// whole popover through TabsActivity.
		BarButtonItem bbtnItemDone = 
				(iHelp == 0) ?				
				new BarButtonItem(null, CommonUtility.getLocalizedString(R.string.Feedback), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
			            try {
			            	String strBody = CommonUtility.getFeedbackMailMessage(getActivity());	            		
			            	Intent i = CommonUtility.newEmailIntent(mActivity, "support@helpdesk.example", "BUZZ Player Support", strBody, "");
			            	mActivity.startActivity(Intent.createChooser(i, "Send mail..."));
			            } catch (android.content.ActivityNotFoundException ex) {
			                Toast.makeText(mActivity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
			            } catch (Exception e) {
			                e.printStackTrace();
			            }				
				}
			}) :
			new BarButtonItem(null, CommonUtility.getLocalizedString(R.string.Done), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
			        ((TabsActivity)mNavigationManager.getActivity()).closePopover(true);
				}
			});		
	
		return bbtnItemDone;
	}
	
	@Override
	public BarButtonItem getLeftBarButtonItem() {
		// The main list's left button is Done, closing the popover; nested lists keep the left
		// button supplied by the base class.
		BarButtonItem bbtnItemBack = 
				(iHelp == 0) ?
				new BarButtonItem(null, CommonUtility.getLocalizedString(R.string.Done), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closePopover(true);
				}
			}) :				
			super.getLeftBarButtonItem();
		
		return bbtnItemBack;
	}
	
	/**
	 * Asks before leaving the app: the positive button opens the store page for this package, and
	 * Cancel just dismisses.
	 */
	public void helpWriteReviewClicked() {
		AlertDialog.Builder alertWrong = new AlertDialog.Builder(getActivity());
		alertWrong.setIcon(R.drawable.ic_menu_about);
		alertWrong.setTitle(CommonUtility.getLocalizedString(R.string.WriteReview));
		alertWrong.setMessage(CommonUtility.getLocalizedString(R.string.helpWriteReviewMessage));
		alertWrong.setPositiveButton(CommonUtility.getLocalizedString(R.string.launchMarket), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			    {
				// 마켓으로 이동합니다.
		        Intent goToMarket = new Intent(Intent.ACTION_VIEW,
		        		Uri.parse("market://details?id=com.zendatia.BUZZPlayer"));
		        // If nothing can handle the market URL, the exception is ignored and the tap does
		        // nothing.
		        try {
		        	startActivity(goToMarket);
		        } catch (android.content.ActivityNotFoundException e) {
		        }
			    }
			});
		alertWrong.setNegativeButton(CommonUtility.getLocalizedString(R.string.Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
					return;
				}
			});
		alertWrong.show();
	}
	
	public void clickEmail(View v){
        // ACTION_SEND with text/plain lets any app that accepts plain text appear in the chooser,
        // not only mail apps.
        Intent emailIntent =  new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType( "text/plain" );
        // The localized title template has the app name inserted by String.format; the body is the
        // share text, a newline and the store URL.
        String strSubject = String.format(CommonUtility.getLocalizedString(R.string.STR_TELL_FRIEND_TITLE), CommonUtility.getLocalizedString(R.string.STR_BUZZPLAYER_NAME));
        String strBody = CommonUtility.getLocalizedString(R.string.STR_TELL_FRIEND_FB_TWITTER_TEXT) + " \n" + urlPlayStore;
        
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, strSubject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, strBody );
        
        startActivity(Intent.createChooser(emailIntent,CommonUtility.getLocalizedString(R.string.WriteEmail)+ "..."));
	}

	public void clickTwitter(View v) {
		// Spaces become "+" and "/" and ":" are percent-encoded before the text goes into the
		// query string. For example, "Get it: now" becomes "Get+it:+now" and then "Get+it%3A+now".
		// Other reserved characters pass through unchanged.
		String strShare = CommonUtility.getLocalizedString(R.string.STR_TELL_FRIEND_FB_TWITTER_TEXT);
        strShare = strShare.replaceAll(" ", "+");
        strShare = strShare.replaceAll("/", "%2F");
        strShare = strShare.replaceAll(":", "%3A");
        
        String urlTwitter = "https://twitter.com/intent/tweet?text=" +  strShare + "&url=" + this.urlPlayStoreShort;

        intoBrowser(urlTwitter);
	}
	
	public void clickFaceBook(View v) {
		// The caption starts empty, so the replacements leave it empty and caption is sent with no
		// value. Spaces would be encoded as %20 here, not "+".
		String strShare = "";
        strShare = strShare.replaceAll(" ", "%20");
        strShare = strShare.replaceAll("/", "%2F");
        strShare = strShare.replaceAll(":", "%3A");
        
        String urlFaceBook = "https://www.facebook.com/dialog/feed?"
        		+ "app_id=" + FacebookAppID
        		+ "&display=popup&caption=" + strShare + "&link=" + urlPlayStore + "&redirect_uri=https://www.facebook.com";
        intoBrowser(urlFaceBook);
	}
	/**
	 * There is no catch here, so with no matching app an ActivityNotFoundException reaches the
	 * caller. For list taps the click handler's catch swallows it.
	 */
	public void intoBrowser(String URL) {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		i.addCategory(Intent.CATEGORY_BROWSABLE);
		i.setData(Uri.parse(URL));
		startActivity(i);
	}

}
