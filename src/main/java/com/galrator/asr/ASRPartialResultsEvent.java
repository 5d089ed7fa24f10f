/*
 * Event type that forwards its description and source unchanged to ASREvent.
 */
package com.galrator.asr;

public class ASRPartialResultsEvent extends com.galrator.asr.ASREvent 
{
	public ASRPartialResultsEvent (String szDescription, String szSource)
	{
		super (szDescription, szSource);
	}
}
