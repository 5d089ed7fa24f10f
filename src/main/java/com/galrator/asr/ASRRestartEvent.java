/*
 * Event that also carries a reason string, readable through GetReason; the first Release clears
 * the reason and runs the parent Release, so GetReason returns null afterwards and later calls do
 * nothing.
 */
package com.galrator.asr;

public class ASRRestartEvent extends com.galrator.asr.ASREvent 
{
	private String m_szReason;
	private boolean m_bRelease;
	
	public ASRRestartEvent (String szDescription, String szSource, String szReason)
	{
		super (szDescription, szSource);
		m_szReason = szReason;
		m_bRelease = true;
	}
	
	public void Release ()
	{
		if (m_bRelease)
		{
			m_szReason = null;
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
	
	public String GetReason ()
	{
		return m_szReason;
	}	
}
