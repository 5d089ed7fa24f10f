/*
 * Holds three optional collaborators: an audio source, an event listener and a resource provider.
 * Each is set and read on its own, and any of them may be null; the Is...Present methods report
 * whether one has been set. Release drops all three references once, and finalize calls it.
 */
package com.galrator.asr;

public class ASRCallbackManager
{
	/** The class name */
	private final String m_szClassName = getClass ().getName ();
		
	private ASRAudioSource m_oAudioSource;
	private ASREventListener m_oEventListener;
	private ASRResourceProvider m_oResourceProvider;
	private boolean m_bRelease;	
	
	public ASRCallbackManager ()
	{
		// Java Layer
		m_oAudioSource = null;
		m_oEventListener = null;
		m_oResourceProvider = null;
		
		m_bRelease = true;
	}

	/**
	 * Guarded by m_bRelease, so a second call, including the one from finalize, does nothing. The
	 * setters still work afterwards, but since the flag stays false, values set later are not
	 * cleared again.
	 */
	public void Release ()
	{
		if (m_bRelease)
		{
			// Java Layer
			m_oAudioSource = null;
			m_oEventListener = null;
			m_oResourceProvider = null;
			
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
	
	public void SetAudioSource (ASRAudioSource oAudioSource)
	{
		m_oAudioSource = oAudioSource;
	}

	public void SetEventListener (ASREventListener oEventListener)
	{
		m_oEventListener = oEventListener;
	}
	
	public void SetResourceProvider (ASRResourceProvider oResourceProvider)
	{
		m_oResourceProvider = oResourceProvider;
	}
	
	public ASRAudioSource GetAudioSource ()
	{
		return m_oAudioSource;
	}
	
	public ASREventListener GetEventListener ()
	{
		return m_oEventListener;
	}
	
	public ASRResourceProvider GetResourceProvider ()
	{
		return m_oResourceProvider;
	}
	
	public boolean IsAudioSourcePresent ()
	{
		return (m_oAudioSource != null);
	}
	
	public boolean IsEventListenerPresent ()
	{
		return (m_oEventListener != null);
	}
	
	public boolean IsResourceProviderPresent ()
	{
		return (m_oResourceProvider != null);
	}
}
