/*
 * Sends customer-support platform logs through LogImpl. Each log carries a category code, a screen
 * number and a small parameter map: the consult screen is reported under PROMOTION with the game
 * code, and module versions are reported under SDK_VERSION.
 */
package com.quarotia.uiview.customersupport;

import com.quarotia.Configuration;
import com.quarotia.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class CustomerSupportLog
{
	/* Promotion */
	public static final int PROMOTION = 102;
	
	/**
	 * Category code used by sendNewVersion, paired with screen number 1.
	 */
	public static final int SDK_VERSION = 6;
	
	/**
	* 고객센터 보이는 화면 전송
	*/
	public static void showConsultView()
	{
		final int SCREEN_NUM = 24;	//상담하기
		Map<String, Object> param = new HashMap<String, Object>();
		param.put( "GameCode", Configuration.getGameCode() );

		LogImpl.getInstance().sendPlatformLog( PROMOTION, SCREEN_NUM, param);
	}
	
	/**
	* 모듈 버전 전송
	*/
	public static void sendNewVersion( String target, String newVersion, String gameCode  )
	{
		final int SCREEN_NUM = 1;	//버전관리
		Map<String, Object> param = new HashMap<String, Object>();
		param.put( "kitName", target );
		param.put( "version", newVersion );
		param.put( "gameCode", gameCode );
		LogImpl.getInstance().sendPlatformLog( SDK_VERSION, SCREEN_NUM, param);
	}
	
}
