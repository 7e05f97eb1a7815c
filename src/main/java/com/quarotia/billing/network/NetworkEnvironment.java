/*
 * Carries url, method, encoding and two timeouts that NetworkThread copies into its
 * NetworkConnector at construction, so later edits to these public fields do not reach existing
 * threads; defaults are POST, UTF-8 and 5000 ms.
 */
package com.quarotia.billing.network;

/**
 * 네트워크 연결에 필요한 기초 환경이 담겨져 있는 클래스.
 *	NetworkConnector에 파라메터로 사용된다.
 */
public class NetworkEnvironment {
	public static final String METHOD_GET = "GET";
	public static final String METHOD_POST = "POST";
	
	public static final String HEADER_ACCEPT = "*/*";
	public static final String HEADER_CONTENT_TYPE = "application/x-www-form-urlencoded";
	
	public String url;
	public String method;
	public String encoding;
	/**
	 * Both timeouts are in ms, used as read and connect timeouts; 5000 here replaces
	 * NetworkConnector's 10000 default.
	 */
	public int soTimeout;
	public int connectionTimeout;
	
	public NetworkEnvironment(String url) {
		this.url = url;
		this.method = METHOD_POST;
		this.encoding = "UTF-8";
		this.soTimeout = 5000;
		this.connectionTimeout = 5000;
	}
	
	public NetworkEnvironment(String url, String method) {
		this.url = url;
		this.method = method;
		this.encoding = "UTF-8";
		this.soTimeout = 5000;
		this.connectionTimeout = 5000;
	}
	
	public NetworkEnvironment(String url, String method, String encoding) {
		this.url = url;
		this.method = method;
		this.encoding = encoding;
		this.soTimeout = 5000;
		this.connectionTimeout = 5000;
	}
}
