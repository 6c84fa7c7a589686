/*
 * Stand-in for the contents of a Play Games saved game (play-services-games, not served): bytes
 * that can be read and replaced while the save is open.
 */
package com.google.android.gms.games.snapshot;

public class SnapshotContents
{
	private byte[] m_data;
	boolean m_closed = false;

	SnapshotContents(byte[] data)
	{
		m_data = data.clone();
	}

	public byte[] readFully()
	{
		if (m_closed)
			throw new IllegalStateException("saved game closed");
		return m_data.clone();
	}

	public boolean writeBytes(byte[] data)
	{
		if (m_closed)
			return false;
		m_data = data.clone();
		return true;
	}
}
