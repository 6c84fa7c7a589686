/*
 * Stand-in for the Google Play Games service (play-services-games, not served). Gives the clients
 * of a signed-in player; the service's state (achievements and saved games) is kept in memory for
 * the app, see GamesClient.
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games
{
	private Games()
	{
	}

	/**
	 * The account is ignored; each client checks sign-in on its own calls.
	 */
	public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account)
	{
		return new GamesClient(activity);
	}

	public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account)
	{
		return new AchievementsClient(activity);
	}

	public static SnapshotsClient getSnapshotsClient(Activity activity, GoogleSignInAccount account)
	{
		return new SnapshotsClient(activity);
	}
}
