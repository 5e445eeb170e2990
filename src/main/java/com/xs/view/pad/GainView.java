/*
 * Compound gain control that inflates act_gain_view and keeps a gain value clamped between
 * MinValue and MaxValue, moved by _add per step through the up and down buttons. A tap steps once
 * through ButtonListener.onClick. A long press starts a Timer whose MySetValueTask posts message 1
 * to mHandler every 250 ms, repeating the step in the _isAdd direction until the finger lifts. The
 * mute and phase buttons toggle a byte each and swap their drawables. Changes made through the
 * buttons are reported to the MyValueChanged listener with rootView.
 */
package com.xs.view.pad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class GainView extends RelativeLayout {
	
	MyValueChanged valueChanged = null;

	public void setOnMyValueChanged(MyValueChanged Changed) {
		valueChanged = Changed;
	}
	
	private float MinValue = -60;
	private float MaxValue = 6;
	private float Value = 0;
	/**
	 * 1 means muted and shows the mute drawable; any other value shows the normal one.
	 */
	private byte Mute = 0;
	/**
	 * 1 shows the phase_0 drawable, any other value phase_180; it starts at 1.
	 */
	private byte Phase = 1;
	/**
	 * Step size applied per tap and per timer tick.
	 */
	private float _add = (float) 0.5;
	private boolean stop = false;
	private boolean _isAdd = false;
	
	private Timer mtimer;

	public byte getMute() {
		return Mute;
	}

	public void setMute(byte mutevalue) {
		this.Mute = mutevalue;

		Button btn_mute = (Button) findViewById(R.id.btn_gain_mute);
		btn_mute.setBackgroundResource(mutevalue == 1 ? R.drawable.gain_mute
				: R.drawable.gain_normal);
	}

	public byte getPhase() {
		return Phase;
	}

	public void setPhase(byte Phasevalue) {
		this.Phase = Phasevalue;
		Button btn_phase = (Button) findViewById(R.id.btn_phase);
		btn_phase.setBackgroundResource(Phasevalue == 1 ? R.drawable.phase_0
				: R.drawable.phase_180);
	}

	public void setChText(String text) {
		TextView tx = (TextView) findViewById(R.id.txt_chn);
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

	public float getValue() {
		return Value;
	}

	/**
	 * Clamps into the range and updates the label without notifying the listener; with the default
	 * range, 10 becomes 6 and the label reads 6.0dB.
	 */
	public void setValue(float value) {
		if (value > MaxValue) {
			Value = MaxValue;
		} else if (value < MinValue) {
			Value = MinValue;
		} else {
			Value = value;
		}
		
		TextView txt = (TextView) findViewById(R.id.txt_gain);
		txt.setText(Value + "dB");
	}

	TextView txt = null;
	View rootView = null;
	public GainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// With attachToRoot true, inflate returns this view, so the rootView handed to the
		// listener is the GainView itself.
		rootView = LayoutInflater.from(context).inflate(R.layout.act_gain_view, this, true);
		ButtonListener listener = new ButtonListener();
		
		txt = (TextView) this.findViewById(R.id.txt_gain);
		
		Button btn_up = (Button) this.findViewById(R.id.btn_up);
		Button btn_down = (Button) this.findViewById(R.id.btn_down);

		btn_up.setOnLongClickListener(listener);
		btn_up.setOnClickListener(listener);
		// The touch listener only watches for the finger lifting; it returns false so clicks and
		// long clicks still reach the button.
		btn_up.setOnTouchListener(listener);

		btn_down.setOnLongClickListener(listener);
		btn_down.setOnClickListener(listener);
		btn_down.setOnTouchListener(listener);
		
		Button btn_mute = (Button) this.findViewById(R.id.btn_gain_mute);
		btn_mute.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any nonzero Mute toggles to 0, and 0 toggles to 1.
				byte mute = (byte) (Mute == 0 ? 1 : 0);
				setMute(mute);

				if (valueChanged != null) {
					valueChanged.OnMyValueChanged(rootView);
				}
			}
		});

		Button btn_phase = (Button) this.findViewById(R.id.btn_phase);
		btn_phase.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				byte phase = (byte) (Phase == 0 ? 1 : 0);

				setPhase(phase);

				if (valueChanged != null) {
					valueChanged.OnMyValueChanged(rootView);
				}
			}
		});
	}
	
	class ButtonListener implements OnClickListener, OnTouchListener,
			OnLongClickListener {

		@Override
		public void onClick(View v) {

			// _value keeps the old value so the label and listener are touched only on a real
			// change; from 5.8, up gives 6.3, clamped to 6, while pressing up again at 6 fires
			// nothing.
			float _value = Value;
			float _v = Value;
			switch (v.getId()) {
			case R.id.btn_up:
				_v += _add;
				if (_v > MaxValue) {
					Value = MaxValue;
				} else if (_v < MinValue) {
					Value = MinValue;
				} else {
					Value = _v;
				}
				break;

			case R.id.btn_down:
				_v -= _add;
				if (_v > MaxValue) {
					Value = MaxValue;
				} else if (_v < MinValue) {
					Value = MinValue;
				} else {
					Value = _v;
				}
				break;
			default:
				break;
			}

			if (_value != Value) {
				txt.setText(Value + "dB");
				if (valueChanged != null) {
					valueChanged.OnMyValueChanged(rootView);
				}
			}
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mtimer != null) {
					mtimer.cancel();
					mtimer = null;
				}
				stop = true;
				break;
			}
			return false;
		}

		@Override
		public boolean onLongClick(View v) {

			switch (v.getId()) {
			case R.id.btn_up:
				// Stores the direction that each timer tick will step in.
				_isAdd = true;
				break;
			case R.id.btn_down:
				_isAdd = false;
				break;
			default:
				break;
			}

			if (mtimer == null) {
				mtimer = new Timer();
			}
			// First tick after 250 ms, then every 250 ms until onTouch cancels the timer.
			mtimer.schedule(new MySetValueTask(), 250, 250);

			stop = false;

			// Returning true consumes the long press, so the button does not also fire a click
			// that would add one extra step on release.
			return true;
		}
	}
	
	class MySetValueTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer thread; the message moves the update onto mHandler's thread, where
			// the views may be changed.
			mHandler.sendEmptyMessage(1);
		}
	}
	
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			float _value = Value;
			float _v = Value;
			switch (msg.what) {
			case 1:
				if (_isAdd) {
					_v += _add;
					if (_v > MaxValue) {
						Value = MaxValue;
					} else if (_v < MinValue) {
						Value = MinValue;
					} else {
						Value = _v;
					}
				} else {
					_v -= _add;
					if (_v > MaxValue) {
						Value = MaxValue;
					} else if (_v < MinValue) {
						Value = MinValue;
					} else {
						Value = _v;
					}
				}

				break;
			}
			// At a limit the ticks keep arriving but change nothing, so the listener is not called
			// again.
			if (_value != Value) {
				txt.setText(Value + "dB");
				if (valueChanged != null) {
					valueChanged.OnMyValueChanged(rootView);
				}
				super.handleMessage(msg);
			}
		}
	};
	
	// 值发生变化通知(代理)
	public static interface MyValueChanged {
		void OnMyValueChanged(View v);
	}
}
