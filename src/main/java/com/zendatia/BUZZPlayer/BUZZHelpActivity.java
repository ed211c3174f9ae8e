package com.zendatia.BUZZPlayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Help menu of the older screens. It lists the help topics and opens the chosen one in
 * SecondaryHelp, which reads the topic's code from iHelp (100 for the first row, 200 for the
 * second, and so on) and its name from selectedHelpName.
 */
public class BUZZHelpActivity extends CustomWindow {
	public static int iHelp = 0;
	public static String selectedHelpName;

	private static final String[] kHelpTopics = {
		"Introduction", "How To", "Playing Files", "Transferring Files", "Browsing Network",
		"Internet Browser", "Managing Files", "Subtitle", "External Display", "Troubleshooting",
		"Sharing", "About", "Contacts"
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, kHelpTopics));

			title.setText("Help");
			bttHome.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			bttTitle1.setVisibility(View.INVISIBLE);
			bttTitle2.setVisibility(View.INVISIBLE);
		} catch (Exception e) { }
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		iHelp = (position + 1) * 100;
		selectedHelpName = kHelpTopics[position];
		startActivity(new Intent(this, SecondaryHelp.class));
	}
}
