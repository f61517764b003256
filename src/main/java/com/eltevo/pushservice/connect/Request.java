/*
 * Static factories that build each outgoing NotificationFrame with its command code plus an id, a
 * token or a device-number string. The register, ping and login codes equal
 * NotificationServiceConnection's MSG_REGISTER, MSG_PING and MSG_LogUtilIN.
 */
package com.eltevo.pushservice.connect;

public class Request {
	public static final byte registerCommand = 1;
	public static final byte pingCommand = 4;
	public static final byte afterReceiveCommand = 2;
	public static final byte cancelCommand = 16;
	public static final byte login = 5;

	public static NotificationFrame registerNotificationService(String deviceNums) {
		NotificationFrame notificationFrame = new NotificationFrame();
		notificationFrame.setCommand(registerCommand);
		notificationFrame.setId(9);
		notificationFrame.setMachineUUIDCollection(deviceNums);
		return notificationFrame;
	}

	public static NotificationFrame cancelNotificationService(String deviceToken) {
		NotificationFrame notificationFrame = new NotificationFrame();

		notificationFrame.setCommand(cancelCommand);
		notificationFrame.setId(1);
		notificationFrame.setDeviceToken(deviceToken);
		return notificationFrame;
	}

	/**
	 * Acknowledges a received message by echoing its database id as the frame id, together with
	 * this device's token.
	 */
	public static NotificationFrame afterReceiveNotificationMessage(
			String deviceToken, int dataBaseId) {
		NotificationFrame notificationFrame = new NotificationFrame();

		notificationFrame
				.setCommand(afterReceiveCommand);
		notificationFrame.setId(dataBaseId);
		notificationFrame.setDeviceToken(deviceToken);

		return notificationFrame;
	}
	
	/**
	 * Because command 4 equals MSG_PING, sending this frame through
	 * NotificationServiceConnection.send starts the reply watchdog.
	 */
	public static NotificationFrame ping(String deviceToken){
		NotificationFrame notificationFrame = new NotificationFrame();
		notificationFrame.setCommand(pingCommand);
		notificationFrame.setDeviceToken(deviceToken);
		return notificationFrame;
		
	}


	public static NotificationFrame login(String deviceToken){
		NotificationFrame notificationFrame = new NotificationFrame();
		notificationFrame.setCommand(login);
		notificationFrame.setDeviceToken(deviceToken);
		return notificationFrame;
		
	}
}
