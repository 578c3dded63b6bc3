/*
 * Receives analytics connector messages, takes the event name and params bundle from each one, and
 * sends the event to one of two receivers. The receiver is chosen by the "_o" entry in the params.
 * Either receiver may still be unset, and then the event is dropped.
 */
package app.analytics;

import analytics.EventReceiver;

import android.os.Bundle;

import connector.AnalyticsConnector;

import java.util.Locale;

import logging.Logger;

/** 实现 Firebase 分析侦听器接口并将传入的事件转发给正确的侦听器。 */

class AnalyticsMessageListener implements AnalyticsConnector.Listener
{

	private EventReceiver clxListener;
	private EventReceiver defaultListener;

	/**
	 * 通知正确的侦听器。
	 * <p>如果侦听器是 null，则不会进行任何通知。在处理程序为 null 时收到的任何消息都将被丢弃。
	 */

	private static void dispatch(EventReceiver listener, String name, Bundle params)
	{
		// Covers messages that arrive before the registry has called the setters.
		if (listener == null)
		{
			return;
		}
		listener.onEvent(name, params);
	}

	private void routeEvent(String name, Bundle params)
	{
		// Example: params with "_o" = "clx" go to clxListener. Params with any other or missing
		// "_o" go to defaultListener.
		EventReceiver listener =
		"clx".equals(params.getString("_o")) ? clxListener : defaultListener;
		dispatch(listener, name, params);
	}

	/**
	 * 记录事件并将其转发到正确的侦听器。
	 *
	 * @param origin 消息 ID
	 * @param data 与事件相关联的数据，包含事件名称和参数
	 */
	@Override
	public void onMessage(int origin, Bundle data)
	{
		Logger.getLogger().verbose(String.format(Locale.US, "Analytics listener received message. ID: %d, Extras: %s", origin, data));
		// Messages without data, or without a name, are ignored after the verbose log line.
		if (data == null)
		{
			return;
		}

		String eventName = data.getString("name");
		if (eventName != null)
		{
			Bundle eventParams = data.getBundle("params");
			if (eventParams == null)
			{
				// An empty bundle keeps routeEvent's getString call off a null reference. Events
				// without params still reach the default receiver.
				eventParams = new Bundle();
			}
			routeEvent(eventName, eventParams);
		}
	}

	/** 设置用于非 Crashlytics 事件的侦听器。 */

	public void setDefaultListener(EventReceiver listener)
	{
		defaultListener = listener;
	}

	/** 设置用于 Crashlytics 事件的侦听器。 */

	public void setClxListener(EventReceiver listener)
	{
		this.clxListener = listener;
	}
}
