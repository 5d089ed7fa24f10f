/*
 * Wraps a byte buffer holding text in one of four named encodings, with an optional codepage, and
 * derives its size and character length once, at construction. The length assumes one trailing
 * terminator unit; for UTF-16 the unit width comes from the native library loaded in the static
 * block. GetText returns the raw bytes, or a decoded String when the caller names the stored
 * encoding (and codepage), except for UTF-16. Getters throw ASRInfoNotAvailableException where a
 * value was never known.
 */
package com.galrator.asr;

public class ASREncodedString
{
	/** The class name */
	private final String m_szClassName = getClass ().getName ();
		
	/**
	 * Stored by reference, not copied, so later changes to the caller's array show through here.
	 */
	byte [] m_abyBuffer;
	int m_nSize;
	int m_nLength;
	String m_szEncoding;
	String m_szCodepage;
	private boolean m_bRelease;
	
	public ASREncodedString (byte [] aBuffer, String szEncoding, String szCodepage) throws ASRException
	{
		// Java Layer
		if (szEncoding != null)
		{
			// Encoding names are checked case-insensitively; null is accepted and leaves the
			// length at -1, and the codepage is never validated.
			if ((!szEncoding.equalsIgnoreCase ("ISO")) &&
				(!szEncoding.equalsIgnoreCase ("WINDOWS")) &&
				(!szEncoding.equalsIgnoreCase ("UTF-8")) &&
				(!szEncoding.equalsIgnoreCase ("UTF-16")))
				throw new ASRParameterException (m_szClassName, "ASREncodedString", "String szEncoding", 1);
		}
		
		// Java Layer
		m_abyBuffer = aBuffer;
		m_nSize = -1;
		m_nLength = -1;
		m_szEncoding = szEncoding;	
		m_szCodepage = szCodepage;
		
		if (m_abyBuffer == null)
		{
			m_nSize = 0;
			m_nLength = 0;
		}
		else
		{
			m_nSize = m_abyBuffer.length;
			
			if (m_szEncoding != null)
			{
				if (m_szEncoding.equalsIgnoreCase ("UTF-16"))
				{
					int nWCharLength = CGetWCharLength ();

					// Size counts bytes and the length leaves out the terminator: if
					// CGetWCharLength returns 2, a 12-byte buffer gives 12 / 2 - 1 = 5, and any
					// other encoding uses one byte per unit, so 6 bytes give 5.
					m_nLength = (m_nSize / nWCharLength) - 1;
				}
				else
					m_nLength = m_nSize - 1;
			}
		}

		m_bRelease = true;
	}	
		
	public ASREncodedString (byte [] aBuffer) throws ASRException
	{
		this (aBuffer, null, null);
	}
	
	public ASREncodedString (byte [] aBuffer, String szEncoding) throws ASRException
	{
		this (aBuffer, szEncoding, null);
	}		
	
	public ASREncodedString Clone () throws ASRException
	{
		// The new object shares the same byte array and recomputes size and length from it.
		return new ASREncodedString (m_abyBuffer, m_szEncoding, m_szCodepage);
	}
		
	public void Release ()
	{
		if (m_bRelease)
		{
			// Java Layer
			m_abyBuffer = null;
			m_nSize = 0;
			m_nLength = 0;		
			m_szEncoding = null;	
			m_szCodepage = null;
			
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
	
	public byte [] GetText ()
	{
		return m_abyBuffer;
	}
	
	public Object GetText (String szEncoding) throws ASRException
	{
		// Java Layer
		if (szEncoding == null)
			throw new ASRParameterException (m_szClassName, "GetText", "String szEncoding", 1);
		
		// Decoding is offered only for the encoding recorded at construction, matched
		// case-insensitively, and never for UTF-16.
		if (m_szEncoding == null)
			throw new ASROperationNotSupportedException ();
				
		if (!m_szEncoding.equalsIgnoreCase (szEncoding))
			throw new ASROperationNotSupportedException ();
			
		if (m_szEncoding.equalsIgnoreCase ("UTF-16"))
			throw new ASROperationNotSupportedException ();		
			
		// Bytes are decoded with the platform default charset, and the terminator is dropped
		// because only m_nLength bytes are read. An empty buffer has no length and no text.
		if (m_nLength < 0)
			throw new ASRInfoNotAvailableException ();
		
		return (m_abyBuffer == null) ? null : new String (m_abyBuffer, 0, m_nLength);
	}

	public Object GetText (String szEncoding, String szCodepage) throws ASRException
	{
		// Java Layer
		if (szEncoding == null)
			throw new ASRParameterException (m_szClassName, "GetText", "String szEncoding", 1);
		
		if (szCodepage == null)
			throw new ASRParameterException (m_szClassName, "GetText", "String szCodepage", 2);

		// Both the stored encoding and codepage must be present and match the arguments before the
		// call falls through to the single-argument overload.
		if (m_szEncoding == null)
			throw new ASROperationNotSupportedException ();
			
		if (m_szCodepage == null)
			throw new ASROperationNotSupportedException ();
			
		if (!m_szEncoding.equalsIgnoreCase (szEncoding))
			throw new ASROperationNotSupportedException ();
			
		if (!m_szCodepage.equalsIgnoreCase (szCodepage))
			throw new ASROperationNotSupportedException ();						
		
		if (m_szEncoding.equalsIgnoreCase ("UTF-16"))
			throw new ASROperationNotSupportedException ();	
				
		return GetText (szEncoding);
	}
	
	public int GetSize ()
	{
		return m_nSize;
	}
	
	/**
	 * A negative length means either that no encoding was given for a non-null buffer, or that a
	 * zero-length buffer came with an encoding.
	 */
	public int GetLength () throws ASRException
	{
		// Java Layer
		if (m_nLength < 0)
			throw new ASRInfoNotAvailableException ();		
		
		return m_nLength;
	}
	
	public String GetEncoding () throws ASRException
	{
		// Java Layer
		if (m_szEncoding == null)
			throw new ASRInfoNotAvailableException ();						
		
		return m_szEncoding;
	}
	
	/**
	 * Reports the codepage only when an encoding is also set.
	 */
	public String GetCodepage () throws ASRException
	{
		// Java Layer
		if ((m_szEncoding == null) ||
			(m_szCodepage == null))
			throw new ASRInfoNotAvailableException ();						
		
		return m_szCodepage;
	}	
	
	private native int CGetWCharLength ();
	
	static 
 	{
		System.loadLibrary ("LoqASRJNIWrapper");
 	}
}
