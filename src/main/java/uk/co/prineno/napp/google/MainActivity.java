/*
 * This is the Google Play flavour of the engine's activity. It signs in with Google Sign-In,
 * either silently on resume or interactively through onActivityResult. Once connected it builds
 * the achievements and snapshot clients that the engine's platform* calls use. platformOnConnected
 * and platformOnDisconnected are the only places that change m_signedIn and tell the engine.
 * Save-game reads and writes each allow one named operation in flight and keep its arguments in
 * fields, so platformSaveGameOperationRetry can restart it after a silent sign-in. Overlays and
 * the asset pack dialog are created on the UI thread, with busy flags that block duplicate posts.
 */
package uk.co.prineno.napp.google;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;

import java.util.ArrayList;
import java.util.Arrays;

public class MainActivity extends uk.co.prineno.napp.MainActivity
{
	private static final int RC_SIGN_IN = 9001;   // IDs for other activities we'll launch (Google play)
	/**
	 * Request code for the achievements screen; onActivityResult ignores it through its default
	 * branch.
	 */
	private static final int RC_UNUSED = 5001;

	private GoogleSignInClient mGoogleSignInClient;
	private AchievementsClient mAchievementsClient;
	private SnapshotsClient mSnapshotsClient;

	/**
	 * Last sign-in state reported to the engine, so the engine is only told about changes.
	 */
	private boolean m_signedIn = false;
	private boolean m_signInBusy = false;
	/**
	 * Set when a save-game operation fails with SIGN_IN_REQUIRED. It forces platformIsSignedIn to
	 * false and makes silent sign-in skip itself until an interactive sign-in succeeds.
	 */
	private boolean m_signInError = false;
	private SignInOverlay m_signInOverlay = null;   // The overlay button to allow sign in interaction
	/**
	 * Set on the calling thread and cleared inside the UI runnable, so show and hide calls made
	 * before the runnable runs are ignored.
	 */
	private boolean m_signInOverlayBusy = false;

	private AssetPackDownloader m_assetPackDownloader;
	private AssetPackManager m_assetPackManager;

	/**
	 * Non-null while a read is in flight; it marks the read side as busy and names the read that a
	 * retry restarts.
	 */
	private String m_saveGameReadName;
	private byte[] m_saveGameReadData = null;

	/**
	 * Name, data and metadata of the write in flight, kept so a retry can resend the same write.
	 */
	private String m_saveGameWriteName;
	private String m_saveGameWriteDescription;
	private byte[] m_saveGameWriteData = null;
	private long m_saveGameWriteTimePlayed = 0;
	private long m_saveGameWriteProgressMade = 0;

	private SaveGamesSyncOverlay m_saveGamesSyncOverlay = null;
	private boolean m_saveGamesSyncOverlayBusy = false;

	// called by the Play Services callback to start normal game behaviour
	private void platformOnConnected(GoogleSignInAccount googleSignInAccount, boolean attemptedSilentSignIn)
	{
		Log.d(getLogTag(), "platformOnConnected(): connected to Google APIs");

		// Achievement and snapshot popups are anchored to the activity's content view at the top
		// centre.
		GamesClient gamesClient = Games.getGamesClient(this, googleSignInAccount);
		gamesClient.setViewForPopups(findViewById(android.R.id.content));
		gamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

		mAchievementsClient = Games.getAchievementsClient(this, googleSignInAccount);
		mSnapshotsClient = Games.getSnapshotsClient(this, googleSignInAccount);

		// Hide the necessary SignIn GUI stuff now we've got a connection
		if (m_signInOverlay != null)
		{
			m_signInOverlay.OnSignIn();
		}

		// Note that platformIsSigningIn will become FALSE at this point
		m_signInBusy = false;
		if (!m_signedIn)
		{
			m_signedIn = true;
			// Only the disconnected-to-connected transition notifies the engine, so a successful
			// silent sign-in on every resume does not repeat the notice.
			platformCallNativeSignInChange(true, attemptedSilentSignIn);   // tell the engine we're connected
		}
	}

	private void platformOnDisconnected()
	{
		Log.d(getLogTag(), "platformOnDisconnected(): not connected to Google APIs");

		//disable functionality that needs it
		mAchievementsClient = null;
		// With the clients nulled, platformSaveGamesAvailable returns false and new reads and
		// writes fail at once.
		mSnapshotsClient = null;

		//show the Sign-In UI Button, so we can sign in if needed
		if (m_signInOverlay != null)
		{
			m_signInOverlay.OnSignOut();
		}

		// Note that platformIsSigningIn will become FALSE at this point
		m_signInBusy = false;
		if (m_signedIn)
		{
			m_signedIn = false;
			platformCallNativeSignInChange(false, false);   // tell the engine we're disconnected
		}
	}

	/**
	 * Runs after the engine's completion callback in both the success and the failure listeners.
	 * Clearing the name for that side lets the next request through and keeps a later retry from
	 * restarting a finished operation.
	 */
	private void platformSaveGameOperationComplete(boolean read, Exception exception)
	{
		if (read)
		{
			m_saveGameReadName = null;
			m_saveGameReadData = null;
		} else
		{
			m_saveGameWriteName = null;
			m_saveGameWriteData = null;
		}

		// Perhaps inefficient, but read/write operations of failed save games are retried by calling
		// platformSignInSilently which calls platformOnDisconnected if still unauthenticated
		if (exception instanceof ApiException)
		{
			ApiException apiException = (ApiException) exception;
			// m_signInError is set before disconnecting, so platformIsSignedIn already reports
			// false when the engine is told of the sign-out.
			if (apiException.getStatusCode() == CommonStatusCodes.SIGN_IN_REQUIRED)
			{
				m_signInError = true;
				platformOnDisconnected();
			}
		}

		// Increment progress bar with every operation completion (or failure!)
		if (m_saveGamesSyncOverlay != null)
		{
			// Success and failure each count as one step, so the bar reaches its total once every
			// planned operation has ended.
			m_saveGamesSyncOverlay.incrementProgress();
		}
	}

	/**
	 * The pending name is cleared before calling read or write again, because those methods return
	 * without doing anything when the same name is already in flight. For example, with "slot1"
	 * pending the name becomes null, so platformSaveGameRead("slot1") starts again. If the clients
	 * are still null, it completes with a failure at once.
	 */
	private void platformSaveGameOperationRetry()
	{
		// note that retrying an in progress read or write operation should only be attempted
		// AFTER platformSignInSilently() is called and connection is re-established!

		if (m_saveGameReadName != null)
		{
			// return to clean state before restarting, or request is ignored...
			final String saveGameName = m_saveGameReadName;
			m_saveGameReadName = null;
			Log.i(getLogTag(), "Attempt to restart active save game read operation: " + saveGameName);
			platformSaveGameRead(saveGameName);
		}

		if (m_saveGameWriteName != null)
		{
			// return to clean state before restarting, or request is ignored...
			final String saveGameName = m_saveGameWriteName;
			m_saveGameWriteName = null;
			Log.i(getLogTag(), "Attempt to restart active save game write operation: " + saveGameName);
			platformSaveGameWrite(saveGameName, m_saveGameWriteData, m_saveGameWriteDescription, m_saveGameWriteTimePlayed, m_saveGameWriteProgressMade);
		}
	}

	@Override
	public void assetPackFetch(final String assetPackNames)
	{
		if (assetPackNames != null && !assetPackNames.isEmpty())
		{
			// Takes a comma-separated list: "a,b" gives two packs. A lone "," splits to an empty
			// array and falls through to the null completion below.
			final String[] assetPacks = assetPackNames.split(",");
			if (assetPacks.length > 0)
			{
				// The manager is created on first use and reused afterwards.
				if (null == m_assetPackManager)
				{
					m_assetPackManager = AssetPackManagerFactory.getInstance(this);
				}

				ArrayList<String> installedAssetPackLocations = new ArrayList<>();
				for (String assetPackName : assetPacks)
				{
					AssetPackLocation assetPackLocation = m_assetPackManager.getPackLocation(assetPackName);
					if (assetPackLocation != null)
					{
						installedAssetPackLocations.add(assetPackLocation.assetsPath());
					}
					Log.i(getLogTag(), "Found Asset Pack Location: " + assetPackName + " = " + ((assetPackLocation == null) ? "N/A" : assetPackLocation.assetsPath()));
				}

				// Completes immediately only when every name resolved. With "a,b" and only a
				// installed, 1 != 2, so the dialog is given the full list of names.
				if (installedAssetPackLocations.size() == assetPacks.length)
				{
					// All requested asset packs are available, immediately return.
					assetPackFetchComplete(installedAssetPackLocations.toArray(new String[0]));
				} else
				{
					// At least one asset pack isn't available, so present the downloading dialog to the user.
					final MainActivity activity = this;
					// Building and showing the dialog is posted to the UI thread.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							m_assetPackDownloader = new AssetPackDownloader(activity, m_assetPackManager, Arrays.asList(assetPacks));
							m_assetPackDownloader.setOnDismissListener(new DialogInterface.OnDismissListener()
							{
								@Override
								public void onDismiss(DialogInterface dialog)
								{
									// Reports whatever locations the dialog collected. The field
									// is then cleared so onDestroy does not close the dialog a
									// second time.
									assetPackFetchComplete(((AssetPackDownloader) dialog).getInstalledAssetPackLocations());
									m_assetPackDownloader = null;
								}
							});
							m_assetPackDownloader.show();
						}
					});
				}
				return;
			}
		}

		// If we reached this point then no asset packs were requested, so immediately return.
		assetPackFetchComplete(null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode)
		{
			case RC_SIGN_IN:
				Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
				try
				{
					GoogleSignInAccount account = task.getResult(ApiException.class);
					// When the error flag was set, silent sign-in had been skipped, so this
					// sign-in is reported to the engine as not a silent attempt.
					boolean attemptedSilentSignIn = !m_signInError;
					m_signInError = false;  // sign in at user request should clear down the error flag.
					platformOnConnected(account, attemptedSilentSignIn);
				} catch (ApiException apiException)
				{
					Log.w(getLogTag(), "Google sign in cancelled/failed: ", apiException);

					// A cancelled or failed interactive sign-in leaves m_signInError as it was.
					platformOnDisconnected();
				}

				break;

			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// A single client serves silent sign-in, interactive sign-in, sign-out and the sign-in
		// overlay.
		mGoogleSignInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
	}

	@Override
	public void onDestroy()
	{
		// Ensure dialog is always dismissed!
		if (m_signInOverlay != null)
		{
			m_signInOverlay.dismiss();
			m_signInOverlay = null;
		}

		// Ensure dialog is always dismissed!
		if (m_saveGamesSyncOverlay != null)
		{
			m_saveGamesSyncOverlay.dismiss();
			m_saveGamesSyncOverlay = null;
		}

		// Close this object down properly or will leak
		if (m_assetPackDownloader != null)
		{
			// The downloader is closed rather than merely dismissed; its field is only cleared
			// here or in its dismiss listener.
			m_assetPackDownloader.close();
			m_assetPackDownloader = null;
		}

		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Runs on every resume, which also triggers a retry of any pending save-game operation.
		platformSignInSilently();   // Try and connect to Google automatically
	}

	public void platformHideSaveGameSyncOverlay()
	{
		// Skipped while a show or hide is already posted; the runnable clears the busy flag after
		// dismissing the overlay.
		if (m_saveGamesSyncOverlay != null && !m_saveGamesSyncOverlayBusy)
		{
			m_saveGamesSyncOverlayBusy = true;

			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					m_saveGamesSyncOverlay.dismiss();
					m_saveGamesSyncOverlay = null;
					m_saveGamesSyncOverlayBusy = false;
				}
			});
		}
	}

	public void platformHideSignInOverlay()
	{
		if (m_signInOverlay != null && !m_signInOverlayBusy)
		{
			m_signInOverlayBusy = true;

			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					m_signInOverlay.dismiss();
					m_signInOverlay = null;
					m_signInOverlayBusy = false;
				}
			});
		}
	}

	@Override
	public boolean platformIsSignedIn()
	{
		// Relies on Google's cached account rather than m_signedIn, so it can be true before
		// platformOnConnected has built the clients. That is why the achievement methods also
		// null-check mAchievementsClient.
		return (GoogleSignIn.getLastSignedInAccount(this) != null) && !m_signInError;
	}

	@Override
	public boolean platformIsSigningIn()
	{
		return m_signInBusy;
	}

	@Override
	public void platformSaveGameRead(String name)
	{
		// There are three outcomes. Without a client the read fails at once. The same name already
		// in flight is ignored, and the engine gets a single completion. A different name fails at
		// once without disturbing the read in progress.
		if (mSnapshotsClient == null)
		{
			platformSaveGameReadComplete(name, null);   // no google play please fail read operation immediately
		} else if (m_saveGameReadName != null)
		{
			if (m_saveGameReadName.equals(name))
			{
				return;
			}

			Log.i(getLogTag(), "platformSaveGameRead: " + name + " refused because busy reading " + m_saveGameReadName);
			platformSaveGameReadComplete(name, null);   // busy please fail read operation immediately
		} else
		{
			m_saveGameReadName = name;

			Log.d(getLogTag(), "platformSaveGameRead: " + m_saveGameReadName + " start...");

			// The false argument means a missing snapshot is not created, so the read fails
			// instead.
			mSnapshotsClient.open(m_saveGameReadName, false, 3)
					.continueWithTask(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<Void>>()
					{
						@Override
						public Task<Void> then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
								throws Exception
						{
							Snapshot snapshot = task.getResult().getData();
							m_saveGameReadData = snapshot.getSnapshotContents().readFully();
							// Nothing was changed, so the snapshot is discarded and closed rather
							// than committed.
							return mSnapshotsClient.discardAndClose(snapshot);
						}
					})
					.addOnSuccessListener(this, new OnSuccessListener<Void>()
					{
						@Override
						public void onSuccess(Void aVoid)
						{
							Log.d(getLogTag(), "platformSaveGameRead: " + m_saveGameReadName + " success");

							// The name field stays set until platformSaveGameOperationComplete
							// runs, so the engine callback sees the right name.
							platformSaveGameReadComplete(m_saveGameReadName, m_saveGameReadData);
							platformSaveGameOperationComplete(true, null);
						}
					})
					.addOnFailureListener(this, new OnFailureListener()
					{
						@Override
						public void onFailure(Exception e)
						{
							Log.d(getLogTag(), "platformSaveGameRead: " + m_saveGameReadName + " failed", e);

							platformSaveGameReadComplete(m_saveGameReadName, null);
							platformSaveGameOperationComplete(true, e);
						}
					})
			;
		}
	}

	@Override
	public void platformSaveGameWrite(String name, byte[] data, String description, long timePlayedInMilliseconds, long progressMade)
	{
		// Same three outcomes as platformSaveGameRead, but the engine is told false instead of
		// null data.
		if (mSnapshotsClient == null)
		{
			platformSaveGameWriteComplete(name, false);   // no google play please fail write operation immediately
		} else if (m_saveGameWriteName != null)
		{
			if (m_saveGameWriteName.equals(name))
			{
				return;
			}

			Log.i(getLogTag(), "platformSaveGameWrite: " + name + " refused because busy writing " + m_saveGameWriteName);
			platformSaveGameWriteComplete(name, false);   // busy please fail write operation immediately
		} else
		{
			// The arguments are stored before opening, so the continuation and any later retry use
			// them.
			m_saveGameWriteName = name;
			m_saveGameWriteData = data;
			m_saveGameWriteDescription = description;
			m_saveGameWriteTimePlayed = timePlayedInMilliseconds;
			m_saveGameWriteProgressMade = progressMade;

			Log.d(getLogTag(), "platformSaveGameWrite: " + m_saveGameWriteName + " (" + m_saveGameWriteDescription + ", " + m_saveGameWriteTimePlayed + "ms, " + m_saveGameWriteProgressMade + "%) start...");

			// The true argument creates the snapshot if it does not exist yet.
			mSnapshotsClient.open(m_saveGameWriteName, true, 3)
					.continueWithTask(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<SnapshotMetadata>>()
					{
						@Override
						public Task<SnapshotMetadata> then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
								throws Exception
						{
							Snapshot snapshot = task.getResult().getData();
							snapshot.getSnapshotContents().writeBytes(m_saveGameWriteData);

							SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
									.setDescription(m_saveGameWriteDescription)
									.setPlayedTimeMillis(m_saveGameWriteTimePlayed)
									.setProgressValue(m_saveGameWriteProgressMade)
									.build();

							// Commits the new contents together with the description, played time
							// and progress, then closes the snapshot.
							return mSnapshotsClient.commitAndClose(snapshot, metadataChange);
						}
					})
					.addOnSuccessListener(this, new OnSuccessListener<SnapshotMetadata>()
					{
						@Override
						public void onSuccess(SnapshotMetadata snapshotMetadata)
						{
							Log.d(getLogTag(), "platformSaveGameWrite: " + m_saveGameWriteName + " success");

							platformSaveGameWriteComplete(m_saveGameWriteName, true);
							platformSaveGameOperationComplete(false, null);
						}
					})
					.addOnFailureListener(this, new OnFailureListener()
					{
						@Override
						public void onFailure(Exception e)
						{
							Log.d(getLogTag(), "platformSaveGameWrite: " + m_saveGameWriteName + " failed", e);

							platformSaveGameWriteComplete(m_saveGameWriteName, false);
							platformSaveGameOperationComplete(false, e);
						}
					})
			;
		}
	}

	@Override
	public boolean platformSaveGamesAvailable()
	{
		// True exactly while the snapshot client exists, that is, between platformOnConnected and
		// platformOnDisconnected.
		return mSnapshotsClient != null;
	}

	@Override
	public void platformSetAchievement(String id, int percentComplete)
	{
		if (platformIsSignedIn() && (mAchievementsClient != null))
		{
			// percentComplete is passed unchanged as the step count.
			mAchievementsClient.setSteps(id, percentComplete);
		} else
		{
			Log.w(getLogTag(), "platformSetAchievement() called, but was not signed in!");
		}

	}

	@Override
	public void platformShowAchievements()
	{
		if (platformIsSignedIn() && (mAchievementsClient != null))
		{
			mAchievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>()
			{
				@Override
				public void onSuccess(Intent intent)
				{
					// The result comes back under RC_UNUSED, which onActivityResult ignores.
					startActivityForResult(intent, RC_UNUSED);
				}
			}).addOnFailureListener(new OnFailureListener()
			{
				@Override
				public void onFailure(Exception e)
				{
					Log.w(getLogTag(), "platformShowAchievements() failed: ", e);
				}
			});
		} else
		{
			Log.w(getLogTag(), "platformShowAchievements() called, but was not signed in!");
		}
	}

	public void platformShowSaveGameSyncOverlay(final int totalReadWriteOperations)
	{
		// The overlay is only shown when there is a snapshot client to run the operations it
		// counts.
		if (!platformSaveGamesAvailable())
		{
			return;
		}

		if (m_saveGamesSyncOverlay == null && !m_saveGamesSyncOverlayBusy)
		{
			m_saveGamesSyncOverlayBusy = true;

			final MainActivity activity = this;
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// totalReadWriteOperations becomes the progress bar's maximum.
					m_saveGamesSyncOverlay = new SaveGamesSyncOverlay(activity, totalReadWriteOperations);
					m_saveGamesSyncOverlay.show();
					m_saveGamesSyncOverlayBusy = false;
				}
			});
		}
	}

	public void platformShowSignInOverlay(final int gravity, final int offsetX, final int offsetY, final int fadeInDuration)
	{
		if (m_signInOverlay == null && !m_signInOverlayBusy)
		{
			m_signInOverlayBusy = true;

			final MainActivity activity = this;
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Receives the sign-in client and RC_SIGN_IN, the request code that
					// onActivityResult handles.
					m_signInOverlay = new SignInOverlay(activity, mGoogleSignInClient, RC_SIGN_IN);
					m_signInOverlay.show(findViewById(android.R.id.content), gravity, offsetX, offsetY, fadeInDuration);
					m_signInOverlayBusy = false;
				}
			});
		}
	}

	@Override
	public void platformSignIn()
	{
		// Stays busy until onActivityResult calls platformOnConnected or platformOnDisconnected.
		m_signInBusy = true;
		Intent signInIntent = mGoogleSignInClient.getSignInIntent();
		startActivityForResult(signInIntent, RC_SIGN_IN);
	}   // Use in response to button clicks etc

	public void platformSignInSilently()
	{
		// No sign-in attempt is made while the error flag is set, but pending operations are still
		// handed to the retry.
		if (m_signInError)
		{
			Log.d(getLogTag(), "platformSignInSilently(): skipping due to previous error");
			platformSaveGameOperationRetry();
			return;
		}

		m_signInBusy = true;
		mGoogleSignInClient.silentSignIn().addOnCompleteListener(this,
				new OnCompleteListener<GoogleSignInAccount>()
				{
					@Override
					public void onComplete(Task<GoogleSignInAccount> task)
					{
						try
						{
							GoogleSignInAccount account = task.getResult(ApiException.class);
							Log.d(getLogTag(), "platformSignInSilently(): success");
							platformOnConnected(account, true);
						} catch (ApiException apiException)
						{
							Log.d(getLogTag(), "platformSignInSilently(): failure ", apiException);
							platformOnDisconnected();
						}

						// Retry any pending read/write operation on success or failure, it might have been interrupted.
						platformSaveGameOperationRetry();
					}
				});
	}

	@Override
	public void platformSignOut()
	{
		// Uses platformIsSignedIn, so with the error flag set no sign-out is attempted.
		if (!platformIsSignedIn())
		{
			return; // not signed in, nothing to sign out of
		}

		m_signInBusy = true;
		mGoogleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>()
		{
			@Override
			public void onComplete(Task<Void> task)
			{
				boolean successful = task.isSuccessful();

				Log.d(getLogTag(), "platformSignOut(): " + (successful ? "success" : "failed"));

				// Treated as disconnected whether or not the sign-out succeeded.
				platformOnDisconnected();
			}
		});

	}

	@Override
	public void platformUnlockAchievement(String id)
	{
		if (platformIsSignedIn() && (mAchievementsClient != null))
		{
			// Same guard as platformSetAchievement; when not signed in the unlock is only logged.
			mAchievementsClient.unlock(id);
		} else
		{
			Log.w(getLogTag(), "platformUnlockAchievement() called, but was not signed in!");
		}
	}

}
