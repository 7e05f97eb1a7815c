package com.quarotia.billing.network;

import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 네트워크 연결 과 해당 대기 쓰레드를 가진 클래스.
 * NetworkConnector 클래스와 연결되어 start 함수를 호출하면
 * NetworkConnector로 네트워크를 연결한다. 이때 입력되는 파라메터는 NetworkConnector의 execute 함수에 전달된다.
 */
public class NetworkThread {
	private NetworkConnector connector = null;
	private NetworkCallback callback = null;
	private ThreadPoolExecutor threadPool = null;
	
	/**
	 * 생성자 NetworkThread를 생성 및 NetworkConnector를 생성하며
	 * 멤버변수를 초기화 한다.
	 * 
	 * @param environment 네트워크 초기 설정값.
	 * @param threadPool 요청을 수행할 쓰레드 풀. null이면 개별 쓰레드로 동작.
	 * @param callback 조회 완료시 호출 될 콜백 함수.
	 */
	public NetworkThread(NetworkEnvironment environment, ThreadPoolExecutor threadPool, NetworkCallback callback) {
		// Settings are copied once here. Changing the environment afterwards does not affect this
		// instance.
		connector = new NetworkConnector(environment.url, environment.method, 
				environment.encoding, environment.soTimeout, environment.connectionTimeout);
		// Headers are added once here, so each start sends Accept and Content-Type once.
		connector.addHeader("Accept", NetworkEnvironment.HEADER_ACCEPT);
		connector.addHeader("Content-Type", NetworkEnvironment.HEADER_CONTENT_TYPE);
		
		this.threadPool = threadPool;
		this.callback = callback;
	}
	
	/**
	 * 이 함수의 호출로 네트워크 접속 동작이 이루어진다.
	 * 
	 * @param params NetworkConnector의 execute 함수에 넘어가는 접속 매개변수 값들.
	 */
	public void start (final Map<String, String> params) {
		// runnable 함수 정의
		Runnable r = new Runnable() {
			@Override
			public void run() {
				int errorCode = 0; // 성공
				String jsonData = null;
				
				try {
					// 네트워크 연결(쓰레드 개념)
					jsonData = connector.execute(params);
				} catch ( Exception e ) {
					// Only a thrown exception sets this code. A reply other than 200 or 201 still
					// reports 0, with null data.
					errorCode = 0x1011; // 네트워크 실패
					e.printStackTrace();
				}
				
				// Always runs on the pool or a new thread, never on the thread that called start.
				callback.onReceive(errorCode,	jsonData);
			}
		};
		
		// 쓰레드 동작 - 만약 쓰레드 풀이 없는 경우 개별 쓰레드로 동작.
		if ( threadPool == null )
			new Thread(r).start();
		else
			threadPool.execute(r);
	}
}
