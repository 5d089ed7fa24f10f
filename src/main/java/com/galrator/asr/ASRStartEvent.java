/*
 * Event that also carries an operation string, readable through GetOperation; the first Release
 * clears it and runs the parent Release, and later calls, including the one from finalize, do
 * nothing.
 */
package com.galrator.asr;

public class ASRStartEvent extends com.galrator.asr.ASREvent 
{
	private String m_szOperation;
	private boolean m_bRelease;
	
	public ASRStartEvent (String szDescription, String szSource, String szOperation)
	{
		super (szDescription, szSource);
		m_szOperation = szOperation;
		m_bRelease = true;
	}
	
	public void Release ()
	{
		if (m_bRelease)
		{
			m_szOperation = null;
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
	
	public String GetOperation ()
	{
		return m_szOperation;
	}	
}
