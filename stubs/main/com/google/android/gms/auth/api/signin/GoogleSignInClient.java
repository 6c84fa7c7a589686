/*
 * Stand-in for the Google sign-in client (play-services-auth), see GoogleSignIn: silent sign-in
 * gives the remembered account, sign-out forgets it, and the sign-in intent asks the run, as the
 * account picker, for an account.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient
{
	/** The action of the account picker that getSignInIntent starts. */
	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";

	// The app whose client last asked for a sign-in: the picker's answer signs in that app.
	static Context s_lastContext;

	private final Context m_context;

	GoogleSignInClient(Context context)
	{
		m_context = context.getApplicationContext();
	}

	public Intent getSignInIntent()
	{
		s_lastContext = m_context;
		return new Intent(ACTION_SIGN_IN);
	}

	public Task<GoogleSignInAccount> silentSignIn()
	{
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(m_context);
		if (account == null)
			return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "sign-in required")));
		return Tasks.forResult(account);
	}

	public Task<Void> signOut()
	{
		GoogleSignIn.remember(m_context, null);
		return Tasks.forResult(null);
	}
}
