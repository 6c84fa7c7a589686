/*
 * Stand-in for the metadata of a Play Games saved game (play-services-games, not served): its
 * name and the last change committed to it.
 */
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata
{
	private final String m_uniqueName;
	private final SnapshotMetadataChange m_change;

	public SnapshotMetadata(String uniqueName, SnapshotMetadataChange change)
	{
		m_uniqueName = uniqueName;
		m_change = change;
	}

	public String getUniqueName()
	{
		return m_uniqueName;
	}
}
