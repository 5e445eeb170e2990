/*
 * A FrameLayout holding one centred white TextView, a list of strings and one listener. The click
 * handler set in the constructor opens the popup. The popup's item clicks go through setSelection
 * before the listener is called, so getText() already holds the picked string when the listener
 * runs.
 */
package com.xs.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * A drop-down of strings. Tapping it lists the items under it; a pick sets the text shown and is
 * reported to the OnItemSelectedListener. setSelection and setText from code change only the
 * text, and getText() is "" until one of them is called.
 */
public class MySpinner extends FrameLayout {
	/**
	 * Null until setData is called, and while it is null a tap opens nothing.
	 */
	private List<String> items = null;
	private String text = "";
	private TextView txt;
	private OnItemSelectedListener listener = null;

	public interface OnItemSelectedListener {
		void onItemSelected(int position);
	}

	public MySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		txt = new TextView(context);
		txt.setGravity(Gravity.CENTER);
		txt.setTextColor(Color.WHITE);
		addView(txt, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDropDown();
			}
		});
	}

	/**
	 * Builds a new modal popup, anchored to this view, on each tap and over the list as it stands
	 * then, so a later setData shows on the next tap.
	 */
	private void showDropDown() {
		if (items == null)
			return;
		final ListPopupWindow popup = new ListPopupWindow(getContext());
		popup.setAnchorView(this);
		popup.setModal(true);
		popup.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items));
		popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup is dismissed first, then the text is set, then the listener is told.
				popup.dismiss();
				setSelection(position);
				if (listener != null)
					listener.onItemSelected(position);
			}
		});
		popup.show();
	}

	/**
	 * Keeps the list given, not a copy, and leaves the shown text as it was.
	 */
	public void setData(List<String> data) {
		items = data;
	}

	public List<String> getItems() {
		return items;
	}

	public String getText() {
		return text;
	}

	public void setText(String value) {
		text = value;
		txt.setText(value);
	}

	/**
	 * Needs setData first and a position inside the list; a null list or a position out of range
	 * throws from items.get.
	 */
	public void setSelection(int position) {
		setText(items.get(position));
	}

	public void setOnItemSelectedListener(OnItemSelectedListener l) {
		listener = l;
	}
}
