package com.eltevo.pushservice.connect;

public interface IConnection {

	/**
	 * 建立连接
	 */
	public void conn();
	
	/**
	 * 建立连接
	 * 
	 * @param timeOut
	 *            连接超时参数
	 */
	public void conn(int timeOut);

	/**
	 * 断开连接
	 */
	public void close();

	/**
	 * 设置接收数据事件处理函数
	 * 
	 * @param listener
	 */
	void setReceiveDataListener(IConnectionListener listener);

	/**
	 * 发送数据
	 * 
	 * @param data
	 * @see NotificationFrame
	 */
	public void send(NotificationFrame data);

	/**
	 * 接口 IConnectionListener 用于监听数据接收事件
	 */
	public interface IConnectionListener {
		/**
		 * 接收数据
		 * 
		 * @param data
		 */
		public void onReceive(NotificationFrame data);

		/***
		 * 断开连接
		 */
		public void onDisconnect();

		/***
		 * 重新连接
		 */
		public void reconnect();

		/***
		 * 连接成功
		 */
		public void connectSucessed();

	}

}
