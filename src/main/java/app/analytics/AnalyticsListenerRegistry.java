/*
 * Buffers breadcrumb handlers and analytics events until a deferred analytics connector arrives,
 * then swaps in the real implementations. Until then, events go to a default logger, and handlers
 * go to a placeholder source and are also kept in a pending list. When the connector becomes
 * available, a message listener is registered with it. On success, the pending handlers are
 * replayed onto a new breadcrumb source, the listener is wired to that source and to a timed event
 * logger, and both fields are replaced under the instance lock. Callers get method references that
 * read the current fields, so those references keep working after the swap.
 */
package app.analytics;

import analytics.AnalyticsBreadcrumbs;
import analytics.AnalyticsEventLogger;
import analytics.DefaultEventLogger;
import analytics.EventLogger;
import analytics.TimeoutEventLogger;

import android.os.Bundle;

import breadcrumbs.BreadcrumbHandler;
import breadcrumbs.BreadcrumbSource;
import breadcrumbs.PlaceholderBreadcrumbSource;

import connector.AnalyticsConnector;

import deferred.Deferred;
import deferred.Provider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import logging.Logger;

/**
 * 在 Firebase 分析可用之前暫存侦听器和事件處理程序；分析可用後，將事件和侦听器轉發給實際的處理程序。
 */


public class AnalyticsListenerRegistry
{

	/**
	 * Its whenAvailable callback is the only path that replaces the placeholder source and the
	 * default logger.
	 */
	private final Deferred<AnalyticsConnector> analyticsConnector;

	/**
	 * Volatile so that addListener and the swap see the same current source.
	 */
	private volatile BreadcrumbSource listener;

	/**
	 * Guarded by this, so adds and the replay during the swap do not interleave.
	 */
	private final List<BreadcrumbHandler> pendingListeners;

	/**
	 * Volatile because logEvent reads it without the lock, and the connector callback may replace
	 * it.
	 */
	private volatile EventLogger eventLogger;

	public AnalyticsListenerRegistry(Deferred<AnalyticsConnector> connector)
	{
		this(connector, new PlaceholderBreadcrumbSource(), new DefaultEventLogger());
	}

	public AnalyticsListenerRegistry(
	Deferred<AnalyticsConnector> connector,
	BreadcrumbSource listener,
	EventLogger eventLogger)
	{
		analyticsConnector = connector;
		this.listener = listener;
		pendingListeners = new ArrayList<>();
		this.eventLogger = eventLogger;
		subscribeToConnector();
	}

	private void subscribeToConnector()
	{
		analyticsConnector.whenAvailable(provider -> onConnectorAvailable(provider));
	}

	/**
	 * 將 Analytics 事件交給當前的事件處理程序。
	 */

	private void logEvent(String name, Bundle params)
	{
		// The field is read on every call, so events logged after the swap reach the timed logger
		// without callers re-fetching anything.
		eventLogger.logEvent(name, params);
	}

	/**
	 * 添加新的侦听器。如果當前來源仍是占位符，則先暫存侦听器，以便之後注冊到實際來源。
	 */

	private void addListener(BreadcrumbHandler handler)
	{
		synchronized (this)
		{
			// A handler is kept for replay only while the source is still the placeholder. After
			// the swap, it goes straight to the real source.
			if (listener instanceof PlaceholderBreadcrumbSource)
			{
				pendingListeners.add(handler);
			}
			listener.registerHandler(handler);
		}
	}

	/**
	 * 報告 Firebase Analytics 已成功加載，並預期此方法會傳入 Firebase Analytics 強制轉換為 AnalyticConnector 接口的實例。
	 */

	private void onConnectorAvailable(Provider provider)
	{
		Logger.getLogger().debug("AnalyticsConnector now available.");
		// The provider is raw, so its value is cast to the connector interface.
		AnalyticsConnector connector = (AnalyticsConnector) provider.get();
		AnalyticsEventLogger crashlyticsOrigin = new AnalyticsEventLogger(connector);
		AnalyticsMessageListener messageListener = new AnalyticsMessageListener();

		//如果 Analytics 可用，則注冊時分析將成為主要事件處理程序
		if (registerListener(connector, messageListener) != null)
		{
			Logger.getLogger().debug("Registered Firebase Analytics listener.");
			AnalyticsBreadcrumbs listener = new AnalyticsBreadcrumbs();
			// Events are forwarded to the connector-backed logger through a wrapper created with a
			// 500 millisecond timeout.
			TimeoutEventLogger eventLogger =
			new TimeoutEventLogger(
			crashlyticsOrigin,
			500,
			TimeUnit.MILLISECONDS);
			// The same lock as addListener. A handler added during the replay cannot slip between
			// copying the pending list and replacing the source.
			synchronized (this)
			{
				//注册回调侦听器
				for (BreadcrumbHandler listener1 : pendingListeners)
				{
					listener.registerHandler(listener1);
				}
				//设置实际事件侦听器
				messageListener.setDefaultListener(listener);
				messageListener.setClxListener(eventLogger);
				// 替换当前的侦听器和事件处理程序
				this.listener = listener;
				this.eventLogger = eventLogger;
			}
		}
		else
		{
			Logger.getLogger()
			.warning("Could not register Firebase Analytics listener; a listener is already registered.");
		}
	}

	/**
	 * Tries origin "clx" first and falls back to "crash", logging an upgrade warning if only the
	 * fallback works. Returns null when both registrations fail.
	 */
	private static AnalyticsConnector.Handle registerListener(
	AnalyticsConnector connector, AnalyticsMessageListener messageListener)
	{
		AnalyticsConnector.Handle result;
		if ((result = connector.registerListener("clx", messageListener)) == null)
		{
			Logger.getLogger().debug("Could not register AnalyticsConnectorListener with Crashlytics origin.");
			if ((result = connector.registerListener("crash", messageListener)) != null)
			{
				Logger.getLogger()
				.warning(
				"A new version of the Google Analytics for Firebase SDK is now available. "
				+ "For improved performance and compatibility with Crashlytics, "
				+ "please update to the latest version.");
			}
		}
		return result;
	}

	/**
	 * 返回記錄事件的回調。
	 */

	public EventLogger getEventHandler()
	{
		// Bound to this instance, so the returned logger always uses whichever logger is current.
		return this::logEvent;
	}

	/**
	 * 返回用於添加侦听器的回調。
	 */

	public BreadcrumbSource getListenerHandler()
	{
		// Callers registering through this reference get buffering before the swap and direct
		// registration after it.
		return this::addListener;
	}
}
