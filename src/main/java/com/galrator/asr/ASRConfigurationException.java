/*
 * Exception for a wrong configuration; a null message falls back to the default text, and Release
 * clears the inherited message once through the base Release.
 */
package com.galrator.asr;

public class ASRConfigurationException extends ASRException 
{
	private static String m_szDefaultMessage = "Wrong configuration.";
	
	private boolean m_bRelease;
	
	public ASRConfigurationException ()
	{
		super (m_szDefaultMessage);		
		m_bRelease = true;
	}
	
	public ASRConfigurationException (String szMessage)
	{
		super ((szMessage == null) ? m_szDefaultMessage : szMessage);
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
