/*
 * Event type that forwards its description and source unchanged to ASREvent.
 */
package com.galrator.asr;

public class ASRModeSwitchedEvent extends com.galrator.asr.ASREvent 
{
	public ASRModeSwitchedEvent (String szDescription, String szSource)
	{
		super (szDescription, szSource);
	}
}
