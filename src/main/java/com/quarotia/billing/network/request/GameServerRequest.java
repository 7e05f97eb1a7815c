/*
 * Base for requests sent to a game server: subclasses implement send and report through
 * requestFinished.
 */
package com.quarotia.billing.network.request;

import java.util.concurrent.ThreadPoolExecutor;

public abstract class GameServerRequest {
	protected String url;
	protected String content;
	protected String response;

	/**
	 * Stays -1 until a response sets it.
	 */
	protected int resCode = -1;

	public abstract boolean send(final ThreadPoolExecutor threadExecutor);

	protected abstract void requestFinished();
}
