/*
 * Stand-in for the Play Games achievements client (play-services-games, not served). Unlocks and
 * steps are recorded in memory for the app, where a run reads them with isUnlocked and getSteps.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class AchievementsClient extends GamesClient
{
	/** The action of the achievements screen that getAchievementsIntent gives. */
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

	private static Context s_application;
	private static final Map<String, Integer> s_steps = new HashMap<>();
	private static final Map<String, Boolean> s_unlocked = new HashMap<>();

	AchievementsClient(Context context)
	{
		super(context);
		if (s_application != context.getApplicationContext())
		{
			s_application = context.getApplicationContext();
			s_steps.clear();
			s_unlocked.clear();
		}
	}

	public void unlock(String id)
	{
		if (signInRequired() == null)
			s_unlocked.put(id, true);
	}

	public void setSteps(String id, int steps)
	{
		if (signInRequired() == null)
			s_steps.put(id, steps);
	}

	public Task<Intent> getAchievementsIntent()
	{
		Exception failure = signInRequired();
		return failure != null ? Tasks.forException(failure) : Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
	}

	public static boolean isUnlocked(String id)
	{
		return s_unlocked.containsKey(id);
	}

	public static int getSteps(String id)
	{
		Integer steps = s_steps.get(id);
		return steps == null ? 0 : steps;
	}
}
