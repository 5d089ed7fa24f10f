/*
 * Event marking the end of a named operation; it records whether that operation was stopped and
 * any exception it ended with, which may be null. Release clears the operation and the exception,
 * then the base fields, once.
 */
package com.galrator.asr;

public class ASREndEvent extends com.galrator.asr.ASREvent 
{
	private String m_szOperation;
	private boolean m_bStopped;
	private ASRException m_oException;
	private boolean m_bRelease;
	
	public ASREndEvent (String szDescription, String szSource, String szOperation, boolean bStopped, com.galrator.asr.ASRException oException)
	{
		super (szDescription, szSource);
		m_szOperation = szOperation;
		m_bStopped = bStopped;		
		m_oException = oException;
		m_bRelease = true;
	}
	
	public void Release ()
	{
		if (m_bRelease)
		{
			m_szOperation = null;
			m_oException = null;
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

	public boolean HasBeenStopped ()
	{
		return m_bStopped;
	}
	
	public ASRException GetException ()
	{
		return m_oException;
	}			
		
}
