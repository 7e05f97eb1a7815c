package com.quarotia.billing.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 네트워크 요청을 담당 하는 클래스.
 * 이 클래스의 execute로 네트워크 요청을 수행한다.
 */
public class NetworkConnector {
	public final static String ENCODING_DEFAULT = "UTF-8";
	public final static String METHOD_DEFAULT = "POST";
	/**
	 * Both timeouts are in milliseconds (10000 = 10 s). NetworkThread passes its own values from
	 * NetworkEnvironment instead.
	 */
	public final static int SO_TIMEOUT_DEFAULT = 10000;
	public final static int CONNECTION_TIMEOUT_DEFAULT = 10000;

	protected String encoding;
	protected int soTimeout;
	protected int connectionTimeout;
	protected String url;
	protected String method;
	protected Map<String, List<String>> headers;

	public NetworkConnector(String url) {
		this.url = url;
		this.method = METHOD_DEFAULT;
		this.encoding = ENCODING_DEFAULT;
		this.soTimeout = SO_TIMEOUT_DEFAULT;
		this.connectionTimeout = CONNECTION_TIMEOUT_DEFAULT;

		this.headers = new HashMap<String, List<String>>();
	}

	public NetworkConnector(String url, String method) {
		this.url = url;
		this.method = method;
		this.encoding = ENCODING_DEFAULT;
		this.soTimeout = SO_TIMEOUT_DEFAULT;
		this.connectionTimeout = CONNECTION_TIMEOUT_DEFAULT;

		this.headers = new HashMap<String, List<String>>();
	}

	public NetworkConnector(String url, String method, String encoding) {
		this.url = url;
		this.method = method;
		this.encoding = encoding;
		this.soTimeout = SO_TIMEOUT_DEFAULT;
		this.connectionTimeout = CONNECTION_TIMEOUT_DEFAULT;

		this.headers = new HashMap<String, List<String>>();
	}

	public NetworkConnector(String url, String method, String encoding, int soTimeout, int connectionTimeout) {
		this.url = url;
		this.method = method;
		this.encoding = encoding;
		this.soTimeout = soTimeout;
		this.connectionTimeout = connectionTimeout;

		this.headers = new HashMap<String, List<String>>();
	}

	/**
	 * url을 설정 한다.
	 * 
	 * @param url 설정할 url
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 설정된 url을 반환 한다.
	 * 
	 * @return url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * method를 설정 한다.
	 * 
	 * @param method 설정할 method
	 */
	public void setMethod(String method) {
		this.method = method;
	}

	/**
	 * 설정된 method를 반환 한다.
	 * 
	 * @return method
	 */
	public String getMethod() {
		return method;
	}

	/**
	 * encoding을 설정 한다.
	 * 
	 * @param encoding 설정할 encoding
	 */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * 설정된 encoding을 반환 한다.
	 * 
	 * @return encoding
	 */
	public String getEncoding() {
		return encoding;
	}

	/**
	 * soTimeout을 설정 한다.
	 * 
	 * @param soTimeout 설정할 soTimeout
	 */
	public void setSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
	}

	/**
	 * 설정된 soTimeout을 반환 한다.
	 * 
	 * @return soTimeout
	 */
	public int getSoTimeout() {
		return soTimeout;
	}


	/**
	 * connection timeout을 설정 한다.
	 * 
	 * @param connectionTimeout 설정할 connection timeout
	 */
	public void setconnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	/**
	 * 설정된 connection timeout을 반환 한다.
	 * 
	 * @return connection timeout
	 */
	public int getconnectionTimeout() {
		return connectionTimeout;
	}

	/**
	 * 전송 할 header 설정.
	 * 
	 * @param name header 명
	 * @param value header 값 
	 */
	public void addHeader(String name, String value) {
		// Repeated names keep every value. Each one is sent as a separate request property, not
		// merged.
		List<String> list = headers.get(name);

		if (list == null)
			list = new ArrayList<String>();

		list.add(value);
		headers.put(name, list);
	}

	/**
	 * 전송 할 header 모두 삭제.
	 * 
	 * @param name 삭제할 header 명
	 */
	public void removeHeaders(String name) {
		headers.remove(name);
	}

	public String[] getHeaders(String name) {
		List<String> list = headers.get(name);
		String[] headerArray = list.toArray(new String[list.size()]);
		return headerArray;
	}

	/**
	 * 네트워크 연결 함수.
	 * 생성자 및 set 함수로 설정된 값을 이용해서 네트워크 연결을 수행한다.
	 * 응답 코드가 200 또는 201이 아니면 return 값은 null이다.
	 * 
	 * @param param url에 붙이거나, POST 방식일 경우 body로 전송할 key string
	 * @return 수신된 값 
	 * @throws Exception 네트워크 연결 실패시
	 */
	public String execute(Map<String, String> param) throws Exception {
		// Only GET and POST are handled. Each call sends one request and disconnects before
		// returning.
		HttpURLConnection httpConnection = null;
		String json = null;
		String jsonRequest = null;

		// URL 생성
		if ( method.equalsIgnoreCase("GET") ) {
			// The full query URL is built from the url field for each call; the field keeps its value.
			httpConnection = (HttpURLConnection)new URL(makeHttpGetRequest(param)).openConnection();
			httpConnection.setRequestMethod("GET");
		} else if ( method.equalsIgnoreCase("POST") ) {
			httpConnection = (HttpURLConnection)new URL(url).openConnection();
			httpConnection.setRequestMethod("POST");
			httpConnection.setDoOutput(true);
			httpConnection.setDoInput(true);
			httpConnection.setUseCaches(false);

			jsonRequest = makeHttpPostRequest(param);
		}

		// 연결동작시 나타나는 대화상자 사용여부설정
		httpConnection.setAllowUserInteraction(false); 
		httpConnection.setConnectTimeout(connectionTimeout); // ms
		httpConnection.setReadTimeout(soTimeout); // ms

		// header 설정
		Set<Map.Entry<String, List<String>>> setHeaders = headers.entrySet();
		// Headers must be set before getOutputStream or getResponseCode connect. HttpURLConnection
		// rejects request properties once connected.
		for (Map.Entry<String, List<String>> headerTemp : setHeaders) {
			List<String> list = headerTemp.getValue();
			for (String value : list) {
				httpConnection.addRequestProperty(headerTemp.getKey(), value);
			}
		}

		try {
			// request 설정
			if ( method.equalsIgnoreCase("POST"))
				writeStream(httpConnection.getOutputStream(), jsonRequest);

			// response 수신
			int responseCode = httpConnection.getResponseCode();

			// Any other status returns null without throwing. Only connection or I/O failures throw.
			if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) { // 200 or 201
				json = readStream(httpConnection.getInputStream());
			}
		} finally {
			// 연결 종료
			if ( httpConnection != null )
				httpConnection.disconnect();
		}

		return json;
	}	

	/**
	 * The body is encoded in the encoding field's charset. Closing the stream ends the request body.
	 */
	public void writeStream(OutputStream os, String jsonRequest) throws IOException {
		os.write(jsonRequest.getBytes(encoding));
		os.flush();
		os.close();
	}

	/**
	 * Reads 1024-byte chunks until end of stream and decodes with the platform default charset. If
	 * reading throws, the trace is printed and null is returned. The input stream is always
	 * closed.
	 */
	public String readStream(InputStream is) throws IOException {
		String result = null;
		ByteArrayOutputStream bos = null;

		try {
			bos = new ByteArrayOutputStream();
			byte[] byteBuffer = new byte[1024];

			while (true) {
				int read = is.read(byteBuffer, 0, byteBuffer.length);
				if ( read == -1 )
					break;

				bos.write(byteBuffer, 0, read);
			}

			byte[] byteData = bos.toByteArray();
			result = new String(byteData);
		} catch ( Exception e ) {
			e.printStackTrace();
		} finally {
			try { is.close(); } catch ( IOException e) {}
			try { bos.close(); } catch ( IOException e) {}
		}

		return result;
	}

	/**
	 * Pairs are joined unencoded, in the map's iteration order, each ending with '&'. {a=1, b=2}
	 * gives "a=1&b=2&" or "b=2&a=1&". An empty map gives "".
	 */
	protected String makeHttpPostRequest(Map<String, String> param) throws UnsupportedEncodingException {
		String postData = "";

		Set<String> setKey = param.keySet();

		for ( String key : setKey ) {
			postData += String.format("%s=%s&", key, param.get(key));
		}

		return postData;
	}


	/**
	 * Pairs are built the same way as for POST. With no query in url, ".../p" and {a=1} become
	 * ".../p?a=1&". '?' is added only when url has no query yet, '&' when its query does not end
	 * with one: ".../p?b=2" and {a=1} become ".../p?b=2&a=1&".
	 */
	protected String makeHttpGetRequest(Map<String, String> param) throws UnsupportedEncodingException, MalformedURLException {
		String urlParam = "";

		Set<String> setKey = param.keySet();

		// URLEncoder는 적용하지 않는다.
		for ( String key : setKey ) {
			urlParam += String.format("%s=%s&", key, param.get(key));
		}

		if ( param != null ) {
			URL httpUrl = new URL(url);
			// query 문자열이 있는지로 '?' 추가 여부를 판별.
			if ( httpUrl.getQuery() != null )
				urlParam = url.concat(url.endsWith("?") || url.endsWith("&") ? "" : "&").concat(urlParam);
			else
				urlParam = url.concat("?").concat(urlParam);
		}

		return urlParam;
	}

}
