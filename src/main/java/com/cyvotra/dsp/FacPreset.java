/*
 * A serializable snapshot of a parameter set. It has the same per-channel maps and mode objects as
 * DevMess plus a boot preset number. It leaves out the preset index, names, flags, device info and
 * online state. Every object stored in it must itself be serializable for writing to succeed.
 */
package com.cyvotra.dsp;

import java.io.Serializable;
import java.util.HashMap;

public class FacPreset implements Serializable{
	/**
	 * Changing this id makes FacPreset data serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = -6289085253115478408L;
	public int BootPreset;
	public HashMap<String, ProGain> GainList = new HashMap<String, ProGain>();
	public HashMap<String, ProGain> ChGainList = new HashMap<String, ProGain>();
	public HashMap<String, ProHlpf> HpList = new HashMap<String, ProHlpf>();
	public HashMap<String, ProHlpf> LpList = new HashMap<String, ProHlpf>();
	public HashMap<String, ProPeq[]> PeqList = new HashMap<String, ProPeq[]>();
	public HashMap<String, ProChMode> ChModeList = new HashMap<String, ProChMode>();
	public HashMap<String, ProDelay> DelayList = new HashMap<String, ProDelay>();
	public HashMap<String, ProBooster> BoosterList = new HashMap<String, ProBooster>();
    public ProInputMode InputMode =new ProInputMode();
	public ProInputConfig InputConfig =new ProInputConfig();
    public ProDelayMode DelayMode =new ProDelayMode();

}
