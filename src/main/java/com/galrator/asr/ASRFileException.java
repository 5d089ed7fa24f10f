/*
 * Exception for problems with a file. Besides a plain or default message, it can build its text
 * from a file name and an operation keyword.
 */
package com.galrator.asr;

public class ASRFileException extends ASRException
{
	private static String m_szDefaultMessage = "Problems in dealing with a file.";	
	
	private boolean m_bRelease;
	
	public ASRFileException ()
	{
		super (m_szDefaultMessage);		
		m_bRelease = true;
	}
	
	public ASRFileException (String szMessage)
	{
		super ((szMessage == null) ? m_szDefaultMessage : szMessage);
		m_bRelease = true;
	}	
	
	/**
	 * The implicit super () first sets the default message, which is then replaced. For example,
	 * ("a.ini", "open") gives "Unable to open the file 'a.ini'.", and an unknown keyword keeps the
	 * default. Keywords match case-insensitively, and a null name appears as 'null'.
	 */
	public ASRFileException (String szFileName, String szOperation)
	{
		if (szOperation.equalsIgnoreCase ("find"))
			super.SetMessage ("File '" + szFileName + "' not found.");
		else if (szOperation.equalsIgnoreCase ("open"))
			super.SetMessage ("Unable to open the file '" + szFileName + "'.");
		else if (szOperation.equalsIgnoreCase ("close"))
			super.SetMessage ("Unable to close the file '" + szFileName + "'.");		
		else if (szOperation.equalsIgnoreCase ("seek"))
			super.SetMessage ("Unable to move across the file '" + szFileName + "'.");
		else if (szOperation.equalsIgnoreCase ("load"))
			super.SetMessage ("Unable to load the file '" + szFileName + "'.");
		else
			super.SetMessage (m_szDefaultMessage);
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
	 * To overwrite.
	 */
	public void finalize ()
	{
		this.Release ();
	}		
	
}
