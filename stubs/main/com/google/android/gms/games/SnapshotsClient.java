/*
 * Stand-in for the Play Games saved-games client (play-services-games, not served). Named saves
 * are kept in memory for the app: open of a missing save fails unless asked to create it,
 * commitAndClose stores the bytes and metadata, discardAndClose only closes.
 */
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SnapshotsClient extends GamesClient
{
	/** An opened save, or a conflict between versions of it (never made here). */
	public static class DataOrConflict<T>
	{
		private final T m_data;

		DataOrConflict(T data)
		{
			m_data = data;
		}

		public T getData()
		{
			return m_data;
		}
	}

	SnapshotsClient(Context context)
	{
		super(context);
	}

	/**
	 * conflictPolicy is ignored, and no save ever has a conflict, unlike the real service.
	 */
	public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy)
	{
		Exception failure = signInRequired();
		if (failure != null)
			return Tasks.forException(failure);
		Snapshot saved = s_saves.get(name);
		if (saved == null && !createIfNotFound)
			return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "saved game not found: " + name)));
		Snapshot opened = saved == null ? new Snapshot(new SnapshotMetadata(name, null), new byte[0])
				: new Snapshot(saved.getMetadata(), saved.getSnapshotContents().readFully());
		return Tasks.forResult(new DataOrConflict<>(opened));
	}

	public Task<Void> discardAndClose(Snapshot snapshot)
	{
		snapshot.close();
		return Tasks.forResult(null);
	}

	public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change)
	{
		Exception failure = signInRequired();
		if (failure != null)
			return Tasks.forException(failure);
		SnapshotMetadata metadata = new SnapshotMetadata(snapshot.getMetadata().getUniqueName(), change);
		s_saves.put(metadata.getUniqueName(), new Snapshot(metadata, snapshot.getSnapshotContents().readFully()));
		snapshot.close();
		return Tasks.forResult(metadata);
	}
}
