package com.zendatia.BUZZPlayer;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.baseUI.BarButtonItem;
import com.zendatia.BUZZPlayer.baseUI.PopoverContentFragment;

import java.util.ArrayList;
import java.util.Map;

/**
 * A settings page listing the choices of one setting, with a check on the selected one. Tapping
 * a row hands its index to the listener and goes back to the page that pushed this one.
 */
public class MultiChoicesFragment extends PopoverContentFragment {

	public interface OnMultiChoicesItemSelected {
		void onMultiChoicesItemSelectedAtIndex(int index);
	}

	/**
	 * The items are font names: each row is drawn in its font, found by name in
	 * BUZZPlayer.m_SupportedFonts (font file path to name).
	 */
	public boolean m_IsFont = false;

	private ArrayList<String> m_Items;
	private int m_SelectedIndex;
	private OnMultiChoicesItemSelected m_Listener;

	public MultiChoicesFragment(String title, ArrayList<String> items, int selectedIndex, OnMultiChoicesItemSelected listener) {
		setTitle(title);
		m_Items = items;
		m_SelectedIndex = selectedIndex;
		m_Listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		// Opaque, as the page below stays drawn while this one is on top.
		listView.setBackgroundResource(R.color.white);
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.row_checkbox, m_Items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = (convertView != null) ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.row_checkbox, parent, false);
				TextView title = (TextView) v.findViewById(R.id.title);
				title.setText(getItem(position));
				if (m_IsFont) {
					title.setTypeface(typefaceOfFont(getItem(position)));
				}
				View accessory = v.findViewById(R.id.accessory);
				if (accessory != null) {
					accessory.setVisibility(position == m_SelectedIndex ? View.VISIBLE : View.INVISIBLE);
				}
				return v;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				m_SelectedIndex = position;
				m_Listener.onMultiChoicesItemSelectedAtIndex(position);
				getNavigationManager().popFragment(true);
			}
		});
		return listView;
	}

	@Override
	public BarButtonItem getRightBarButtonItem() {
		return null;
	}

	/**
	 * The default typeface when the font is not known or its file cannot be read, so a recycled
	 * row does not keep another font.
	 */
	private Typeface typefaceOfFont(String fontName) {
		try {
			for (Map.Entry<String, String> font : mActivity.m_SupportedFonts.entrySet()) {
				if (font.getValue().equalsIgnoreCase(fontName)) {
					return Typeface.createFromFile(font.getKey());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Typeface.DEFAULT;
	}
}
