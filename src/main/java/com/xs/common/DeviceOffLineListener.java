/*
 * Listener called when a device goes offline, given its id and raw bytes.
 */
package com.xs.common;

public interface DeviceOffLineListener {
	void onDeviceOffLine(Long deviceId, byte[] offLine);

}
