/*
 * Stand-in for the Play Games client (play-services-games, not served): where the service's
 * pop-ups show. Also the base of the other clients: holds the service's state for the app, and
 * refuses with SIGN_IN_REQUIRED once the player is no longer signed in to it.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GamesClient
{
	// The service's state (achievements, saved games), for the one application it belongs to.
	private static Context s_application;
	static final Set<String> s_unlocked = new HashSet<>();
	static final Map<String, Integer> s_steps = new HashMap<>();
	static final Map<String, Snapshot> s_saves = new HashMap<>();

	protected final Context m_context;

	GamesClient(Context context)
	{
		m_context = context;
		// State is cleared per application only, so another signed-in account sees the same
		// achievements and saves.
		if (s_application != context.getApplicationContext())
		{
			s_application = context.getApplicationContext();
			s_unlocked.clear();
			s_steps.clear();
			s_saves.clear();
		}
	}

	public Task<Void> setViewForPopups(View view)
	{
		return Tasks.forResult(null);
	}

	public Task<Void> setGravityForPopups(int gravity)
	{
		return Tasks.forResult(null);
	}

	/** The failure of a call made while the player is not signed in, else null. */
	protected Exception signInRequired()
	{
		if (GoogleSignIn.getLastSignedInAccount(m_context) != null)
			return null;
		return new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "sign-in required"));
	}
}
