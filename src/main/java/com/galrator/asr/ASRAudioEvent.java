/*
 * Event that adds an audio state string to the base description and source; Release clears the
 * state and then the base fields, and the m_bRelease guard makes any later call, including the one
 * from finalize, do nothing.
 */
package com.galrator.asr;

public class ASRAudioEvent extends com.galrator.asr.ASREvent 
{
	private String m_szState;
	private boolean m_bRelease;
	
	public ASRAudioEvent (String szDescription, String szSource, String szState)
	{
		super (szDescription, szSource);
		m_szState = szState;
		m_bRelease = true;
	}
	
	public void Release ()
	{
		if (m_bRelease)
		{
			m_szState = null;
			super.Release ();
			m_bRelease = false;
		}		
	}

	/**
	 * To overwrite
	 */
	public void finalize ()
	{
		this.Release ();
	}		
	
	public String GetState ()
	{
		return m_szState;
	}	
}
