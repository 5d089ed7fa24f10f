/*
 * Contract for an audio input that is opened, started, stopped and closed, and that yields its
 * samples as byte buffers.
 */
package com.galrator.asr;

public interface ASRAudioSource 
{
	void Open ();
	void Start ();
	void Stop ();
	void Close ();
	boolean IsStopped ();
	byte [] GetSampleBuffer ();	
}
