package com.galrator.asr;

/**
 * Resource supplier attached through ASRCallbackManager.SetResourceProvider.
 */
public interface ASRResourceProvider 
{
}
