/*
 * Base checked exception that keeps its own message field, read through GetMessage, plus helpers
 * that format the captured stack trace.
 */
package com.galrator.asr;

public class ASRException extends Exception 
{
	private static String m_szDefaultMessage = "An Exception has been thrown.";	
	
	protected String m_szMessage;
	private boolean m_bRelease;
	
	public ASRException ()
	{
		this (m_szDefaultMessage);
	}
	
	public ASRException (String szMessage)
	{
		m_szMessage = szMessage;
		m_bRelease = true;
	}
	
	public void Release ()
	{
		if (m_bRelease)
		{
			m_szMessage = null;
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
	
	public String GetName ()
	{
		return (this.getClass ().getName ());
	}	
	
	public String GetMessage ()
	{
		return m_szMessage;
	}
	
	/**
	 * Lets subclasses replace the message after construction, as ASRFileException does for its
	 * per-operation text.
	 */
	protected void SetMessage (String szMessage)
	{
		m_szMessage = szMessage;
	}
	
	public String GetLocation ()
	{		
		StackTraceElement aStack [] = super.getStackTrace ();
		
		// Returns the top frame, where the exception was constructed, or an empty string when no
		// frames were recorded.
		return (aStack.length > 0) ? aStack [0].toString () : "";
	}
	
	public String GetCallStack ()
	{		
		String szCallStack = "";
		
		StackTraceElement aStack [] = super.getStackTrace ();
		
		// Each frame ends with a newline, so an empty trace yields an empty string.
		for (int nIdx = 0; nIdx < aStack.length; nIdx++)
			szCallStack += (aStack [nIdx].toString () + "\n");
		
		return szCallStack;
	}	
	
}
