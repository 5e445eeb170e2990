/*
 * Holds the known state of one device: per-channel parameter objects keyed by channel name, single
 * mode objects, device info, preset bookkeeping and an online flag. DeviceUtil fills the maps from
 * configuration tables. setPresetIndex then stamps the chosen preset number into the modules that
 * carry it, so later reads see the same preset in each of them.
 */
package com.cyvotra.dsp;

import com.cyvotra.mode.BaseMode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DevMess {
	
	public HashMap<String, ProGain> GainList = new HashMap<String, ProGain>();
	public HashMap<String, ProGain> ChGainList = new HashMap<String, ProGain>();
	public HashMap<String, ProHlpf> HpList = new HashMap<String, ProHlpf>();
	public HashMap<String, ProHlpf> LpList = new HashMap<String, ProHlpf>();
	public HashMap<String, ProPeq[]> PeqList = new HashMap<String, ProPeq[]>();
	public HashMap<String, ProChMode> ChModeList = new HashMap<String, ProChMode>();
	public HashMap<String, ProDelay> DelayList = new HashMap<String, ProDelay>();
	public HashMap<String, ProBooster> BoosterList = new HashMap<String, ProBooster>();
	/**
	 * Eight preset flags but ten preset names; the two arrays are sized independently, and their
	 * elements start as null.
	 */
	public Byte[] PresetFlag=new Byte[8];
	public String[] PresetNames=new String[10];
	
	public BaseMode BaseMode=new BaseMode();
	public ProDevInf DevInf=new ProDevInf();
    public ProInputMode InputMode =new ProInputMode();
	public ProInputConfig InputConfig =new ProInputConfig();
    public ProDelayMode DelayMode =new ProDelayMode();
	public boolean Online=false;
	
    private byte PresetIndex=0;
    private int BootPreset=0;
    //dev current preset
    private int CurrPreset=0;
    
	public byte getPresetIndex() {
		return PresetIndex;
	}
	/**
	 * Writes the new index into the Module of every ChGainList and DelayList entry, and into
	 * DelayMode and InputMode. GainList, HpList, LpList, PeqList, ChModeList and BoosterList are
	 * left untouched. Call it after the maps are filled, because objects added later keep their
	 * old PresetId.
	 */
	public void setPresetIndex(byte presetIndex) {
		PresetIndex = presetIndex;
    	Iterator<Map.Entry<String,ProGain>> iter1= ChGainList.entrySet().iterator();
    	while(iter1.hasNext())
    	{
    		Map.Entry<String,ProGain> entry= iter1.next();
    		ProGain gain=entry.getValue();
    		gain.Module.PresetId=PresetIndex;
    	}
    	Iterator<Map.Entry<String,ProDelay>> iter2= DelayList.entrySet().iterator();
    	while(iter2.hasNext())
    	{
    		Map.Entry<String,ProDelay> entry= iter2.next();
    		ProDelay delay=entry.getValue();
    		delay.Module.PresetId=PresetIndex;
    	}
    	DelayMode.Module.PresetId=PresetIndex;
    	InputMode.Module.PresetId=PresetIndex;
	}
	public int getBootPreset() {
		return BootPreset;
	}
	public void setBootPreset(int bootPreset) {
		BootPreset = bootPreset;
	}
	public int getCurrPreset() {
		return CurrPreset;
	}
	public void setCurrPreset(int currPreset) {
		CurrPreset = currPreset;
	}

}
