/*
 * Stand-in for the Play Games achievements client (play-services-games, not served). Unlocks and
 * steps are recorded in memory for the app, where a run reads them with isUnlocked and getSteps.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient extends GamesClient
{
	/** The action of the achievements screen that getAchievementsIntent gives. */
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

	AchievementsClient(Context context)
	{
		super(context);
	}

	public void unlock(String id)
	{
		if (signInRequired() == null)
			s_unlocked.add(id);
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

	/**
	 * Not in the real client; this reads the stub's own record.
	 */
	public static boolean isUnlocked(String id)
	{
		return s_unlocked.contains(id);
	}

	public static int getSteps(String id)
	{
		Integer steps = s_steps.get(id);
		return steps == null ? 0 : steps;
	}
}
