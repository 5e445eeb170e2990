/*
 * One equaliser band, shown as three buttons for gain in dB, Q and centre frequency, plus an id
 * label and a vertical seek bar for gain. The bar runs from 0 to 300 and maps to -15 to +15 dB in
 * 0.1 dB steps. setGain moves the bar from code, and the _refresh flag keeps the change listener
 * from reporting that move back. A user drag updates Gain and notifies MyValueChanged. A tap on a
 * button records the active parameter in ValueType and notifies IMyClick, and setSelected then
 * highlights that parameter's button.
 */
package com.xs.view.pad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvotra.dsp.CsysMess;

public class EqView extends RelativeLayout {
	MyValueChanged valueChanged = null;
	IMyClick iMyClick = null;
	private float MinValue = -15;
	private float MaxValue = 15;
	private float Gain = 0;
	private float Q = 0;
	private int Fc = 20;
	View rootView = null;
	private boolean _refresh = false;
	private boolean _selected = false;
	/**
	 * Holds "Gain", "Q" or "Fc", set by the button taps; setSelected compares against these exact
	 * strings, so any other value leaves the backgrounds untouched while selected.
	 */
	private String ValueType = "Gain";

	public interface MyValueChanged {
		public void OnMyValueChanged(View view);
	}

	public interface IMyClick {
		public void onMyClick(View view);
	}

	public void setOnMyValueChanged(MyValueChanged Changed) {
		valueChanged = Changed;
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
		Button btn_db = (Button) findViewById(R.id.btn_db);
		Button btn_q = (Button) findViewById(R.id.btn_q);
		Button btn_fc = (Button) findViewById(R.id.btn_fc);
		if (_selected) {
			if (ValueType.equals("Gain")) {
				btn_db.setBackgroundResource(R.drawable.btn_eq_select);
				btn_fc.setBackgroundResource(R.drawable.btn_eq_normal);
				// The Q button uses btn_eq_normal1 as its unselected background, while the other
				// two use btn_eq_normal.
				btn_q.setBackgroundResource(R.drawable.btn_eq_normal1);
			} else if (ValueType.equals("Fc")) {
				btn_db.setBackgroundResource(R.drawable.btn_eq_normal);
				btn_fc.setBackgroundResource(R.drawable.btn_eq_select);
				btn_q.setBackgroundResource(R.drawable.btn_eq_normal1);
			} else if (ValueType.equals("Q")) {
				btn_db.setBackgroundResource(R.drawable.btn_eq_normal);
				btn_fc.setBackgroundResource(R.drawable.btn_eq_normal);
				btn_q.setBackgroundResource(R.drawable.btn_eq_select);
			}
		} else {
			btn_db.setBackgroundResource(R.drawable.btn_eq_normal);
			btn_fc.setBackgroundResource(R.drawable.btn_eq_normal);
			btn_q.setBackgroundResource(R.drawable.btn_eq_normal1);
		}
	}

	public float getQ() {
		return Q;
	}

	public void setQ(float value) {
		Q = value;
		// Two decimals, e.g. 0.707 shows "0.71".
		String str = String.format("%.02f", Q);
		Button btn_q = (Button) findViewById(R.id.btn_q);
		btn_q.setText(str);
	}

	public int getFc() {
		return Fc;
	}

	public void setFc(int value) {
		Fc = value;
		Button btn_fc = (Button) findViewById(R.id.btn_fc);
		btn_fc.setText(String.valueOf(Fc) + "Hz");
	}

	public void setIdText(String text) {
		TextView tx = (TextView) findViewById(R.id.txt_xh);
		tx.setText(text);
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

	public float getGain() {
		return Gain;
	}

	public void setGain(float value) {
		Gain = value;
		// One decimal plus the unit, e.g. 6 shows "6.0dB".
		String str = String.format("%.01f", Gain) + "dB";
		Button txt = (Button) findViewById(R.id.btn_db);
		txt.setText(str);
		// Raised around setProgress so onProgressChanged returns early and neither overwrites Gain
		// nor fires MyValueChanged for a value set from code.
		_refresh = true;
		VerticalSeekBar bar = (VerticalSeekBar) findViewById(R.id.vsbar);
		// Inverse of the listener's mapping: a gain of 3.5 gives 35 + 150 = 185, and 185 maps back
		// to -15 + 18.5 = 3.5. The int cast truncates toward zero, so -2.35 gives -23 + 150 = 127.
		int pess = (int) (value * 10) + 150;
		bar.setProgress(pess);
		_refresh = false;
	}

	public String getValueType() {
		return ValueType;
	}

	public EqView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only inflates the layout; the bar range, the bar listener and the button handlers are
		// set up in the single-argument constructor.
		rootView = LayoutInflater.from(context).inflate(
				R.layout.act_eq_view, this, true);
	}

	public EqView(Context context) {
		super(context);
		rootView = LayoutInflater.from(context).inflate(
				R.layout.act_eq_view, this, true);
		VerticalSeekBar bar = (VerticalSeekBar) findViewById(R.id.vsbar);
		// 300 steps of 0.1 dB span the 30 dB between -15 and +15.
		bar.setMax(300);
		bar.setOnSeekBarChangeListener(verticalSeekBarChangeListener);
		Button btn_db = (Button) findViewById(R.id.btn_db);
		Button btn_q = (Button) findViewById(R.id.btn_q);
		Button btn_fc = (Button) findViewById(R.id.btn_fc);
		btn_db.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ValueType is set before the callback so the listener can read it through
				// getValueType.
				ValueType = "Gain";
				if (iMyClick != null) {
					iMyClick.onMyClick(rootView);
				}
			}
		});

		btn_q.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ValueType = "Q";
				if (iMyClick != null) {
					iMyClick.onMyClick(rootView);
				}
			}
		});

		btn_fc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ValueType = "Fc";
				if (iMyClick != null) {
					iMyClick.onMyClick(rootView);
				}
			}
		});
		TextView tx = (TextView) findViewById(R.id.txt_xh);
		tx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (iMyClick != null) {
					iMyClick.onMyClick(rootView);
				}
			}
		});
	}

	private SeekBar.OnSeekBarChangeListener verticalSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Skips updates while no device model is loaded or while setGain is moving the bar.
			if (CsysMess.Dm == null || _refresh)
				return;
			// Progress 0 gives -15 dB, 150 gives 0 dB and 300 gives +15 dB.
			float vol = -15 + progress / 10f;
			Gain = vol;
			String str = String.format("%.01f", Gain) + "dB";
			Button btn = (Button) rootView.findViewById(R.id.btn_db);
			btn.setText(str);
			if (valueChanged != null) {
				// fromUser is not checked, so any progress change made while _refresh is false is
				// reported.
				valueChanged.OnMyValueChanged(rootView);
			}
		}
	};

}
