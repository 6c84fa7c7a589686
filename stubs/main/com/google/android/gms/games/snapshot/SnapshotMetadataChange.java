/*
 * Stand-in for a change to a Play Games saved game's metadata (play-services-games, not served),
 * made with its Builder.
 */
package com.google.android.gms.games.snapshot;

/**
 * Unlike the library's class, this stub offers no getters, so the Builder's values stay
 * unreadable.
 */
public class SnapshotMetadataChange
{
	private final String m_description;
	private final long m_playedTimeMillis;
	private final long m_progressValue;

	private SnapshotMetadataChange(Builder builder)
	{
		m_description = builder.m_description;
		m_playedTimeMillis = builder.m_playedTimeMillis;
		m_progressValue = builder.m_progressValue;
	}

	public static final class Builder
	{
		private String m_description;
		private long m_playedTimeMillis;
		private long m_progressValue;

		public Builder setDescription(String description)
		{
			m_description = description;
			return this;
		}

		public Builder setPlayedTimeMillis(long playedTimeMillis)
		{
			m_playedTimeMillis = playedTimeMillis;
			return this;
		}

		public Builder setProgressValue(long progressValue)
		{
			m_progressValue = progressValue;
			return this;
		}

		public SnapshotMetadataChange build()
		{
			return new SnapshotMetadataChange(this);
		}
	}
}
