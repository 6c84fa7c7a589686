/*
 * Stand-in for the Google sign-in service (play-services-auth). The served library can't sign in
 * here: there is no Google Play services app. This one keeps the signed-in account of the app in
 * memory. The sign-in intent is answered by the run, as the account picker would: RESULT_OK with
 * the chosen account in the extra EXTRA_ACCOUNT, or RESULT_CANCELED.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn
{
	/** The extra of the picker's result that carries the chosen GoogleSignInAccount. */
	public static final String EXTRA_ACCOUNT = "account";

	// The signed-in account, for the one application it belongs to.
	private static Context s_application;
	private static GoogleSignInAccount s_account;

	private GoogleSignIn()
	{
	}

	/**
	 * The options are ignored here; the real client requests the scopes and account fields they
	 * name.
	 */
	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options)
	{
		return new GoogleSignInClient(activity);
	}

	public static GoogleSignInAccount getLastSignedInAccount(Context context)
	{
		return context.getApplicationContext() == s_application ? s_account : null;
	}

	static void remember(Context context, GoogleSignInAccount account)
	{
		s_application = context.getApplicationContext();
		s_account = account;
	}

	/**
	 * Succeeds with the account that the picker's result carries, and remembers it as signed in;
	 * a result without one (cancelled) fails.
	 */
	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data)
	{
		GoogleSignInAccount account = data == null ? null : data.getParcelableExtra(EXTRA_ACCOUNT);
		if (account == null)
			return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED, "sign-in cancelled")));
		remember(GoogleSignInClient.s_lastContext, account);
		return Tasks.forResult(account);
	}
}
