/*
 * Builds the initial device model from two tables. mdtb lists module instances (module name,
 * mdindex, channel, and for PEQ a band number xh), and partb holds default parameter values.
 * InitiDevMess dispatches each distinct module name to one loader. Each loader selects its rows
 * from mdtb, fetches its defaults from partb and fills per-channel objects keyed by the channel
 * string. Nothing here catches parsing exceptions.
 */
package com.cyvotra.dsp;

import java.util.ArrayList;
import java.util.HashMap;

import table.DataRow;
import table.DataTable;

public class DeviceUtil {

	/**
	 * Returns a DevMess whose fields are replaced only for module names that appear in mdtb. A
	 * name the chain does not match is skipped, because the comparison is exact and
	 * case-sensitive. That field then keeps the empty default from DevMess.
	 */
	public static DevMess InitiDevMess(DataTable mdtb,DataTable partb)
	{
		DevMess dm=new DevMess();
		 // Remembers names already handled, so a module with many rows, e.g. PEQ with one row per
		 // band, runs its loader once. Each loader reads all of that module's rows itself.
		 ArrayList<String> mdlist= new ArrayList<String>();
		 for(int i=0;i<mdtb.GetRows().size();i++)
		 {
			 String md=mdtb.GetRow(i).getValue("module").toString();
			 if(!mdlist.contains(md))
			 {
				 mdlist.add(md);
				 if(md.equals("MCUGAIN"))
				 {
					 dm.GainList=InlitGain(mdtb,partb);
				 }
				 else if(md.equals("GAIN"))
				 {
					 dm.ChGainList=InlitChGain(mdtb,partb);
				 }
				 else if(md.equals("CH_MODE"))
				 {
					 dm.ChModeList=InlitChMode(mdtb,partb);
				 }
				 else if(md.equals("AUDIO"))
				 {
					 dm.InputMode=InlitInputMode(mdtb,partb);
				 }
				 else if(md.equals("DELAY"))
				 {
					 dm.DelayList=InlitDelay(mdtb,partb);
				 }
				 else if(md.equals("DELAYMODE"))
				 {
					 dm.DelayMode=InlitDelayMode(mdtb,partb);
				 }
				 else if(md.equals("BOOSTER"))
				 {
					 dm.BoosterList=InlitBooster(mdtb,partb);
				 }
				 else if(md.equals("PEQ"))
				 {
					 dm.PeqList=InlitPeqList(mdtb,partb);
				 }
				 else if(md.equals("HPF"))
				 {
					 dm.HpList=InlitHpf(mdtb,partb);
				 }
				 else if(md.equals("LPF"))
				 {
					 dm.LpList=InlitLpf(mdtb,partb);
				 }
			 }
		 }
		return dm;
	}

	/**
	 * Every HPF row gets the same Fc, Type and Bypass, taken from the first matching parameter
	 * row. Only mdindex and channel differ per row.
	 */
	private static HashMap<String, ProHlpf> InlitHpf(DataTable mdtb,DataTable partb) {
		HashMap<String, ProHlpf> HlpList=new HashMap<String, ProHlpf>();
		DataTable dtg=mdtb.Select("module", "HPF");
		String keys="module,chntype,parmname";
		String values="HPF,Out,";
		// The key list and the built value string line up field for field, e.g. module HPF,
		// chntype Out, parmname Fc.
		DataTable dtm=partb.Select(keys, values+"Fc");
		DataTable dtp=partb.Select(keys, values+"Type");
		DataTable dtv=partb.Select(keys, values+"Bypass");
		for(int i=0;i<dtg.GetRows().size();i++)
		{
			DataRow row=dtg.GetRow(i);
			ProHlpf hlp=new ProHlpf();
			hlp.Module.Index=Short.parseShort(row.getValue("mdindex").toString());
			hlp.Hlpf.Fc=Integer.parseInt(dtm.GetRow(0).getValue("defvalue").toString());
			// Byte.parseByte accepts only -128..127, so a Type or Bypass default outside that
			// range throws NumberFormatException.
			hlp.Hlpf.Type=Byte.parseByte(dtp.GetRow(0).getValue("defvalue").toString());
			hlp.Hlpf.Bypass=Byte.parseByte(dtv.GetRow(0).getValue("defvalue").toString());
			String chn = row.getValue("channel").toString();
			// If two rows share a channel, the later one replaces the earlier in the map.
			HlpList.put(chn, hlp);
		}
		return HlpList;
	}

	/**
	 * Works the same as InlitHpf, but reads LPF rows and the LPF parameter defaults.
	 */
	private static HashMap<String, ProHlpf> InlitLpf(DataTable mdtb,DataTable partb) {
		HashMap<String, ProHlpf> HlpList=new HashMap<String, ProHlpf>();
		DataTable dtg=mdtb.Select("module", "LPF");
		String keys="module,chntype,parmname";
		String values="LPF,Out,";
		DataTable dtm=partb.Select(keys, values+"Fc");
		DataTable dtp=partb.Select(keys, values+"Type");
		DataTable dtv=partb.Select(keys, values+"Bypass");
		for(int i=0;i<dtg.GetRows().size();i++)
		{
			DataRow row=dtg.GetRow(i);
			ProHlpf hlp=new ProHlpf();
			hlp.Module.Index=Short.parseShort(row.getValue("mdindex").toString());
			hlp.Hlpf.Fc=Integer.parseInt(dtm.GetRow(0).getValue("defvalue").toString());
			hlp.Hlpf.Type=Byte.parseByte(dtp.GetRow(0).getValue("defvalue").toString());
			hlp.Hlpf.Bypass=Byte.parseByte(dtv.GetRow(0).getValue("defvalue").toString());
			String chn = row.getValue("channel").toString();
			HlpList.put(chn, hlp);
		}
		return HlpList;
	}

	/**
	 * Groups PEQ rows by channel and builds one band array per channel. Every band shares the
	 * default Gain and Q but takes its own Fc from a comma-separated list.
	 */
	private static HashMap<String, ProPeq[]> InlitPeqList(DataTable mdtb,DataTable partb) {
		HashMap<String, ProPeq[]> PeqList=new HashMap<String, ProPeq[]>();
		DataTable dtg=mdtb.Select("module", "PEQ");

		// Collects distinct channels in first-seen order; a channel repeated across bands is added
		// once.
		ArrayList<String> chs=new ArrayList<String>();
		for(int i=0;i<dtg.GetRows().size();i++)
		{
			DataRow row=dtg.GetRow(i);
			String chn = row.getValue("channel").toString();
			if(!chs.contains(chn))
			{
				chs.add(chn);
			}
		}
		String keys="module,chntype,parmname";
		String values="PEQ,Out,";
		DataTable dtm=partb.Select(keys, values+"Gain");
		DataTable dtp=partb.Select(keys, values+"Q");
		DataTable dtv=partb.Select(keys, values+"Fc");
		// The Fc default is a list indexed by band number xh, not by row position.
		String[] list=dtv.GetRow(0).getValue("defvalue").toString().split(",");
		for(int i=0;i<chs.size();i++)
		{
			DataTable dtch=dtg.Select("channel", chs.get(i));
			// The array is sized by the channel's row count and filled at slot xh, so xh must run
			// 0..count-1 without repeats. A gap leaves a null slot, and an xh at or past the count
			// throws.
			ProPeq[] eqs=new ProPeq[dtch.GetRows().size()];
			for(int j=0;j<dtch.GetRows().size();j++)
			{
				DataRow row=dtch.GetRow(j);
				ProPeq eq=new ProPeq();
				eq.Module.Index=Short.parseShort(row.getValue("mdindex").toString());
				eq.Peq.Gain=Float.parseFloat(dtm.GetRow(0).getValue("defvalue").toString());
				eq.Peq.Q=Float.parseFloat(dtp.GetRow(0).getValue("defvalue").toString());
				int xh=Integer.parseInt(row.getValue("xh").toString());
				// E.g. with an Fc default of 100,1000,10000, a row with xh 2 gets Fc 10000 and
				// lands in eqs[2].
				eq.Peq.Fc=Integer.parseInt(list[xh]);
				eqs[xh]=eq;
			}
			PeqList.put(chs.get(i), eqs);
		}
		return PeqList;
	}

	/**
	 * Mute and Phase are shared defaults, but the Gain default is a comma list consumed by row
	 * position.
	 */
	private static HashMap<String, ProGain> InlitGain(DataTable mdtb,DataTable partb) {
		HashMap<String, ProGain> GainList=new HashMap<String, ProGain>();
		DataTable dtg=mdtb.Select("module", "MCUGAIN");
		String keys="module,chntype,parmname";
		String values="MCUGAIN,Out,";
		DataTable dtm=partb.Select(keys, values+"Mute");
		DataTable dtp=partb.Select(keys, values+"Phase");
		DataTable dtv=partb.Select(keys, values+"Gain");
		String[] list=dtv.GetRow(0).getValue("defvalue").toString().split(",");
		for(int i=0;i<dtg.GetRows().size();i++)
		{
			DataRow row=dtg.GetRow(i);
			ProGain gain=new ProGain();
			gain.Module.Index=Short.parseShort(row.getValue("mdindex").toString());
			gain.Gain.Mute=Byte.parseByte(dtm.GetRow(0).getValue("defvalue").toString());
			gain.Gain.Phase=Byte.parseByte(dtp.GetRow(0).getValue("defvalue").toString());
			// E.g. a Gain default of -6,0 gives the first MCUGAIN row -6 and the second 0; a third
			// row would index past the list and throw.
			gain.Gain.Value=Float.parseFloat(list[i]);
			String chn = row.getValue("channel").toString();
			GainList.put(chn, gain);
		}
		return GainList;
	}
	
	/**
	 * Unlike InlitGain, every GAIN channel gets the single Gain default, along with the shared
	 * Mute and Phase.
	 */
	private static HashMap<String, ProGain> InlitChGain(DataTable mdtb,DataTable partb) {
		HashMap<String, ProGain> GainList=new HashMap<String, ProGain>();
		DataTable dtg=mdtb.Select("module", "GAIN");
		String keys="module,chntype,parmname";
		String values="GAIN,Out,";
		DataTable dtm=partb.Select(keys, values+"Mute");
		DataTable dtp=partb.Select(keys, values+"Phase");
		DataTable dtv=partb.Select(keys, values+"Gain");
		for(int i=0;i<dtg.GetRows().size();i++)
		{
			DataRow row=dtg.GetRow(i);
			ProGain gain=new ProGain();
			gain.Module.Index=Short.parseShort(row.getValue("mdindex").toString());
			gain.Gain.Mute=Byte.parseByte(dtm.GetRow(0).getValue("defvalue").toString());
			gain.Gain.Phase=Byte.parseByte(dtp.GetRow(0).getValue("defvalue").toString());
			gain.Gain.Value=Float.parseFloat(dtv.GetRow(0).getValue("defvalue").toString());
			String chn = row.getValue("channel").toString();
			GainList.put(chn, gain);
		}
		return GainList;
	}

	/**
	 * Chn, Site, Side and Speaker are each a comma list. CH_MODE row i takes element i from all
	 * four, so every list needs at least as many entries as there are rows.
	 */
	private static HashMap<String, ProChMode> InlitChMode(DataTable mdtb,DataTable partb) {
		HashMap<String, ProChMode> ChModeList=new HashMap<String, ProChMode>();
		DataTable dtg=mdtb.Select("module", "CH_MODE");
		// These defaults are looked up without chntype, so only the module and the parameter name
		// must match.
		String keys="module,parmname";
		String values="CH_MODE,";
		DataTable dtc=partb.Select(keys, values+"Chn");
		String[] listch=dtc.GetRow(0).getValue("defvalue").toString().split(",");
		DataTable dtsite=partb.Select(keys, values+"Site");
		String[] listte=dtsite.GetRow(0).getValue("defvalue").toString().split(",");
		DataTable dtside=partb.Select(keys, values+"Side");
		String[] listde=dtside.GetRow(0).getValue("defvalue").toString().split(",");
		DataTable dtspk=partb.Select(keys, values+"Speaker");
		String[] list=dtspk.GetRow(0).getValue("defvalue").toString().split(",");
		for(int i=0;i<dtg.GetRows().size();i++)
		{
			DataRow row=dtg.GetRow(i);
			ProChMode chmode=new ProChMode();
			chmode.Module.Index=Short.parseShort(row.getValue("mdindex").toString());
			chmode.ChMode.Chn=Byte.parseByte(listch[i]);
			chmode.ChMode.Site=Byte.parseByte(listte[i]);
			chmode.ChMode.Side=Byte.parseByte(listde[i]);
			chmode.ChMode.Speaker=Byte.parseByte(list[i]);
			String chn = row.getValue("channel").toString();
			ChModeList.put(chn, chmode);
		}
		return ChModeList;
	}

	/**
	 * Builds one input-mode object from the first AUDIO row only; any further AUDIO rows are
	 * ignored.
	 */
	private static ProInputMode InlitInputMode(DataTable mdtb,DataTable partb) {
		ProInputMode mode=new ProInputMode();
		DataTable dtg=mdtb.Select("module", "AUDIO");
		String keys="module,parmname";
		String values="AUDIO,Mode";
		DataTable dtm=partb.Select(keys, values);
		mode.Module.Index=Short.parseShort(dtg.GetRow(0).getValue("mdindex").toString());
		mode.InMode.Mode=Byte.parseByte(dtm.GetRow(0).getValue("defvalue").toString());
		return mode;
	}

	private static HashMap<String, ProDelay> InlitDelay(DataTable mdtb,DataTable partb) {
		HashMap<String, ProDelay> DelayList=new HashMap<String, ProDelay>();
		DataTable dtg=mdtb.Select("module", "DELAY");
		String keys="module,chntype,parmname";
		String values="DELAY,Out,";

		DataTable dtp=partb.Select(keys, values+"Bypass");
		DataTable dtv=partb.Select(keys, values+"Time");
		for(int i=0;i<dtg.GetRows().size();i++)
		{
			DataRow row=dtg.GetRow(i);
			ProDelay delay=new ProDelay();
			String mId=row.getValue("mdindex").toString();
			delay.Module.Index=Short.parseShort(mId);
			delay.Delay.Bypass=Byte.parseByte(dtp.GetRow(0).getValue("defvalue").toString());
			// Every DELAY channel gets the same Bypass and Time defaults, and Time is parsed as a
			// float.
			delay.Delay.Value=Float.parseFloat(dtv.GetRow(0).getValue("defvalue").toString());
			String chn = row.getValue("channel").toString();
			DelayList.put(chn, delay);
		}
		return DelayList;
	}
	/**
	 * Reads the first DELAYMODE row's mdindex and three scalar defaults: Mode as a byte, and PX
	 * and PY as shorts (-32768..32767).
	 */
	private static ProDelayMode InlitDelayMode(DataTable mdtb,DataTable partb) {
		ProDelayMode mode=new ProDelayMode();
		DataTable dtg=mdtb.Select("module", "DELAYMODE");
		String keys="module,parmname";
		String values="DELAYMODE,";
		DataTable dtm=partb.Select(keys, values+"Mode");
		mode.Module.Index=Short.parseShort(dtg.GetRow(0).getValue("mdindex").toString());
		mode.DelayMode.Mode=Byte.parseByte(dtm.GetRow(0).getValue("defvalue").toString());
		DataTable dtx=partb.Select(keys, values+"PX");
		mode.DelayMode.PX=Short.parseShort(dtx.GetRow(0).getValue("defvalue").toString());
	
		DataTable dty=partb.Select(keys, values+"PY");
		mode.DelayMode.PY=Short.parseShort(dty.GetRow(0).getValue("defvalue").toString());
		return mode;
	}
	private static HashMap<String, ProBooster> InlitBooster(DataTable mdtb,DataTable partb) {
		HashMap<String, ProBooster> BoosterList=new HashMap<String, ProBooster>();
		DataTable dtg=mdtb.Select("module", "BOOSTER");
		String keys="module,chntype,parmname";
		String values="BOOSTER,Out,";

		DataTable dtp=partb.Select(keys, values+"Gain");
		for(int i=0;i<dtg.GetRows().size();i++)
		{
			DataRow row=dtg.GetRow(i);
			ProBooster booster=new ProBooster();
			String mId=row.getValue("mdindex").toString();
			booster.Module.Index=Short.parseShort(mId);
			// Every BOOSTER channel gets the one Gain default as its Value.
			booster.Booster.Value=Float.parseFloat(dtp.GetRow(0).getValue("defvalue").toString());
			String chn = row.getValue("channel").toString();
			BoosterList.put(chn, booster);
		}
		return BoosterList;
	}
}
