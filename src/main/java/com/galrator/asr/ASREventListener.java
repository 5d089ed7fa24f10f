/*
 * Single-method callback through which events are delivered, typed as the base ASREvent.
 */
package com.galrator.asr;

public interface ASREventListener 
{
	void OnEventCallback (ASREvent oEvent);
}
