/*
 * Stand-in for the Play Games client (play-services-games, not served): where the service's
 * pop-ups show. Also the base of the other clients, which refuse with SIGN_IN_REQUIRED once the
 * player is no longer signed in to the app.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesClient
{
	protected final Context m_context;

	GamesClient(Context context)
	{
		m_context = context;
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
