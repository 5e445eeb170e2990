/*
 * Holds four byte fields for a channel: Chn, Site, Side and Speaker. Clone copies all four into a
 * new ChMode.
 */
package com.cyvotra.mode;

import java.io.Serializable;

public class ChMode implements Serializable {

	private static final long serialVersionUID = 7566878593138659181L;
	public byte Chn ; //chn
	public byte Site ; //位置
	public byte Side; //侧面
	public byte Speaker; //speaker
	public ChMode Clone()
	{
		ChMode module = new ChMode();
		
		module.Chn = this.Chn;
		module.Site = this.Site;
		module.Side = this.Side;
		module.Speaker = this.Speaker;
		
		return module;
	}
}
