/*
 * Base event holding a description and a source, which is null when the one-argument constructor
 * is used. Release clears both once; subclasses clear their own fields first and then call it.
 */
package com.galrator.asr;

public class ASREvent
{
	protected String m_szDescription;
	protected String m_szSource;
	private boolean m_bRelease;
	
	public ASREvent (String szDescription)
	{
		this (szDescription, null);
	}
	
	public ASREvent (String szDescription, String szSource)
	{
		// Java Layer
		m_szDescription = szDescription;
		m_szSource = szSource;
		m_bRelease = true;
	}
	
	public void Release ()
	{
		if (m_bRelease)
		{
			// Java Layer
			m_szDescription = null;
			m_szSource = null;
			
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
	
	public String GetDescription ()
	{
		return m_szDescription;
	}
	
	public String GetSource ()
	{
		return m_szSource;
	}	
}
