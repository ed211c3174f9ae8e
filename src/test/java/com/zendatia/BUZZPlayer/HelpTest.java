/*
 * Opens the Help popover from the toolbar and walks through its list. tapRow builds a row's view
 * through the adapter, clicks it, and returns whatever fragment then tops the popover. pageAndBack
 * reads the URL the help WebView last loaded, opens that asset so that a missing page throws, and
 * pops back to the list. Some rows open nested lists, and the outcomes that leave the app are read
 * as intents recorded by Robolectric.
 */
package com.zendatia.BUZZPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.zendatia.BUZZPlayer.baseUI.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Help popover (toolbar Help): topics, nested lists, and what leaves the app (mail, store, sharing). */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
	private BUZZPlayer player;

	private BaseFragment top() {
		return player.getPopoverFragment().getCurrentFragment();
	}

	/** Taps the row of the shown help list. */
	private BaseFragment tapRow(int position) {
		ListView list = (ListView) top().getView().findViewById(R.id.listviewHelp);
		// The row position is also passed as its id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Host.idle();
		return top();
	}

	/** The shown help page's URL, after checking its asset page exists; then back to the list. */
	private String pageAndBack() throws Exception {
		String url = shadowOf((WebView) top().getView().findViewById(R.id.webview)).getLastLoadedUrl();
		player.getAssets().open(url.substring("file:///android_asset/".length())).close();
		player.getPopoverFragment().popFragment(false);
		Host.idle();
		return url;
	}

	// Every topic opens its help page, the nested lists theirs; feedback, review and tell-a-friend leave for other apps.
	@Test
	public void helpTopicsOpenTheirPagesAndFeedbackLeavesTheApp() throws Exception {
		player = Robolectric.buildActivity(BUZZPlayer.class).setup().get();
		Host.tap(player, R.id.toolbar_button_help);
		assertTrue(tapRow(1) instanceof HelpContentFragment);
		assertEquals("file:///android_asset/help/introduction.html", pageAndBack());
		// Each of these rows is expected to open a page straight away, so only its type is checked
		// and the page is then opened as an asset.
		for (int row : new int[] { 2, 3, 5, 6, 7, 8, 9, 12 }) {
			assertTrue(tapRow(row) instanceof HelpContentFragment);
			pageAndBack();
		}

		// Row 4 opens a nested list, whose first two rows have fixed pages.
		tapRow(4);
		tapRow(0);
		assertEquals("file:///android_asset/help/transfer_wifi.html", pageAndBack());
		tapRow(1);
		assertEquals("file:///android_asset/help/connect_to_servers.html", pageAndBack());
		// Pops the nested list so that the row numbers of the top list apply again.
		player.getPopoverFragment().popFragment(false);
		Host.idle();

		tapRow(10);
		tapRow(0);
		// The mail row starts a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT, so the
		// action is read from that extra.
		Intent mail = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		tapRow(2);
		assertTrue(shadowOf(player).getNextStartedActivity().getDataString().startsWith("https://twitter.com/intent/tweet?"));
		player.getPopoverFragment().popFragment(false);
		Host.idle();

		// Row 11 first asks for confirmation, and its positive button opens the store page.
		tapRow(11);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals("market://details?id=com.zendatia.BUZZPlayer", shadowOf(player).getNextStartedActivity().getDataString());

		// The Feedback bar button is found by its localized title.
		Host.tap(player, player.getString(R.string.Feedback));
		Intent feedback = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, feedback.getAction());
	}
}
