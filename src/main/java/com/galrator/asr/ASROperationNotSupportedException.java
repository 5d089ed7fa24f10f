/*
 * Exception with a fixed default message; Release calls the parent Release only while the flag set
 * in the constructor is still true, so repeated calls, including the one from finalize, do
 * nothing.
 */
package com.galrator.asr;

public class ASROperationNotSupportedException extends ASRException 
{
	private static String m_szDefaultMessage = "Operation not supported.";	
	
	private boolean m_bRelease;
	
	public ASROperationNotSupportedException ()
	{
		super (m_szDefaultMessage);		
		m_bRelease = true;
	}
	
	public void Release ()
	{
		if (m_bRelease)
		{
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
	
}
