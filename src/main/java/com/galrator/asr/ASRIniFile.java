/*
 * Java view of a native INI-style document: the outer object owns a native handle, and the inner
 * ASRSection and ASREntry classes wrap handles to sections, nested subsections and key/value
 * entries. Each operation checks its arguments in Java, then passes handles and strings to native
 * methods from the library loaded in the static block. Sections and entries are reached by
 * first/next traversal, optionally filtered, and a zero handle from native code ends a walk as
 * null. Objects built from a description or key own their native node until they are inserted;
 * after that, their Release no longer destroys it.
 */
package com.galrator.asr;

import java.io.RandomAccessFile;

public class ASRIniFile
{
	/** The class name */
	private final String m_szClassName = getClass ().getName ();
		
	/**
	 * Native handle for the whole document, set by each constructor and zeroed by Release.
	 */
	private long m_hIniFile;	
	private boolean m_bRelease;
	
	/**
	 * Passes a null path to the native constructor instead of a file.
	 */
	public ASRIniFile () throws ASRException
	{
		// JNI Layer
		m_hIniFile = CCreateIniFile (null);

		m_bRelease = true;
	}	
	
	public ASRIniFile (String szFilePath) throws ASRException
	{
		// Java Layer
		if (szFilePath == null)
			throw new ASRParameterException (m_szClassName, "ASRIniFile", "String szFilePath", 1);
		
		// Opening the file read-only first turns a missing or unreadable file into a 'find' error
		// before native code is involved; any failure here is reported as "not found".
		try
		{
			// Check that the file exists and can be read
			RandomAccessFile file = new RandomAccessFile (szFilePath, "r");
			file.close ();
		}
		catch (Exception ex)
		{
			throw new ASRFileException (szFilePath, "find");
		}

		// Exceptions thrown by the native constructor are reported as a 'load' error for the same
		// path.
		try
		{ 
			// JNI Layer
			m_hIniFile = CCreateIniFile (szFilePath);
		}
		catch (Exception ex) 
		{
			throw new ASRFileException (szFilePath, "load");		
		}
		
		m_bRelease = true;
	}
	
	public ASRIniFile (byte [] abyBuffer) throws ASRException
	{
		// Java Layer
		if (abyBuffer == null)
			throw new ASRParameterException (m_szClassName, "ASRIniFile", "byte[] abyBuffer", 1);	
				
		try
		{ 
			// JNI Layer
			m_hIniFile = CCreateIniFileFromBuffer (abyBuffer);
		}
		catch (Exception ex) 
		{
			// There is no file name here, so the message reads "Unable to load the file 'null'."
			throw new ASRFileException (null, "load");		
		}
		
		m_bRelease = true;
	}
	
	/**
	 * Destroys the native document once and zeroes the handle; the guard makes later calls,
	 * including the one from finalize, do nothing.
	 */
	public void Release ()
	{
		if (m_bRelease)
		{
			// JNI Layer
			CDestroyIniFile (m_hIniFile);
			
			// Java Layer
			m_hIniFile = 0;
			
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
	
	public void Dump (String szFilePath) throws ASRException
	{
		// Java Layer
		if (szFilePath == null)
			throw new ASRParameterException (this.getClass ().getName (), "Dump", "String szFilePath", 1);		
		
		// JNI Layer		
  		CDumpIniFile (m_hIniFile, szFilePath);
	}
	
	/**
	 * Spelled ToString with a capital T, so it does not override Object.toString; the native text
	 * is returned only when this method is called directly.
	 */
	public String ToString () throws ASRException
	{
		return CIniFileToString (m_hIniFile);
	}	
	
	/**
	 * Delegates to the native query with index 0 for both the section and the entry.
	 */
	public String Query (String szSectionDescription, String szEntryKey) throws ASRException
	{
		// Java Layer
		if (szSectionDescription == null)
			throw new ASRParameterException (m_szClassName, "Query", "String szSectionDescription", 1);
			
		if (szEntryKey == null)
			throw new ASRParameterException (m_szClassName, "Query", "String szEntryKey", 2);
			
		// JNI Layer
		return CQuery (m_hIniFile, szSectionDescription, 0, szEntryKey, 0);
	}
	
	/**
	 * Both indices are passed straight to the native query, which the two-argument overload calls
	 * with 0 and 0; only negative values are rejected in Java.
	 */
	public String Query (String szSectionDescription, String szEntryKey, int nSectionIdx, int nEntryIdx) throws ASRException
	{
		// Java Layer
		if (nSectionIdx < 0)
			throw new ASRParameterException (m_szClassName, "Query", "int nSectionIdx", 3);
			
		if (nEntryIdx < 0)
			throw new ASRParameterException (m_szClassName, "Query", "int nEntryIdx", 4);
			
		// JNI Layer
		return CQuery (m_hIniFile, szSectionDescription, nSectionIdx, szEntryKey, nEntryIdx);		
	}
	
	/**
	 * Passes a null description, where the other overload passes a required one.
	 */
	public int GetNumOfSections () throws ASRException
	{
		// JNI Layer
		return CGetNumOfSections (m_hIniFile, null);
	}
	
	public int GetNumOfSections (String szDescription) throws ASRException
	{
		// Java Layer
		if (szDescription == null)
			throw new ASRParameterException (m_szClassName, "GetNumOfSections", "String szDescription", 1);	
		
		// JNI Layer
		return CGetNumOfSections (m_hIniFile, szDescription);
	}	
	
	/**
	 * A zero handle means there is no section and is returned as null. A returned wrapper starts
	 * with its release flag off, so releasing or finalizing it never destroys the native section.
	 */
	public ASRSection GetFirstSection () throws ASRException
	{
		// JNI Layer
		long hSection = CGetFirstSection (m_hIniFile, null);

		return (hSection != 0) ? new ASRSection (hSection) : null;
	}	
	
	public ASRSection GetFirstSection (String szDescription) throws ASRException
	{
		// Java Layer
		if (szDescription == null)
			throw new ASRParameterException (m_szClassName, "GetFirstSection", "String szDescription", 1);
		
		// JNI Layer
		long hSection = CGetFirstSection (m_hIniFile, szDescription);

		return (hSection != 0) ? new ASRSection (hSection) : null;
	}
	
	/**
	 * After the native insert, m_bCRelease is cleared so that the section's Release no longer
	 * destroys the inserted node; the wrapper keeps its handle.
	 */
	public void InsertSection (ASRSection oSection) throws ASRException
	{
		// Java Layer
		if (oSection == null)
			throw new ASRParameterException (m_szClassName, "InsertSection", "ASRSection oSection", 1);
		
		// JNI Layer
		CInsertSection (m_hIniFile, oSection.m_hSection);		
		oSection.m_bCRelease = false;
	}	
	
	/**
	 * Creates an owning section, inserts it, then releases only the Java wrapper; because the
	 * insert cleared m_bCRelease, the native section survives. If the insert throws, the wrapper
	 * still owns its node.
	 */
	public void InsertSection (String szDescription) throws ASRException
	{
		ASRSection oSection = new ASRSection (szDescription);
		InsertSection (oSection);	
		oSection.Release ();
	}	
	
	public void RemoveSection (String szDescription) throws ASRException
	{	
		// Java Layer
		if (szDescription == null)
			throw new ASRParameterException (m_szClassName, "RemoveSection", "String szDescription", 1);
			
		// JNI Layer
		CRemoveSection (m_hIniFile, szDescription);
	}	
		
	private native long CCreateIniFile (String szFilePath);
	private native long CCreateIniFileFromBuffer (byte [] abyBuffer);
	private native void CDestroyIniFile (long hIniFile);	
	private native void CDumpIniFile (long hIniFile, String szFilePath);	
	private native long CGetFirstSection (long hIniFile, String szDescription);
	private native int CGetNumOfSections (long hIniFile, String szDescription);
	private native String CIniFileToString (long hIniFile);
	private native void CInsertSection (long hIniFile, long hSection);
	private native String CQuery (long hIniFile, String szSectionDescription, int nSectionIdx, String szEntryKey, int nEntryIdx);
	private native void CRemoveSection (long hIniFile, String szDescription);
	
	static 
 	{
		System.loadLibrary ("LoqASRJNIWrapper");
 	}
	
	/**
	 * Inner class, so each instance is tied to an enclosing ASRIniFile; outside code creates one
	 * with ini.new ASRSection (description). Instances returned by traversal borrow a native
	 * handle, while those built from a description own one until they are inserted.
	 */
	public class ASRSection
	{
		/** The class name */
		private final String m_szClassName = getClass ().getName ();
			
		private long m_hSection;
		/**
		 * True only while this wrapper must destroy its native section on Release, that is, for a
		 * section created from a description and not yet inserted.
		 */
		private boolean m_bCRelease;
		/**
		 * Whether Release still has work to do; false from the start for borrowed handles.
		 */
		private boolean m_bRelease;
		
		/**
		 * Wraps a handle borrowed from traversal; with both flags false, Release leaves both the
		 * handle and the native section untouched.
		 */
		private ASRSection (long hSection)
		{
			m_hSection = hSection;
			m_bCRelease = false;
			m_bRelease = false;
		}		
		
		public ASRSection (String szDescription) throws ASRException
		{	
			// Java Layer
			if (szDescription == null)
				throw new ASRParameterException (m_szClassName, "ASRSection", "String szDescription", 1);
			
			// JNI Layer
			m_hSection = CCreateSection (szDescription);
			
			m_bCRelease = true;			
			m_bRelease = true;
		}
		
		/**
		 * Destroys the native section only while this wrapper owns it, then zeroes the handle;
		 * runs at most once.
		 */
		public void Release ()
		{
			if (m_bRelease)
			{
				// JNI Layer				
				if (m_bCRelease)
					CDestroySection (m_hSection);
				
				// Java Layer
				m_hSection = 0;
				
				m_bCRelease = false;				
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
		
		/**
		 * Returns the next section after this one as a borrowed wrapper, or null when the native
		 * call returns zero.
		 */
		public ASRSection GetNext () throws ASRException
		{
			// JNI Layer
			long hSection = CGetNextSection (m_hSection, null);
		
			return (hSection != 0) ? new ASRSection (hSection) : null;
		}
		
		public ASRSection GetNext (String szDescription) throws ASRException
		{
			// Java Layer
			if (szDescription == null)
				throw new ASRParameterException (m_szClassName, "GetNext", "String szDescription", 1);
			
			// JNI Layer
			long hSection = CGetNextSection (m_hSection, szDescription);
		
			return (hSection != 0) ? new ASRSection (hSection) : null;			
		}
		
		public String GetDescription () throws ASRException
		{
			// JNI Layer
			return (CGetDescription (m_hSection));
		}	
		
		public int GetNumOfSubSections () throws ASRException
		{
			// JNI Layer
			return CGetNumOfSubSections (m_hSection, null);
		}
		
		public int GetNumOfSubSections (String szDescription) throws ASRException
		{
			// Java Layer
			if (szDescription == null)
				throw new ASRParameterException (m_szClassName, "GetNumOfSubSections", "String szDescription", 1);
			
			// JNI Layer
			return CGetNumOfSubSections (m_hSection, szDescription);
		}
		
		/**
		 * Returns this section's first subsection as a borrowed wrapper, or null when the native
		 * call returns zero.
		 */
		public ASRSection GetFirstSubSection () throws ASRException
		{
			// JNI Layer
			long hSection = CGetFirtSubSection (m_hSection, null);
			
			return (hSection != 0) ? new ASRSection (hSection) : null;
		}
		
		public ASRSection GetFirstSubSection (String szDescription) throws ASRException
		{
			// Java Layer
			if (szDescription == null)
				throw new ASRParameterException (m_szClassName, "GetFirstSubSection", "String szDescription", 1);
			
			// JNI Layer
			long hSection = CGetFirtSubSection (m_hSection, szDescription);
			
			return (hSection != 0) ? new ASRSection (hSection) : null;
		}		
		
		/**
		 * Same hand-over of ownership as InsertSection: the wrapper of the inserted section stops
		 * owning its native node.
		 */
		public void InsertSubSection (ASRSection oSection) throws ASRException
		{
			// Java Layer
			if (oSection == null)
				throw new ASRParameterException (m_szClassName, "InsertSubSection", "ASRSection oSection", 1);
			
			// JNI Layer
			CInsertSubSection (m_hSection, oSection.m_hSection);			
			oSection.m_bCRelease = false;
		}
		
		public void InsertSubSection (String szDescription) throws ASRException
		{
			ASRSection oSection = new ASRSection (szDescription);
			InsertSubSection (oSection);
			oSection.Release ();	
		}		
		
		public void RemoveSubSection (String szDescription) throws ASRException
		{	
			// Java Layer
			if (szDescription == null)
				throw new ASRParameterException (m_szClassName, "RemoveSubSection", "String szDescription", 1);
				
			// JNI Layer
			CRemoveSubSection (m_hSection, szDescription);
		}
		
		public int GetNumOfEntries () throws ASRException
		{
			// JNI Layer
			return CGetNumOfEntries (m_hSection, null);
		}
		
		public int GetNumOfEntries (String szKey) throws ASRException
		{
			// Java Layer
			if (szKey == null)
				throw new ASRParameterException (m_szClassName, "GetNumOfEntries", "String szKey", 1);
			
			// JNI Layer
			return CGetNumOfEntries (m_hSection, szKey);
		}	
		
		/**
		 * Returns a borrowed entry wrapper, or null; releasing that wrapper zeroes its handle but
		 * never destroys the entry.
		 */
		public ASREntry GetFirstEntry () throws ASRException
		{	
			// JNI Layer
			long hEntry = CGetFirtEntry (m_hSection, null);
			
			return (hEntry != 0) ? new ASREntry (hEntry) : null;
		}
		
		public ASREntry GetFirstEntry (String szKey) throws ASRException
		{
			// Java Layer
			if (szKey == null)
				throw new ASRParameterException (m_szClassName, "GetFirstEntry", "String szKey", 1);
			
			// JNI Layer
			long hEntry = CGetFirtEntry (m_hSection, szKey);
			
			return (hEntry != 0) ? new ASREntry (hEntry) : null;
		}
		
		/**
		 * Clears the entry's ownership after the native insert, so its Release leaves the entry in
		 * this section.
		 */
		public void InsertEntry (ASREntry oEntry) throws ASRException
		{
			// Java Layer
			if (oEntry == null)
				throw new ASRParameterException (m_szClassName, "InsertEntry", "ASREntry oEntry", 1);

			// JNI Layer
			CInsertEntry (m_hSection, oEntry.m_hEntry);
			oEntry.m_bCRelease = false;
		}
		
		/**
		 * The ASREntry constructor requires both the key and the value to be non-null; afterwards
		 * only the Java wrapper is released.
		 */
		public void InsertEntry (String szKey, String szValue) throws ASRException
		{
			ASREntry oEntry = new ASREntry (szKey, szValue);
			InsertEntry (oEntry);
			oEntry.Release ();
		}
		
		public void RemoveEntry (String szKey) throws ASRException
		{	
			// Java Layer
			if (szKey == null)
				throw new ASRParameterException (m_szClassName, "RemoveEntry", "String szKey", 1);
			
			// JNI Layer
			CRemoveEntry (m_hSection, szKey);
		}	
		
		private native long CCreateSection (String szDescription);	
		private native void CDestroySection (long hSection);
		private native String CGetDescription (long hSection);	
		private native long CGetFirtEntry (long hSection, String szKey);
		private native long CGetFirtSubSection (long hSection, String szDescription);
		private native long CGetNextSection (long hSection, String szDescription);
		private native int CGetNumOfEntries (long hSection, String szKey);
		private native int CGetNumOfSubSections (long hSection, String szDescription);
		private native void CInsertEntry (long hSection, long hEntry);
		private native void CInsertSubSection (long hSection, long hSectionToInsert);	
		private native void CRemoveEntry (long hSection, String szKey);
		private native void CRemoveSubSection (long hSection, String szDescription);		
		
		/**
		 * Inner class of ASRSection, created from outside with section.new ASREntry (key, value).
		 * It wraps one key/value entry handle, which it owns only when built from a key and value
		 * and not yet inserted.
		 */
		public class ASREntry
		{
			/** The class name */
			private final String m_szClassName = getClass ().getName ();
			
			private long m_hEntry;
			private boolean m_bCRelease;
			private boolean m_bRelease;			
			
			/**
			 * Borrowed handle: m_bRelease starts true but m_bCRelease false, so Release only
			 * zeroes the handle and leaves the native entry in place.
			 */
			private ASREntry (long hEntry)
			{
				m_hEntry = hEntry;
				m_bCRelease = false;
				m_bRelease = true;
			}
			
			public ASREntry (String szKey, String szValue) throws ASRException
			{
				// Java Layer
				if (szKey == null)
					throw new ASRParameterException (m_szClassName, "ASREntry", "String szKey", 1);
					
				if (szValue == null)
					throw new ASRParameterException (m_szClassName, "ASREntry", "String szValue", 2);					
					
				// JNI Layer
				m_hEntry = CCreateEntry (szKey, szValue);
				
				m_bCRelease = true;
				m_bRelease = true;
			}
			
			public void Release ()
			{
				if (m_bRelease)
				{
					// JNI Layer
					if (m_bCRelease)
						CDestroyEntry (m_hEntry);
					
					// Java Layer
					m_hEntry = 0;
					
					m_bCRelease = false;					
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
		
			/**
			 * Returns the next entry after this one, or null when the native call returns zero;
			 * the other overload also passes a key.
			 */
			public ASREntry GetNext () throws ASRException
			{		
				// JNI Layer
				long hEntry = CGetNextEntry (m_hEntry, null);
				
				return (hEntry != 0) ? new ASREntry (hEntry) : null;
			}
			
			public ASREntry GetNext (String szKey) throws ASRException
			{
				// Java Layer
				if (szKey == null)
					throw new ASRParameterException (m_szClassName, "GetNext", "String szszKey", 1);
				
				// JNI Layer
				long hEntry = CGetNextEntry (m_hEntry, szKey);
				
				return (hEntry != 0) ? new ASREntry (hEntry) : null;
			}			
				
			/**
			 * Key and value are read from native code on each call, not cached.
			 */
			public String GetKey () throws ASRException
			{
				// JNI Layer
				return CGetKey (m_hEntry);
			}
			
			public String GetValue () throws ASRException
			{
				// JNI Layer
				return CGetValue (m_hEntry);
			}
			
			private native long CCreateEntry (String szKey, String szValue);		
			private native void CDestroyEntry (long hEntry);			
			private native String CGetKey (long hEntry);
			private native long CGetNextEntry (long hEntry, String szKey);
			private native String CGetValue (long hEntry);
		}	
	}	
}
