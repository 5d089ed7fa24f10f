/*
 * Exception for a rejected argument, built either with a fixed default message or with one naming
 * the class, method, parameter and position; Release runs the parent Release once, guarded by a
 * flag that finalize also goes through.
 */
package com.galrator.asr;

public class ASRParameterException extends ASRException 
{
	private static String m_szDefaultMessage = "Invalid parameter.";	
	
	private boolean m_bRelease;
	
	public ASRParameterException ()
	{
		super (m_szDefaultMessage);		
		m_bRelease = true;
	}
	
	/**
	 * Names the class, the method and the parameter at position nParameterIdx (from 1).
	 */
	public ASRParameterException (String szClassName, String szMethod, String szParameter, int nParameterIdx)
	{
		// For class A, method M and parameter x at index 2, the message reads: Invalid parameter 2
		// 'x' in A.M.
		super ("Invalid parameter " + nParameterIdx + " '" + szParameter + "' in " + szClassName + "." + szMethod + ".");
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
