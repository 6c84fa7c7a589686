/*
 * Stand-in for the metadata of a Play Games saved game (play-services-games, not served).
 */
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata
{
	private final String m_uniqueName;
	private final String m_description;
	private final long m_playedTime;
	private final long m_progressValue;

	public SnapshotMetadata(String uniqueName, String description, long playedTime, long progressValue)
	{
		m_uniqueName = uniqueName;
		m_description = description;
		m_playedTime = playedTime;
		m_progressValue = progressValue;
	}

	public String getUniqueName()
	{
		return m_uniqueName;
	}

	public String getDescription()
	{
		return m_description;
	}

	public long getPlayedTime()
	{
		return m_playedTime;
	}

	public long getProgressValue()
	{
		return m_progressValue;
	}
}
