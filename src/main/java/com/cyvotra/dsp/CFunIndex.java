/*
 * One-byte function codes that identify request types. Most come as get/set pairs where the set
 * code is the get code plus one, e.g. AM 0x05/0x06, PEQ 0x0E/0x0F and delays 0x14/0x15.
 */
package com.cyvotra.dsp;

public class CFunIndex {
	//接口
    public static final byte PL_FUN_ACK =                  0x01;//应答
    public static final byte PL_FUN_LINK_STATUS_GET =      0x02;//获取设备连接状态
    public static final byte PL_FUN_DEV_INFO_GET =         0x03;//获取设备信息
    public static final byte PL_FUN_AM_GET =               0x05;//信号检测
    public static final byte PL_FUN_AM_SET =               0x06;//信号检测
    public static final byte PL_FUN_PRESET_INFO_GET =      0x07;//获取预控配置信息
    public static final byte PL_FUN_PRESET_INFO_SET =      0x08;//写入预控配置信息
    public static final byte PL_FUN_GET_PRESET_NAME =      0x09;//获取预控信息
    public static final byte PL_FUN_PRESET_SAVE =          0x0A;//预控保存
    public static final byte PL_FUN_PRESET_LOAD =          0x0B;//预控读取
    public static final byte PL_FUN_PRESET_DEL  =          0x0C;//预控删除
    public static final byte PL_FUN_PRESET_WR =            0x0D;//预控写入

    public static final byte FUN_CHANNEL_PEQ_GET =         0x0E;//获取指定声道的PEQ
    public static final byte FUN_CHANNEL_PEQ_SET =         0x0F;//批量设置指定声道的PEQ

    public static final byte PL_FUN_MCU_GET =          	 0x12;
    public static final byte PL_FUN_MCU_SET =         	 0x13;

    public static final byte FUN_DELAYS_GET =              0x14;//批量获取延时
    public static final byte FUN_DELAYS_SET =              0x15;//批量设置延时
    
    /**
     * In this pair the order is reversed: the set code 0x16 comes before the get code 0x17, so set
     * = get + 1 does not hold here.
     */
    public static final byte PL_FUN_MCU_EXP_SET =         	 0x16;
    public static final byte PL_FUN_MCU_EXP_GET =         	 0x17;
}
