/*
 * Turns the model of a device held in a DevMess into queues of serialized command frames: the
 * whole device read or written, one preset read, or one channel written. Each queue is a new
 * LinkedList, so frames come out grouped in the order they are added here. CopyChn and SendLink
 * copy settings between channels in the model; SendLink also writes the partner's frame to the UDP
 * socket when the shared device is online. The rest are small helpers for measuring and placing
 * views, showing a message dialog and Java serialization of settings.
 */
package com.xs.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvotra.dsp.CFunIndex;
import com.cyvotra.dsp.CsysMess;
import com.cyvotra.dsp.DevMess;
import com.cyvotra.dsp.ProBooster;
import com.cyvotra.dsp.ProChnPeq;
import com.cyvotra.dsp.ProDelays;
import com.cyvotra.dsp.ProGain;
import com.cyvotra.dsp.ProHlpf;
import com.cyvotra.dsp.ProPeq;
import com.cyvotra.dsp.SerializeUtil;
import com.cyvotra.mode.Delay;
import com.cyvotra.mode.Peq;
import com.xs.view.pad.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class CCommon {
	
	/**
	 * Channel pairs written as two names joined by an underscore, such as "Out0_Out1"; SendLink
	 * reads it to find a channel's partner. It is a shared static list with no locking.
	 */
	public static ArrayList<String> LinkList=new ArrayList<String>();
	
	/**
	 * Builds one frame per entry for master gains, channel gains, high-pass, low-pass and booster
	 * settings, then one PEQ frame per channel, one frame for all delays and one for the delay
	 * mode, in that order. Within each map, frames follow that map's iteration order. isread picks
	 * the GET function ids, otherwise the SET ones; gains, filters and boosters use the MCU ids,
	 * while channel gains and the delay mode use the AM ids.
	 */
	public static Queue<byte[]> ReadWriteDevice(DevMess dm,boolean isread)
	{ 
		Queue<byte[]> queue=new LinkedList<byte[]>();
		
		byte fid_am;
		if(isread)
			fid_am=CFunIndex.PL_FUN_AM_GET;
		else
			fid_am=CFunIndex.PL_FUN_AM_SET;
		byte fid_mcu;
		if(isread)
			fid_mcu=CFunIndex.PL_FUN_MCU_GET;
		else
			fid_mcu=CFunIndex.PL_FUN_MCU_SET;
		
		Iterator<Map.Entry<String, ProGain>> iter=dm.GainList.entrySet().iterator();
		while(iter.hasNext())
		{
			Map.Entry<String, ProGain> entry=iter.next();	
			ProGain gain=entry.getValue();
			
			byte[] data=SerializeUtil.SeriGain(dm, gain,fid_mcu);			
			queue.add(data);
		}
		//ChannelGain
		Iterator<Map.Entry<String, ProGain>> iter1=dm.ChGainList.entrySet().iterator();
		while(iter1.hasNext())
		{
			Map.Entry<String, ProGain> entry=iter1.next();	
			ProGain gain=entry.getValue();		
			byte[] data=SerializeUtil.SeriChGain(dm, gain,fid_am);			
			queue.add(data);
		}
		
		Iterator<Map.Entry<String, ProHlpf>> iter2=dm.HpList.entrySet().iterator();
		while(iter2.hasNext())
		{
			Map.Entry<String, ProHlpf> entry=iter2.next();	
			ProHlpf hlp=entry.getValue();			
			byte[] data=SerializeUtil.SeriHlp(dm, hlp,fid_mcu);
			queue.add(data);
		}
		Iterator<Map.Entry<String, ProHlpf>> iter3=dm.LpList.entrySet().iterator();
		while(iter3.hasNext())
		{
			Map.Entry<String, ProHlpf> entry=iter3.next();	
			ProHlpf hlp=entry.getValue();			
			byte[] data=SerializeUtil.SeriHlp(dm, hlp,fid_mcu);			
			queue.add(data);
		}
		
    	Iterator<Map.Entry<String,ProBooster>>
    	 iterbooster=dm.BoosterList.entrySet().iterator();
    	while(iterbooster.hasNext())
    	{
    		Map.Entry<String, ProBooster> entry=iterbooster.next();	
    		ProBooster booster=entry.getValue();
    		byte[] data=SerializeUtil.SeriBooster(dm, booster,fid_mcu);
    		queue.add(data);
    	}
    	
		Iterator<Map.Entry<String, ProPeq[]>> iter4=dm.PeqList.entrySet().iterator();
		while(iter4.hasNext())
		{
			Map.Entry<String, ProPeq[]> entry=iter4.next();						
			// Keys are "Out" plus a channel number, so "Out3" gives 3; any other key form, or a
			// number outside the byte range, makes parseByte throw NumberFormatException and no
			// queue is returned.
			byte n=Byte.parseByte(entry.getKey().replace("Out", ""));		
			ProChnPeq ceq=new ProChnPeq();				
			// Preset index 0, the same value ReadPreset puts back after tagging its frames with a
			// preset.
			ceq.Pindex=0x00;
			ceq.ChnId=n;			
			ProPeq[] peqs=entry.getValue();			
			// The band count is cast to byte, so this holds for up to 127 bands; the array holds
			// the channel's own Peq objects, not copies.
			ceq.Count=(byte)peqs.length;				
			ceq.EqList=new Peq[ceq.Count];
			for(int i=0;i<ceq.Count;i++)
			{
				ceq.EqList[i]=peqs[i].Peq;
			}	
			byte funId=isread?CFunIndex.FUN_CHANNEL_PEQ_GET:CFunIndex.FUN_CHANNEL_PEQ_SET;
			byte[] data=SerializeUtil.SeriEqAll(dm, ceq,funId);
			queue.add(data);		
		}		
		
		// DelayList must hold keys "Out0" up to "Out"+(size-1): with size 3 the loop reads Out0,
		// Out1 and Out2, and a gap in the numbering gives a null entry and a NullPointerException
		// on .Delay.
		ProDelays delay=new ProDelays();
		delay.Count=(byte) dm.DelayList.size();
		delay.DelayList=new Delay[delay.Count];
		for(int i=0;i<delay.Count;i++)
		{
			delay.DelayList[i]=dm.DelayList.get("Out"+i).Delay;
		}			
		// Only the function ids and the last SeriDelays flag differ between read and write; the
		// delay mode frame goes under the AM ids.
		if(isread)
		{
			byte[] data=SerializeUtil.SeriDelays(dm, delay, CFunIndex.FUN_DELAYS_GET,false);
			queue.add(data);
			data=SerializeUtil.SeriDelayMode(dm, dm.DelayMode, CFunIndex.PL_FUN_AM_GET);
			queue.add(data);
		}
		else
		{
			byte[] data=SerializeUtil.SeriDelays(dm, delay, CFunIndex.FUN_DELAYS_SET,true);
			queue.add(data);
			data=SerializeUtil.SeriDelayMode(dm, dm.DelayMode, CFunIndex.PL_FUN_AM_SET);
			queue.add(data);
		}
		synchronized (queue) {
			queue.notifyAll();
		}
		return queue;
	}
	
	/**
	 * Builds the frames that read preset pIndex: all delays, each channel's PEQ, each channel gain
	 * and the delay mode, followed by a preset-load frame. dm's preset index is set to pIndex for
	 * the whole build and set back to 0 afterwards, not to its earlier value.
	 */
	public static Queue<byte[]> ReadPreset(DevMess dm,byte pIndex)
	{
		Queue<byte[]> queue=new LinkedList<byte[]>();
		dm.setPresetIndex(pIndex);
		
		ProDelays delay=new ProDelays();
		delay.PresetId=pIndex;
		delay.Count=(byte) dm.DelayList.size();
		delay.DelayList=new Delay[delay.Count];
		for(int i=0;i<delay.Count;i++)
		{
			delay.DelayList[i]=dm.DelayList.get("Out"+i).Delay;
		}			
		byte[] data=SerializeUtil.SeriDelays(dm, delay, CFunIndex.FUN_DELAYS_GET,false);
		queue.add(data);
		
		Iterator<Map.Entry<String, ProPeq[]>> iter4=dm.PeqList.entrySet().iterator();
		while(iter4.hasNext())
		{
			Map.Entry<String, ProPeq[]> entry=iter4.next();						
			byte n=Byte.parseByte(entry.getKey().replace("Out", ""));		
			ProChnPeq ceq=new ProChnPeq();				
			ceq.Pindex=pIndex;
			ceq.ChnId=n;			
			ProPeq[] peqs=entry.getValue();			
			ceq.Count=(byte)peqs.length;				
			ceq.EqList=new Peq[ceq.Count];
			for(int i=0;i<ceq.Count;i++)
			{
				ceq.EqList[i]=peqs[i].Peq;
			}	
			data=SerializeUtil.SeriEqAll(dm, ceq,CFunIndex.FUN_CHANNEL_PEQ_GET);
			queue.add(data);		
		}
        //ChNGain
		Iterator<Map.Entry<String, ProGain>> iter1=dm.ChGainList.entrySet().iterator();
		while(iter1.hasNext())
		{
			Map.Entry<String, ProGain> entry=iter1.next();	
			ProGain gain=entry.getValue();
			// PresetId is stamped on the shared gain module only while its frame is serialized,
			// then reset to 0; if SeriChGain throws, the module keeps pIndex.
			gain.Module.PresetId=pIndex;
			data=SerializeUtil.SeriChGain(dm, gain,CFunIndex.PL_FUN_AM_GET);			
			queue.add(data);
			gain.Module.PresetId=0x00;
		}
		
		//Delay mode
		dm.DelayMode.Module.PresetId=pIndex;
		// The delay mode gets the same temporary PresetId, set just above and cleared to 0 below.
		data=SerializeUtil.SeriDelayMode(dm, dm.DelayMode, CFunIndex.PL_FUN_AM_GET);
		queue.add(data);
		dm.DelayMode.Module.PresetId=0x00;
		
		// The load frame is built from the shared CsysMess.Dm rather than dm, and is added last so
		// it follows every read frame in the queue.
		data=SerializeUtil.SeriCallPreset(CsysMess.Dm, pIndex, CFunIndex.PL_FUN_PRESET_LOAD);
		queue.add(data);
		dm.setPresetIndex((byte)0x00);
		
		synchronized (queue) {
			queue.notifyAll();
		}
		return queue;
	}
	
	/**
	 * Builds the SET frames for one channel: its gain, high-pass, low-pass and PEQ bands. chn must
	 * be a key of ChGainList, HpList, LpList and PeqList in the "Out" plus number form; an absent
	 * PEQ entry throws NullPointerException at peqs.length.
	 */
	public static Queue<byte[]> setChData(DevMess dm,String chn)
	{
		Queue<byte[]> queue=new LinkedList<byte[]>();
		byte[] data=SerializeUtil.SeriChGain(dm, dm.ChGainList.get(chn), CFunIndex.PL_FUN_AM_SET);
		queue.add(data);
		
		data=SerializeUtil.SeriHlp(dm, dm.HpList.get(chn),CFunIndex.PL_FUN_MCU_SET);
		queue.add(data);
		data=SerializeUtil.SeriHlp(dm, dm.LpList.get(chn),CFunIndex.PL_FUN_MCU_SET);
		queue.add(data);
		
		byte n=Byte.parseByte(chn.replace("Out", ""));		
		ProChnPeq ceq=new ProChnPeq();				
		ceq.ChnId=n;				
		ProPeq[] peqs=dm.PeqList.get(chn);		
		ceq.Count=(byte)peqs.length;				
		ceq.EqList=new Peq[ceq.Count];
		for(int i=0;i<ceq.Count;i++)
		{
			ceq.EqList[i]=peqs[i].Peq;
		}	
		data=SerializeUtil.SeriEqAll(dm, ceq,CFunIndex.FUN_CHANNEL_PEQ_SET);
		queue.add(data);
		synchronized (queue) {
			queue.notifyAll();
		}
		return queue;
	}
	
	/**
	 * Copies gain, high-pass, low-pass and every PEQ band from schn to dchn as Clone() results
	 * rather than shared references. Only the model changes; setChData(dm, dchn) builds the frames
	 * that send it. The band loop runs over dchn's length, so schn needs at least as many bands:
	 * 10 destination bands against 8 source bands throws at index 8.
	 */
	public static void CopyChn(DevMess dm,String schn,String dchn)
	{
		dm.ChGainList.get(dchn).Gain=dm.ChGainList.get(schn).Gain.Clone();		
		dm.HpList.get(dchn).Hlpf=dm.HpList.get(schn).Hlpf.Clone();
		dm.LpList.get(dchn).Hlpf=dm.LpList.get(schn).Hlpf.Clone();			
		for(int i=0;i<dm.PeqList.get(dchn).length;i++)
		{
			dm.PeqList.get(dchn)[i].Peq=dm.PeqList.get(schn)[i].Peq.Clone();
		}
	}
	
	/**
	 * Measures with UNSPECIFIED specs for both sides, so the view reports the size it wants with
	 * no parent limit, even before it has been laid out; this overwrites its measured size until
	 * the next layout pass.
	 */
	public static int getWidth(View view)
	{
	    int w = View.MeasureSpec.makeMeasureSpec(0,    
	 		          View.MeasureSpec.UNSPECIFIED);    
	    int h = View.MeasureSpec.makeMeasureSpec(0,    
	 		          View.MeasureSpec.UNSPECIFIED);    
	    view.measure(w, h);  	   
		return view.getMeasuredWidth();
	}
	
	/**
	 * Same unconstrained measure as getWidth, returning the height instead.
	 */
	public static int getHeight(View view)
	{
	    int w = View.MeasureSpec.makeMeasureSpec(0,    
	 		          View.MeasureSpec.UNSPECIFIED);    
	    int h = View.MeasureSpec.makeMeasureSpec(0,    
	 		          View.MeasureSpec.UNSPECIFIED);    
	    view.measure(w, h);  	   
		return view.getMeasuredHeight();
	}
	
	/**
	 * Moves the view horizontally by setting only its left margin to x; the current params must be
	 * MarginLayoutParams or the cast throws ClassCastException.
	 */
	public static void setLayoutX(View view,int x)
	{
		// The cast picks the constructor that copies the margins too, so only the left one changes.
		ViewGroup.MarginLayoutParams margin=new ViewGroup.MarginLayoutParams((ViewGroup.MarginLayoutParams) view.getLayoutParams());
		margin.setMargins(x,margin.topMargin,margin.rightMargin,margin.bottomMargin);
		// The new params are RelativeLayout ones built from size and margins alone, so any
		// RelativeLayout rules on the old params are dropped; these params suit a RelativeLayout
		// parent.
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(margin);
		view.setLayoutParams(layoutParams);		
	}
	public static void setLayoutXY(View view,int x,int y)
	{
		// With no cast, the plain LayoutParams constructor copies only width and height, so every
		// old margin is replaced: x and y for left and top, 0 for right and bottom.
		ViewGroup.MarginLayoutParams margin=new ViewGroup.MarginLayoutParams(view.getLayoutParams());
		margin.setMargins(x, y, 0, 0);
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(margin);
		view.setLayoutParams(layoutParams);		
	}	
	
	/**
	 * Counterpart of setLayoutX that changes only the top margin, with the same cast requirement
	 * and the same loss of RelativeLayout rules.
	 */
	public static void setLayoutY(View view,int y)
	{
		ViewGroup.MarginLayoutParams margin=new ViewGroup.MarginLayoutParams((ViewGroup.MarginLayoutParams) view.getLayoutParams());
		margin.setMargins(margin.leftMargin,y,margin.rightMargin,margin.bottomMargin);
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(margin);
		view.setLayoutParams(layoutParams);		
	}
	
	/**
	 * Shows a cancelable dialog with a transparent window background and msg in its loading text
	 * view. No handle is returned, so the dialog closes only when the user cancels it; the dialog
	 * layout must contain id_tv_loadingmsg or setText throws NullPointerException.
	 */
	public static void ShowDialog(Context context,String msg)
	{ 
		Dialog pDlog=new Dialog(context, R.style.progress_dialog);
		pDlog.setContentView(R.layout.dialog);
		pDlog.setCancelable(true);
		pDlog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		    	
	    TextView msg1 = (TextView)pDlog.findViewById(R.id.id_tv_loadingmsg);
	    msg1.setText(msg);
	    pDlog.show();
	}
	
	/**
	 * Serializes obj with standard Java serialization and returns null when writing fails, for
	 * example with NotSerializableException when the object graph holds a class that is not
	 * serializable.
	 */
	public static byte[] objectToByteArray(Object obj){     
        byte[] bytes = null;     
        ByteArrayOutputStream bo = null;
        ObjectOutputStream oo = null;
        try {
            // 序列化对象
        	bo = new ByteArrayOutputStream();
        	oo = new ObjectOutputStream(bo);
            oo.writeObject(obj);
            oo.flush();
            bytes = bo.toByteArray();
        } catch (IOException ex) {
            System.err.println("objectToByteArray failed, " + ex);
        } finally {
            if (oo != null) {
                try {
                	oo.close();
                } catch (IOException ex2) {
                    System.err.println("close objectOutputStream failed, " + ex2);
                }
            }
            if (bo != null) {
                try {
                	bo.close();
                } catch (IOException ex2) {
                    System.err.println("close byteArrayOutputStream failed, " + ex2);
                }
            }
        }
        return bytes;
    }
	
	/**
	 * Returns null on any failure, including null or truncated bytes, an unknown class or one that
	 * a settings file does not hold.
	 */
	public static Object byteArrayToObject(byte[] bytes){     
        Object obj = null;     
        ByteArrayInputStream bi = null;
        ObjectInputStream oi = null;
        try {
            bi =new ByteArrayInputStream(bytes);
            oi =new ObjectInputStream(bi) {
            	// A settings file holds the model's own classes, HashMaps and arrays of them: no
            	// other class is read.
            	@Override
            	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            		// Array classes are named like "[Lcom.cyvotra.mode.Peq;", so leading brackets
            		// and the L are removed before the check; primitive arrays such as "[B" keep
            		// their name and are rejected.
            		String name=desc.getName().replaceFirst("^\\[+L", "");
            		if(!name.startsWith("com.cyvotra.") && !name.equals("java.util.HashMap"))
            			throw new InvalidClassException(desc.getName(), "not a settings class");
            		return super.resolveClass(desc);
            	}
            };
            obj = oi.readObject();
        } catch (Exception e) {
            System.err.println("byteArrayToObject failed, " + e);
        } finally {
        	if (bi != null) {
        		try {
        			bi.close();
                } catch (IOException ex2) {
                    System.err.println("close byteArrayInputStream failed, " + ex2);
                }
            }        	
            if (oi != null) {
                try {
                    oi.close();
                } catch (IOException ex2) {
                    System.err.println("close objectInputStream failed, " + ex2);
                }
            }
        }
        return obj;
    }
	
	/**
	 * Finds chn's partner in LinkList and copies one setting of the given type to it: "Eq" copies
	 * band eqId, "Hp" and "Lp" the filters, "Gain" only value and mute. With no link, or any other
	 * type, nothing changes. The copy goes into dm, while the frame is serialized from
	 * CsysMess.Dm's entry for the partner and written over UDP only while that device is online.
	 */
	public static void SendLink(DevMess dm,String type,String chn,int eqId)
	{
		String other="";
		for(int i=0;i<LinkList.size();i++)
		{
			// The first entry that names chn as one of its two channels decides the partner.
			if(Arrays.asList(LinkList.get(i).split("_")).contains(chn))
			{
				String s[]=LinkList.get(i).split("_");				
				// For the entry "Out0_Out1" and chn "Out1", s[0] differs from chn, so the partner
				// is "Out0".
				if(s[0].equals(chn))
					other=s[1];
				else
					other=s[0];
				break;
			}
		}			
		if(other.equals(""))
			return;
		if(type.equals("Eq"))
		{
			dm.PeqList.get(other)[eqId].Peq=dm.PeqList.get(chn)[eqId].Peq.Clone();
		    byte[] data=SerializeUtil.SeriEq(CsysMess.Dm, CsysMess.Dm.PeqList.get(other)[eqId], CFunIndex.PL_FUN_AM_SET);
		    // Offline, the copy stays in the model and nothing is sent; returning here skips
		    // nothing, since no later branch matches "Eq".
		    if(!CsysMess.Dm.Online) return;
		    CsysMess.UdpSocket.Write(data);
		}
		if(type.equals("Hp"))
		{
			dm.HpList.get(other).Hlpf=dm.HpList.get(chn).Hlpf.Clone();
			byte[] data=SerializeUtil.SeriHlp(CsysMess.Dm,CsysMess.Dm.HpList.get(other), CFunIndex.PL_FUN_MCU_SET);
			if(CsysMess.Dm.Online)
				CsysMess.UdpSocket.Write(data);
		}
		
		if(type.equals("Lp"))
		{
			dm.LpList.get(other).Hlpf=dm.LpList.get(chn).Hlpf.Clone();
			byte[] data=SerializeUtil.SeriHlp(CsysMess.Dm,CsysMess.Dm.LpList.get(other), CFunIndex.PL_FUN_MCU_SET);
			if(CsysMess.Dm.Online)
				CsysMess.UdpSocket.Write(data);
		}
		
		if(type.equals("Gain"))
		{			
			// Only Value and Mute are copied; other fields of the partner's gain stay as they
			// were.
			dm.ChGainList.get(other).Gain.Value=dm.ChGainList.get(chn).Gain.Value;
			dm.ChGainList.get(other).Gain.Mute=dm.ChGainList.get(chn).Gain.Mute;
			byte[] data=SerializeUtil.SeriChGain(CsysMess.Dm, CsysMess.Dm.ChGainList.get(other), CFunIndex.PL_FUN_AM_SET);
		    if(CsysMess.Dm.Online)
		    	CsysMess.UdpSocket.Write(data);
		}
	}
}
