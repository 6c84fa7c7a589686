/*
 * Stand-in for a Play Games saved game (play-services-games, not served): its metadata and its
 * contents, open until it is committed or discarded.
 */
package com.google.android.gms.games.snapshot;

public class Snapshot
{
	private final SnapshotMetadata m_metadata;
	private final SnapshotContents m_contents;

	public Snapshot(SnapshotMetadata metadata, byte[] data)
	{
		m_metadata = metadata;
		m_contents = new SnapshotContents(data);
	}

	public SnapshotMetadata getMetadata()
	{
		return m_metadata;
	}

	public SnapshotContents getSnapshotContents()
	{
		return m_contents;
	}

	public void close()
	{
		m_contents.m_closed = true;
	}
}
