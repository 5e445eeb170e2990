/*
 * Callback for a message from a device: its id, a message id and raw bytes.
 */
package com.xs.common;

public interface DeviceCallback {
	void onDeviceCallback(Long deviceId, int msgId, byte[] bytes);

}
