/*
 * Offers static entry points for connecting, achievements, scores and leaderboards. Every body is
 * empty, and isConnected always returns false, so callers always see a disconnected state.
 */
package com.cynovia.unityplugins;

public class UnityPluginGooglePlus {
    public static void create() {

	}
	
	public static void init() {

	}
	
	public static void reportAchivement(String achivementId) {

	}
	
	public static void reportScore(String leaderboardId, long score)
	{
		
	}
	
	public static void showAchievements() {
		
	}
	
	public static void showLeaderboards() {
		
	}
	public static boolean isConnected() {

		return false;

	}
}
