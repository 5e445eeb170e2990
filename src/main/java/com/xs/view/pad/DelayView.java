/*
 * Custom RelativeLayout that inflates act_delay, shows a numeric value in a text view and swaps an
 * image between two drawables to show whether it is selected. Taps on the image go to one
 * registered IMyClick listener.
 */
package com.xs.view.pad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DelayView extends RelativeLayout {
	IMyClick iMyClick = null;
	private float MinValue = -60;
	private float MaxValue = 6;
	private float Value = 0;
	private boolean _selected = false;
	TextView txt = null;
	ImageView imgv = null;
	View rootView = null;

	public interface IMyClick {
		public void onMyClick(View view);
	}

	public void setOnMyClickListener(IMyClick _iMyClick) {
		iMyClick = _iMyClick;
	}

	public boolean getSelected() {
		return _selected;
	}

	@Override
	public void setSelected(boolean value) {
		this._selected = value;
		if (_selected) {
			// imgv is looked up in the constructor, so this only works once construction has
			// finished; true shows spk_select and false shows spk_narmal.
			imgv.setImageResource(R.drawable.spk_select);
		} else {
			imgv.setImageResource(R.drawable.spk_narmal);
		}
	}

	public float getMinValue() {
		return MinValue;
	}

	public void setMinValue(float minValue) {
		MinValue = minValue;
	}

	public float getMaxValue() {
		return MaxValue;
	}

	public void setMaxValue(float maxValue) {
		MaxValue = maxValue;
	}

	public float getValue() {
		return Value;
	}

	public void setValue(float value) {
		Value = value;
		TextView txt = (TextView) findViewById(R.id.txt);
		// String.valueOf prints the float as is, so 1.5f shows "1.5" and -60 shows "-60.0".
		txt.setText(String.valueOf(value));
	}

	public DelayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rootView = LayoutInflater.from(context).inflate(
				R.layout.act_delay, this, true);
		txt = (TextView) findViewById(R.id.txt);
		imgv = (ImageView) findViewById(R.id.imv);
		imgv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (iMyClick != null) {
					// inflate with attachToRoot true returns the parent, so rootView is this
					// DelayView itself, and listeners get it rather than the tapped image.
					iMyClick.onMyClick(rootView);
				}
			}
		});
	}

}
