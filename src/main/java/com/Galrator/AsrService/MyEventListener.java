package com.Galrator.AsrService;

import android.util.Log;

import com.galrator.asr.ASR;
import com.galrator.asr.ASRAudioEvent;
import com.galrator.asr.ASREndEvent;
import com.galrator.asr.ASREvent;
import com.galrator.asr.ASREventListener;
import com.galrator.asr.ASRException;
import com.galrator.asr.ASRModeSwitchedEvent;
import com.galrator.asr.ASRPartialResultsEvent;
import com.galrator.asr.ASRRestartEvent;
import com.galrator.asr.ASRStartEvent;
import com.galrator.asr.ASRVoiceEvent;

/**
 * MyEventListener implements ASREventListener. When event "OnEventCallback" is raised,
 * it notifies a thread waiting for it through Notify() method.
 */
public class MyEventListener implements ASREventListener {

    private static final String LOGTAG = "MyEventListener";

    String m_szEventWaitingFor;
    ASREvent m_oLastEvent;
    boolean m_bDetails;
    MyLogger m_oLogger;
    ASR.ASRSession.ASRInstance  m_oInstance;

    /**
     * Constructor. By default logger is not used and details are displayed.
     */
    public MyEventListener() {
        this(true, null);
    }

    /**
     * Constructor. Logger is not used.
     * @param bDetails Indicates whether details are to be displayed or not.
     */
    public MyEventListener(boolean bDetails) {
        this(bDetails, null);
    }

    /**
     * Constructor.
     * @param bDetails Indicates whether details are to be displayed or not.
     * @param oLogger Logger.
     */
    public MyEventListener(boolean bDetails, MyLogger oLogger) {
        super();
        m_bDetails = bDetails;
        m_oLogger = oLogger;
        m_oLastEvent = null;
        m_szEventWaitingFor = null;
    }
    

    public MyEventListener(boolean bDetails, MyLogger oLogger, ASR.ASRSession.ASRInstance oInstance) {
        super();
        m_bDetails = bDetails;
        m_oLogger = oLogger;
        m_oLastEvent = null;
        m_szEventWaitingFor = null;
        m_oInstance = oInstance;
    }
    /**
     * Private method that writes strings to the log.
     * @param szMessage The message to write out.
     */
    private void WriteLine(String szMessage) {
        Log.i(LOGTAG, szMessage);
    }

    /**
     * This method waits until the event specified in input is raised.
     * Before waiting, it checks if the waited event has been already
     * raised, so the calling thread is not stuck into Wait waiting
     * for nothing.
     * @param szEvent Event to be waited.
     * @throws ASRException Thrown when the received end event carries an exception.
     */
    public synchronized void WaitFor(String szEvent, String szSource) throws ASRException {
        ASREvent oEvent;
        WriteLine("Waiting for event " + szEvent + ".");
        m_szEventWaitingFor = szEvent;
        // If the latest event already matches both description and source, ignoring case, WaitFor
        // returns without waiting. This way an event raised before the call is not missed.
        if ( ( (m_oLastEvent == null) ||
               (m_szEventWaitingFor.equalsIgnoreCase(m_oLastEvent.GetDescription()) == false) ) ||
              (szSource.equalsIgnoreCase(m_oLastEvent.GetSource()) == false) ) {
            try {
                // Notify wakes this thread when an event with the awaited description arrives; the
                // source is not checked again after waking.
                wait();
            } catch (Exception e) {
                WriteLine("An exception (" + e.getClass().getName() + ") has been thrown by the 'wait' method of the 'MyEventListener' object.");
                WriteLine(e.getMessage());
            }
        }
        oEvent = m_oLastEvent;
        // Consumes the event, so the next WaitFor waits for a new one.
        m_oLastEvent = null;
        m_szEventWaitingFor = null;
        // An end event that carries an exception makes WaitFor throw it to the waiting thread.
        if ( oEvent instanceof ASREndEvent ) {
            ASRException oException = ((ASREndEvent)oEvent).GetException();
            if ( oException != null ) {
                throw oException;
            }
        }
    }

    /**
     * This method notify the event specified in input.
     * @param szEvent Event description.
     */
    public synchronized void Notify(String szEvent) {
        // Wakes the waiting thread only for the awaited description. Other events stay in
        // m_oLastEvent until the next event replaces them.
        if ( (m_szEventWaitingFor != null) && (m_szEventWaitingFor.equalsIgnoreCase(szEvent)) ) {
            try {
                notify();
            } catch (Exception e) {
                WriteLine("An exception (" + e.getClass().getName() + ") has been thrown by the 'notify' method of the 'MyEventListener' object.");
                WriteLine(e.getMessage());
            }
            WriteLine("Event " + szEvent + " notified.");
        }
    }

    /**
     * Event callback.
     * @param oParam ASREvent.
     */
    public void OnEventCallback(ASREvent oParam) {

        // Each event replaces the previous one, so WaitFor only ever sees the most recent event,
        // except an awaited event, which is kept until WaitFor takes it.
        synchronized (this) {
            if ( (m_oLastEvent == null) || (m_szEventWaitingFor == null) ||
                 (m_szEventWaitingFor.equalsIgnoreCase(m_oLastEvent.GetDescription()) == false) ) {
                m_oLastEvent = oParam;
            }
        }

        String szDescription = oParam.GetDescription();

        WriteLine("EVENT " + szDescription + " SIGNALED by " + oParam.GetSource());

        if ( m_bDetails ) {
            
            if ( oParam instanceof ASRAudioEvent ) {
                ASRAudioEvent oAudioEvent = (ASRAudioEvent)oParam;
                WriteLine("Details:");
                WriteLine("STATE = " + oAudioEvent.GetState());
            } else if ( oParam instanceof ASRStartEvent ) {
                ASRStartEvent oStartEvent = (ASRStartEvent)oParam;
                WriteLine("Details:");
                WriteLine("OPERATION = " + oStartEvent.GetOperation());
            } else if ( oParam instanceof ASREndEvent ) {
                ASREndEvent oEndEvent = (ASREndEvent)oParam;
                WriteLine("Details:");
                WriteLine("OPERATION = " + oEndEvent.GetOperation());
                WriteLine("STOPPED = " + oEndEvent.HasBeenStopped());
            } else if ( oParam instanceof ASRModeSwitchedEvent ) {
            } else if ( oParam instanceof ASRPartialResultsEvent ) {
            } else if ( oParam instanceof ASRRestartEvent ) {
                try {
                    ASRRestartEvent oRestartEvent = (ASRRestartEvent)oParam;
                    WriteLine("Details:");
                    String szReason = oRestartEvent.GetReason();
                    
                    Log.d(LOGTAG, ">>>>>>>>>>>>>>>> EVENT RESTART reason=" + szReason);
                    // On a RESTART event with reason INV, logs the current recognition results:
                    // speech limits in frames and the words of the first hypothesis.
                    if ( (szReason.equalsIgnoreCase("INV")) ) {
                        // m_oInstance is set only by the four-argument constructor. With the other
                        // constructors it stays null, and the exception raised here is dropped by
                        // the empty catch below.
                        ASR.ASRSession.ASRInstance.ASRRecRes oResults = m_oInstance.new ASRRecRes();
                        if ( oResults.GetNumOfHypothesis() > 0 ) {                            
                            Log.d(LOGTAG, ">>>>>>>>>>>>>>>> Speech Limits: [" + 
                                  oResults.GetSpeechStartPoint("FRAMES") + "," +
                                  oResults.GetSpeechEndPoint("FRAMES") + "]");
                            ASR.ASRSession.ASRInstance.ASRRecRes.ASRHypo oHypo = oResults.new ASRHypo(0);
                            int nNumWords = oHypo.GetNumOfWords();
                            if ( nNumWords > 0 ) {
                                String szResult = "";
                                for ( int nRes = 0; nRes < nNumWords; nRes++ ) {
                                    ASR.ASRSession.ASRInstance.ASRRecRes.ASRHypo.ASRWord oWord = oHypo.new ASRWord(nRes);
                                    String szWord = "" +
                                           oWord.GetText().GetText("UTF-8");
                                    szResult += szWord + " "; 
                                    Log.d(LOGTAG, ">>>>>>>>>>>>>>>> Word Speech Limits: [" + 
                                          oWord.GetSpeechStartPoint("FRAMES") + "," +
                                          oWord.GetSpeechEndPoint("FRAMES") + "]");
                                    // Each result object is released after use, in the order word,
                                    // hypothesis, results.
                                    oWord.Release();                                
                                }
                                Log.d(LOGTAG, ">>>>>>>>>>>>>>>> RESULTS = " + szResult);
                            }
                            oHypo.Release();
                        }
                        oResults.Release();
                    }
                } catch ( Exception e ) {
                }
            }
            
            if ( oParam instanceof ASRVoiceEvent ) {
                ASRVoiceEvent oVoiceEvent = (ASRVoiceEvent)oParam;
                WriteLine("Details:");
                WriteLine("STATE = " + oVoiceEvent.GetState());
            }
        }
        // Runs whether or not details are printed, so WaitFor is woken even when m_bDetails is
        // false.
        Notify(szDescription);
    }
}
