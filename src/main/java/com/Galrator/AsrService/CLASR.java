/*
 * Wraps a speech recognition engine behind a start/stop interface. initLASR rewrites the session
 * file's path entry, maps a country code to a language folder, builds the engine, configuration,
 * session and instance, and starts one background worker thread. startLASR stores a dictionary
 * type and raises a flag that the worker polls. The worker then picks recognition objects, runs a
 * blocking recognition and, unless stopLASR marked the run as stopped, turns the hypotheses and
 * their NLP values into a result that it passes to the CTopWnd window. Callers must use initLASR
 * first, then startLASR or stopLASR any number of times, then uninitLASR, which releases the
 * engine objects in the reverse order of their creation.
 */
package com.Galrator.AsrService;

import android.util.Log;

import com.synoria.CTopWnd;
import com.galrator.asr.ASR;
import com.galrator.asr.ASR.ASRSession;
import com.galrator.asr.ASR.ASRSession.ASRInstance;
import com.galrator.asr.ASRAudioEvent;
import com.galrator.asr.ASRAudioSource;
import com.galrator.asr.ASRCallbackManager;
import com.galrator.asr.ASREncodedString;
import com.galrator.asr.ASREndEvent;
import com.galrator.asr.ASREvent;
import com.galrator.asr.ASREventListener;
import com.galrator.asr.ASRException;
import com.galrator.asr.ASRIniFile;
import com.galrator.asr.ASRModeSwitchedEvent;
import com.galrator.asr.ASRPartialResultsEvent;
import com.galrator.asr.ASRRestartEvent;
import com.galrator.asr.ASRStartEvent;
import com.galrator.asr.ASRVoiceEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * Receives engine events through OnEventCallback because initLanguage registers this object as the
 * callback manager's listener.
 */
public class CLASR implements ASREventListener{
    private final static String LOGTAG = "CLASR";
    /**
     * Engine root object, created in initLASR; the configuration, session and instance are all
     * created through it.
     */
    private ASR											oASR	             = null;
    // The configuration of the ASR engine
    private ASR.ASRConfiguration 						oConfiguration	     = null;
    /**
     * Only ever read, so Recog always runs with the "Blocking" argument and the worker thread
     * waits inside it until recognition ends.
     */
    private boolean bBlocking = true;
    // The session
    private ASR.ASRSession 								oSession			 = null;
    // The ASR instance
    private ASR.ASRSession.ASRInstance					oInstance			 =null;
    /**
     * Connects the instance to the audio source and to this listener; it is replaced each time
     * initLanguage runs.
     */
    private ASRCallbackManager                          aoCallbackManager    = null;
    /**
     * The same object registered with aoCallbackManager; the worker closes it after each
     * recognition, and the stop and uninit waits poll its state.
     */
    private BoardAudioSource 							oAudioSource         = null;
    /**
     * Holds the single worker; set to null by uninitLASR so that a later initLASR can start a new
     * one.
     */
    private Thread                                      recogThread          = null;
    /**
     * Language folder name such as "en-us"; it is used in RO names ("rp_" + loadLang + "/") and in
     * file paths under the conf folder.
     */
    private String loadLang = "";
    /**
     * Default only; initLASR replaces it with asrFolder + "ASR/conf" before any engine object is
     * created.
     */
    private String szConfFolder = "/sdcard/galrator.asr.demo/GalratorASR/conf";
    private String szCfgFile    = szConfFolder+"/default.session";
    /**
     * Set by initLanguage to the conf folder's languages/<lang>/builtin/binaries directory and
     * written into the "rp" section's "path" entry.
     */
    private String loadGramPath = "";
    /**
     * Read by the worker when a recognition starts, so a value set while a recognition is running
     * applies only to the next run.
     */
    private int dictionaryType = 0;
    /**
     * Set by stopLASR while a recognition runs; the worker checks it after Recog returns, skips
     * the results, and clears it.
     */
    private volatile boolean bStopped = false;
    private ASRIniFile oIniFile;
    private ASRIniFile.ASRSection oSection;
    /**
     * True only after initLASR has found the language folder and initLanguage has succeeded; every
     * public start, stop and uninit call is ignored while it is false.
     */
    private boolean bInited = false;
    /**
     * Recomputed by the worker before each Recog; it is true only for dictionary types 6 and 8,
     * where the engine is asked for 3 hypotheses and later hypotheses may be appended to the
     * result.
     */
    private boolean bIsNeedMultiRecogResult = false;

    /**
     * The worker loop condition; uninitLASR clears it so that the thread leaves its loop once the
     * current pass ends.
     */
    private volatile boolean bWorking = false;
    /**
     * Request flag handed from startLASR to the worker; the worker clears it as soon as it takes
     * the request, so one startLASR gives one recognition.
     */
    private volatile boolean bStartASR = false;
    /**
     * True from the moment the worker takes a request until Recog returns; stopLASR uses it to
     * decide whether there is a running recognition to stop.
     */
    private boolean bStartRecog = false;
    /**
     * Static, so all instances share one window; it is set in initLASR, cleared in uninitLASR, and
     * dereferenced by the event callback and by result delivery.
     */
    private static CTopWnd mTopwnd;
    /**
     * Opened in append mode by initLASR; each processed hypothesis adds a line to it, and
     * uninitLASR closes it and sets it back to null.
     */
    private FileOutputStream mVoiceCommandLog = null;


    /**
     * Worker loop: it polls the request flag every 100 ms, configures the instance for the
     * requested dictionary type, runs one recognition and reports the results, then goes back to
     * polling.
     */
    private class RecogThread extends Thread {
		public void run() {
            bWorking = true;
            while (bWorking) {
                if (!bStartASR) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                Log.d(LOGTAG,"ASR state: started");
                // Set before the flag is consumed so that stopLASR, seeing bStartRecog, knows a
                // recognition is under way even before Recog starts.
                bStartRecog = true;
                setStartASR(false);
                // For example, loadLang "fr-fr" gives "rp_fr-fr/", so dictionary type 2 loads
                // "rp_fr-fr/0", "rp_fr-fr/2" and "rp_fr-fr/12".
                String temp_dir = "rp_" + loadLang + "/";
                try {

                    if (oInstance != null) {

                        Log.d(LOGTAG, "dictionaryType: " + dictionaryType);
                        // Selects the recognition objects for the requested dictionary type
                        oInstance.ClearROs();
                        // Type 1 loads only RO "1". Every other type starts with RO "0" and adds
                        // more: type 3 and any value not listed get "0" alone, and types 9 and 23
                        // add "16".
                        if (dictionaryType == 1) {
                            oInstance.AddRO(temp_dir + "1");
                        }
                        else {
                            oInstance.AddRO(temp_dir + "0");
                            if (dictionaryType == 2) {
                                oInstance.AddRO(temp_dir + "2");
                                oInstance.AddRO(temp_dir + "12");
                            } else if (dictionaryType == 3) {

                            } else  if (dictionaryType == 4) {
                                oInstance.AddRO(temp_dir + "4");
                            } else  if (dictionaryType == 5) {
                                oInstance.AddRO(temp_dir + "5");
                                oInstance.AddRO(temp_dir + "15");
                            } else  if (dictionaryType == 6) {
                                // RO "6" is added only if its binary exists under the language's
                                // builtin/binaries folder, while "16" is added either way; type 8
                                // below does the same with "8" and "18".
                                File file=new File(szConfFolder + "/languages/" + loadLang + "/builtin/binaries/"+ temp_dir + "6");
                                if(file.exists()){
                                    oInstance.AddRO(temp_dir + "6");
                                }
                                oInstance.AddRO(temp_dir + "16");
                            }
                            else if (dictionaryType == 8) {
                                File file=new File(szConfFolder + "/languages/" + loadLang + "/builtin/binaries/"+ temp_dir + "8");
                                if(file.exists()){
                                    oInstance.AddRO(temp_dir + "8");
                                }
                                oInstance.AddRO(temp_dir + "18");
                            }
                            else if (dictionaryType == 9 || dictionaryType == 23) {
                                oInstance.AddRO(temp_dir + "16");
                            }
                            else if (dictionaryType == 21) {
                                oInstance.AddRO(temp_dir + "7");
                                oInstance.AddRO(temp_dir + "16");
                            } else if (dictionaryType == 22) {
                                oInstance.AddRO(temp_dir + "9");
                                oInstance.AddRO(temp_dir + "16");
                            }
                        }

                        // When the registered source's class name contains the checked package
                        // prefix, it is cast to BoardAudioSource and given the instance's sampling
                        // frequency, so that captured audio matches what the instance expects.
                        ASRAudioSource source =  aoCallbackManager.GetAudioSource();
                        if (source.getClass().getName().contains("com.synoria")) {
                            int frequency = oInstance.GetSamplingFrequency();
                            Log.d(LOGTAG, "onItemSelected - setFrequency="+frequency);
                            ((BoardAudioSource) source).SetSamplingFrequency(frequency);
                        }

                    } else {
                        Log.d(LOGTAG, "oInstance == null");
                        // Returning here ends run() and so the worker thread itself; a later
                        // startLASR is then never served.
                        return;
                    }
                } catch (ASRException e) {
                    Log.e(LOGTAG, "An exception (" + e.GetName() + ") has been thrown.");
                    Log.e(LOGTAG, e.GetMessage());
                    Log.e(LOGTAG, e.GetCallStack());
                }

                Log.d(LOGTAG,"RecogThread - starting");
                String recogID = "";
                try {
                    // Turns end-point detection on before each recognition. Types 6 and 8 ask for
                    // three hypotheses; for all other types the multi-result flag is cleared so
                    // that the result loop stops after the first hypothesis.
                    oInstance.SetParameter("EpdMode", "ON");
                    oInstance.SetRecogMode("OFF", "NORMAL");
                    if (dictionaryType == 6 || dictionaryType == 8) {
                        oInstance.SetParameter("NumOfHypothesys", "3");
                        bIsNeedMultiRecogResult = true;
                    }
                    else {
                        bIsNeedMultiRecogResult = false;
                    }
                    Log.d("TAG", "oInstance.Recog");
                    // Blocks until the engine finishes, and the audio source is closed right
                    // afterwards; an ASRException skips the close and is only logged, and the loop
                    // still goes on to result handling.
                    recogID = oInstance.Recog(bBlocking ? "Blocking" : "NonBlocking");
                    oAudioSource.Close();

                } catch (ASRException e) {
                    Log.e(LOGTAG,"RecogThread - exception in recogID="+recogID);
                    Log.e(LOGTAG,"RecogThread - exception message="+e.GetMessage());
                    e.printStackTrace(System.err);
                }
                // Cleared before the stop check so that stopLASR's wait loop, which tests
                // bStartRecog, can end.
                bStartRecog = false;
                // A stopped run consumes the stop flag and reports nothing, so the next run starts
                // with bStopped false.
                if(bStopped ) {
                    setStoped(false);
                }
                else {
                    // Retrieving and displaying the recognition results
                    getResults();
                }
                Log.d(LOGTAG,"RecogThread - done");
            }
        }
    }

	
	/**
	 * Synchronized setter for the request flag; it is called by startLASR, stopLASR, initLASR and
	 * the worker.
	 */
	synchronized void setStartASR(boolean start) {
        Log.d(LOGTAG, "setStartASR: " + start);
		bStartASR = start;
	}
	/**
	 * Synchronized setter for the stop flag; stopLASR sets it and the worker clears it after a
	 * stopped run.
	 */
	synchronized void setStoped(boolean stop) {
        Log.d(LOGTAG, "setStoped: " + stop);
		bStopped = stop;
	}
	/**
	 * Changes the type for the next recognition only; unlike startLASR, it neither checks bInited
	 * nor requests a run.
	 */
	public void setDictionaryType(int type) {
		dictionaryType = type;
	}
	
	/**
	 * Does nothing before initLASR has succeeded. The type is stored before the flag is raised, so
	 * the worker reads the new type when it picks up the request.
	 */
	public void startLASR(int type) {
    	if(bInited) {
            Log.d(LOGTAG,"startLASR");
    	   dictionaryType = type;
    	   setStartASR(true);
        }
	}
	
    /**
     * Withdraws a pending request. If a recognition is running, it marks the run as stopped, waits
     * for the audio source, and then stops it so that the blocking Recog returns.
     */
    public void stopLASR() {
    	if(bInited) {
    	    Log.d(LOGTAG,"stopLASR");
    		setStartASR(false);
            if(bStartRecog) {
                setStoped(true);
                boolean bTimeout = false;
                int i = 0;
                // It waits while the recognition is running and the source is either stopped or
                // not in state 1, sleeping 100 ms per pass; after 51 sleeps, about five seconds, i
                // passes 50 and the wait gives up.
                while (bStartRecog && (aoCallbackManager.GetAudioSource().IsStopped() || oAudioSource.GetState() != 1)) {
                    Log.d(LOGTAG, "stopping ASR...");
                    if (i++ > 50) {
                        bTimeout = true;
                        break;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
                // Cleared here as well as by the worker, so that a second stopLASR does not wait
                // again.
                bStartRecog = false;

                // The source is stopped only when the wait ended without a timeout; after a
                // timeout the run keeps going, and bStopped stays set for the worker to consume.
                if(!bTimeout)
                    aoCallbackManager.GetAudioSource().Stop();
                else
                    Log.d(LOGTAG,"Stopping ASR timeout");
                Log.d(LOGTAG,"onClick - recogButton STOP done");
            }
        }
    }
	
	/**
	 * asrFolder is concatenated directly with "ASR/conf", so it must end with a separator. The log
	 * file is opened even when initialisation is skipped or fails, and initialisation runs only
	 * once until uninitLASR.
	 */
	public void initLASR(CTopWnd topwnd, String currLang, String asrFolder,String sessionDir) {
        if(mVoiceCommandLog == null) {
            try {
                mVoiceCommandLog = new FileOutputStream(new File(asrFolder + File.separator + "ASR/log.txt"), true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    	if(!bInited) {
            // All later paths derive from this folder: the session file, the language folders and
            // the RO binaries.
            szConfFolder = asrFolder + "ASR/conf";
            szCfgFile    = szConfFolder+"/default.session";
    		mTopwnd = topwnd;
            File configFile = new File(szCfgFile);
            RandomAccessFile fRandAcc = null;
            // Makes the "path" entry of the session file point to the conf folder
            try {
                // Without a session file initLASR returns early, leaving bInited false, so every
                // later start, stop and uninit call does nothing.
                if(!configFile.exists())
                    return;

                fRandAcc=new RandomAccessFile(configFile,"rw");

                long pointer = 0;
                while(true)
                {
                    String strLine = fRandAcc.readLine();
                    if(strLine == null)
                        break;

                    // Only the first line whose trimmed text starts with "path" is considered, and
                    // it is rewritten only when it differs from "path"="<conf folder>".
                    if(strLine.trim().startsWith("\"path\""))
                    {
                        if(!strLine.trim().equals("\"path\"="+"\""+szConfFolder+"\""))
                        {
                            // The bytes after the path line are read into memory first, because
                            // the new line may be longer or shorter than the old one and the tail
                            // has to be written back after it.
                            pointer = fRandAcc.getFilePointer();
                            byte[] byteArrBuf=new byte[(int)(configFile.length()-pointer)];
                            // read the rest of the file
                            fRandAcc.read(byteArrBuf);
                            // This steps back over the line and one terminator byte. For example,
                            // a 20-character line read with the pointer at 120 gives a rewrite
                            // position of 99.
                            pointer = pointer - (strLine.length() + 1);
                            fRandAcc.close();
                            fRandAcc = new RandomAccessFile(configFile, "rw");
                            //move to index
                            fRandAcc.seek(pointer);
                            // The replacement line is written at the old line's position, starting
                            // with a space and ending in "\r"; pointer then moves past it so that
                            // the saved tail follows immediately.
                            String strAdd = " \"path\"="+"\""+szConfFolder+"\"\r";
                            fRandAcc.write(strAdd.getBytes());
                            pointer += strAdd.length();
                            fRandAcc.close();
                            fRandAcc = new RandomAccessFile(configFile, "rw");
                            fRandAcc.seek(pointer);
                            // write the read array
                            fRandAcc.write(byteArrBuf);
                            // Truncating at the end of the tail removes leftover bytes when the
                            // new line is shorter than the old one.
                            fRandAcc.setLength(fRandAcc.getFilePointer());
                            fRandAcc.close();
                        }
                        break;
                    }
                }
            }
            catch(Exception e)
            {
                // A session file that cannot be read or rewritten leaves ASR uninitialised.
                Log.e(LOGTAG, "Cannot update " + szCfgFile + ": " + e);
                return;
            }
            finally
            {
                try {
                    if(fRandAcc != null)
                        fRandAcc.close();
                } catch (IOException e) {
                }
            }
    		try {
    			oASR = new ASR();
                // Creates the configuration object; it allows to select some engine-specific options
                oConfiguration = oASR.new ASRConfiguration(szCfgFile);
                oIniFile = oConfiguration.GetConfigurationIniFile();
                oSection = oIniFile.GetFirstSection("options");
    		} catch (ASRException e) {
                Log.e(LOGTAG, "An exception ("+e.GetName()+") has been thrown.");
                Log.e(LOGTAG, e.GetMessage());
                Log.e(LOGTAG,e.GetCallStack());
    		}

            // Country codes are compared ignoring case, so "fr_ca" gives "fr-ca". Any code not in
            // the list, for example "NL", falls back to "en-us".
            if(currLang.compareToIgnoreCase("GB")==0)
                loadLang = "en-us";
            else
            if(currLang.compareToIgnoreCase("FR")==0)
                loadLang = "fr-fr";
            else
            if(currLang.compareToIgnoreCase("FR_CA")==0)
                loadLang = "fr-ca";
            else
            if(currLang.compareToIgnoreCase("ES")==0)
                loadLang = "es-es";
            else
            if(currLang.compareToIgnoreCase("MX")==0)
                loadLang = "es-mx";
            else
                if(currLang.compareToIgnoreCase("ES_US")==0)
                    loadLang = "es-us";
            else
            if(currLang.compareToIgnoreCase("IT")==0)
                loadLang = "it-it";
            else
            if(currLang.compareToIgnoreCase("DE")==0)
                loadLang = "de-de";
            else
            if(currLang.compareToIgnoreCase("PT")==0)
                loadLang = "pt-pt";
            else if(currLang.compareToIgnoreCase("BR")==0)
                loadLang = "pt-br";
            else
                loadLang = "en-us";

            // Only initialise when the language folder is present
            File dicRoFile = new File(szConfFolder+"/languages/"+loadLang);
            // Initialisation completes only when the language folder exists and the session and
            // instance are created. Otherwise bInited stays false and no worker is started.
            if(dicRoFile.exists()) {
                // A failed initLanguage leaves bInited false and starts no worker, but the engine
                // and configuration objects created above are kept.
                if(!initLanguage(sessionDir))
                    return;
                setStartASR(false);
                setStoped(false);
                // Flags are reset before bInited is set and the worker starts, so the worker's
                // first poll sees neither a stale request nor a stale stop.
                bInited = true;
                if (recogThread == null) {
                    recogThread = new RecogThread();
                    recogThread.start();
                }
            }
    	}
    }
    
    /**
     * The log file is closed even if ASR was never initialised. Engine objects are released only
     * when the audio source reaches its expected state within the wait; after a timeout they are
     * left alone, yet bInited is still cleared.
     */
    public void uninitLASR() {
        if(mVoiceCommandLog != null) {
            try {
                mVoiceCommandLog.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mVoiceCommandLog = null;
        }
    	if(bInited) {
            Log.d(LOGTAG,"onDestroy - RELEASING ASR INSTANCE ");
            // Cleared first so that the worker leaves its loop after the current pass instead of
            // waiting for another request.
            bWorking = false;
            stopLASR();
            boolean bTimeout = false;
            int i = 0;
            // Unlike stopLASR, it waits until the source reports that it is stopped and is in
            // state 1, with the same limit of about five seconds.
            while (aoCallbackManager.GetAudioSource().IsStopped() == false || oAudioSource.GetState() != 1) {
                Log.d(LOGTAG, "uniniting ASR...");
                if (i++ > 50) {
                    bTimeout = true;
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if(!bTimeout) {
                try {
                    // A one-second pause before the release calls.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    // Objects are released in the reverse order of their creation: instance, then
                    // session, then configuration, then engine.
                    if(oInstance!=null) {
                        // Releases the ASR Instance
                        oInstance.Release();
                    }
                    if(oSession!=null) {
                        // Closes the Session
                        oSession.Release();
                    }
                    Log.d(LOGTAG,"SESSION RELEASED");
                    if(oConfiguration!=null) {
                        // Releases the ASR Configuration object
                        oConfiguration.Release();
                    }
                    if(oASR!=null) {
                        // Closes the ASR engine
                        oASR.Release();
                    }
                } catch (ASRException e) {
                    Log.e(LOGTAG, "An exception (" + e.GetName() + ") has been thrown.");
                    Log.e(LOGTAG, e.GetMessage());
                    Log.e(LOGTAG, e.GetCallStack());

                }

            }
            else {
                Log.d(LOGTAG,"Uniniting ASR timeout");
            }
            Log.d(LOGTAG, "onDestroy - DONE");
            mTopwnd = null;
            recogThread = null;
            bInited = false;
        }
    }

    /**
     * Writes the language and RO path into the in-memory configuration, then creates a new session
     * and instance with LIN16 audio and connects a new BoardAudioSource and this listener through
     * a new callback manager. It returns false on an engine exception or a missing instance.
     */
    public boolean initLanguage(String session) {
        Log.d(LOGTAG,"Init - IN");
        try {
            // initLASR always sets loadLang before calling this method, so the query of the
            // languages/load entry and the "en-us" default are used only when it is called in
            // other ways.
            if (loadLang == null || loadLang.equals(""))
                loadLang = oIniFile.Query("languages", "load");
            if (loadLang == null)
                loadLang = "en-us";//default language

            // The existing "load" and "path" entries are removed before insertion, so each section
            // ends up with one entry holding the new value.
            oSection = oIniFile.GetFirstSection("languages");
            oSection.RemoveEntry("load");
            oSection.InsertEntry("load", loadLang);

            loadGramPath = szConfFolder;
            loadGramPath += "/languages/" + loadLang + "/builtin/binaries" ;

            oSection = oIniFile.GetFirstSection("rp");
            oSection.RemoveEntry("path");
            oSection.InsertEntry("path",loadGramPath);
            Log.d(LOGTAG,"Init - RO path="+loadGramPath);
            // A session from an earlier call is released before it is replaced.
            if(oSession!=null)
                oSession.Release();
            // Creates the session object; it allows to select some session-specific options
            oSession = oASR.new ASRSession(oConfiguration, session);
            Log.d(LOGTAG,"SESSION OPENED");
            // Creates the ASR engine instance
            oInstance = oSession.new ASRInstance();
            if (oInstance == null) {
                Log.d(LOGTAG, "oInstance == null");
                return false;
            }
            oInstance.SetParameter("AudioMode", "LIN16");
            Log.d(LOGTAG,"INSTANCE OPENED");
            Log.d(LOGTAG, "Id: "+oInstance.GetId());
            Log.d(LOGTAG, "State: "+oInstance.GetState());

            // Creates an callback manager
            aoCallbackManager = new ASRCallbackManager();
            oAudioSource = new BoardAudioSource();
            aoCallbackManager.SetAudioSource(oAudioSource);
            Log.d(LOGTAG,"AUDIO SOURCE REGISTERED");
            // Set the listener
            aoCallbackManager.SetEventListener(this);
            // Enables all events
            oInstance.EnableEvent(null, true);

            Log.d(LOGTAG,"EVENT LISTENER REGISTERED");
            // Registers the CallbackManager to receive ASR callbacks
            oInstance.RegisterCallbacks(aoCallbackManager);

        }
        // Catches oASR exceptions
        catch (ASRException e) {
            // Prints error information
            Log.e(LOGTAG, "An exception ("+e.GetName()+") has been thrown.");
            Log.e(LOGTAG,e.GetMessage());
            Log.e(LOGTAG,e.GetCallStack());
            return false;
        }
        Log.d(LOGTAG,"init - DONE");
        return true;
    }

    /**
     * Logs each event. Start events call the window's NotifyAvailable and end events call
     * NotifyProcessing. Voice events are checked in a separate if, so an event that also matches
     * an earlier branch is logged by both.
     */
    @Override
    public void OnEventCallback(ASREvent event) {
        Log.i(LOGTAG, "OnEventCallback EVENT " + event.GetDescription() + " SIGNALED by " + event.GetSource());
        // If it is an audio event ...
        if(event instanceof ASRAudioEvent) {
            Log.i(LOGTAG, "OnEventCallback STATE = " + ((ASRAudioEvent)event).GetState());

        }
        else
        if(event instanceof ASRStartEvent) {
            Log.i(LOGTAG, "OnEventCallback OPERATION = " + ((ASRStartEvent)event).GetOperation());

            // mTopwnd is static and cleared by uninitLASR, so this call depends on the window set
            // by initLASR.
            mTopwnd.NotifyAvailable();
        }
        else
        if(event instanceof ASREndEvent) {
            Log.i(LOGTAG, "OnEventCallback OPERATION = " + ((ASREndEvent)event).GetOperation());
            Log.i(LOGTAG, "OnEventCallback STOPPED = " + ((ASREndEvent)event).HasBeenStopped());

            mTopwnd.NotifyProcessing();
        }
        else
        if(event instanceof ASRModeSwitchedEvent) {

        }

        else
        if(event instanceof ASRPartialResultsEvent) {

        }
        else
            if (event instanceof ASRRestartEvent) {
                ASRRestartEvent restartEvent = (ASRRestartEvent) event;
                try {
                    Log.d(LOGTAG, ">>>>>>>>>>>>>>>> EVENT RESTART reason="+restartEvent.GetReason());
                } catch (Exception e) {
                }
            }



        // If it is a voice-related event ...
        if(event instanceof ASRVoiceEvent) {
            // Voice events get their state logged no matter which of the branches above ran.
            Log.i(LOGTAG, "OnEventCallback Details:");

            Log.i(LOGTAG, "OnEventCallback STATE = " + ((ASRVoiceEvent)event).GetState());
        }
    }

    /**
     * Called only by the worker after a recognition that was not stopped; an engine exception here
     * is only logged, so the window receives no result for that run.
     */
    private void getResults() {
        try {
            TestObj_RecResults(oInstance);
        }
        catch (ASRException e) {
            Log.d(LOGTAG,"exception in getResults");
            e.printStackTrace(System.err);
        }
    }


    /** Test oASR.ASRInstance.ASRRecRes object */
    public void TestObj_RecResults(ASRSession.ASRInstance oInstance) throws ASRException
    {
        // Builds one result from the current recognition and delivers it with ProcessLASRResult:
        // the first hypothesis becomes the best one, and later hypotheses are appended only in
        // multi-result mode.
        WriteLog("RECOGNITION RESULTS");

        if (oInstance == null) {
            Log.d(LOGTAG, "oInstance == null");
            return;
        }
        // Get results
        ASRInstance.ASRRecRes oRes=oInstance.new ASRRecRes();

        if(oRes!=null) {

            // If there are hypothesis...
            int nOfHypothesis = oRes.GetNumOfHypothesis();
            // With no hypotheses the window still gets a call, with zero confidence, ids and type,
            // an empty text and an empty multi result.
            if(nOfHypothesis>0) {
                // Print some global result information
                WriteLog("Winner RO: " + oRes.GetROIdentifier() + "." + (oRes.GetRORule()).GetText("UTF-8"));
                WriteLog("CPUTime: " + oRes.GetCPUTime());
                WriteLog("Speech Limits: [" + oRes.GetSpeechStartPoint("FRAMES") + "," + oRes.GetSpeechEndPoint("FRAMES") + "]");
                WriteLog("Rejection: " + oRes.GetRejectionAdvice());
                WriteLog("SNR: " + oRes.GetSNR());
                // Loop on hypothesis
                String hypLogString = "";
                // These best values are taken only from hypothesis 0; later hypotheses change
                // multiLASRResult and bHaveMultiResult but never the best confidence, id, text or
                // type.
                String bestText = null;
                float  bestConfident = 0;
                int bestType = -1;
                int bestId = 0;
                boolean bHaveMultiResult = false;
                int tempId;
                float tempConfidence;
                int tempType;
                String tempText;
                String multiLASRResult = null;
                // When multi-result mode is off, the loop breaks after hypothesis 0, so only that
                // hypothesis is logged, written to the file and used.
                for(int i=0;i<nOfHypothesis;i++) {
                    WriteLog("HYPO n. " + i);
                    hypLogString += "\r\n---" + i + "---";
                    ASRInstance.ASRRecRes.ASRHypo oHyp = oRes.new ASRHypo(i);
                    tempId = 0;
                    tempConfidence = 0;
                    tempType = -1 ;
                    tempText = "";
                    if (oHyp != null) {
                        // Print some information about hypothesis
                        WriteLog("RO: " + oHyp.GetROIdentifier() + "." + (oHyp.GetRORule()).GetText("UTF-8"));
                        WriteLog("Text: " + (oHyp.GetText()).GetText("UTF-8"));
                        WriteLog("AcousticScore: " + oHyp.GetAcousticScore());
                        WriteLog("Confidence: " + oHyp.GetConfidence());
                        tempText = (oHyp.GetText()).GetText("UTF-8").toString();
                        hypLogString +=  "," + (oHyp.GetText()).GetText("UTF-8") + "," + oHyp.GetConfidence() ;
                    }

                    // Get results related to current hypothesis
                    ASRInstance.ASRNLPRes oNLPRes = oInstance.new ASRNLPRes(i);
                    // The NLP value is the string found by walking the interpretation tree; it is
                    // used both as the numeric command id and in the "id,$address" parsing below.
                    String nlpResult = TestObj_NLPResults(oNLPRes,i);
                    hypLogString += "," + nlpResult;
                    oNLPRes.Release();

                    // Each processed hypothesis adds one tab-separated line with time, text, NLP
                    // id, confidence and SNR, and the file is flushed after each write.
                    if (mVoiceCommandLog != null){
                        String voiceCommandLog = "\nTime: " + new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(new Date(System.currentTimeMillis()))
                                + "\t" + "Text: " + (oHyp.GetText()).GetText("UTF-8")
                                + "\t" + "ID: " + nlpResult
                                + "\t" + "Confidence: " + oHyp.GetConfidence()
                                + "\t" + "SNR: " + oRes.GetSNR();
                       try {
                                mVoiceCommandLog.write(voiceCommandLog.getBytes());
                                mVoiceCommandLog.flush();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                     }
                    // The RO category is the last part of the RO identifier
                    String roIdentifier = oHyp.GetROIdentifier();
                    // The category is the number after the last "/" of the RO identifier, for
                    // example "rp_en-us/16" gives 16.
                    int ROCategory = Integer.parseInt(roIdentifier.substring(roIdentifier.lastIndexOf("/") + 1));
                    int voiceID = 0;
                    // A non-numeric NLP value such as "12,$3" leaves voiceID at 0; category 6
                    // parses it below.
                    try {
                        voiceID = Integer.parseInt(nlpResult);
                    } catch (NumberFormatException e) {
                    }
                        tempConfidence = oHyp.GetConfidence();
                        tempType = ROCategory;
                    oHyp.Release();
                    // Category 6 values hold an id and an address in either order. For "12,$3",
                    // "$" is at index 3 and "," at 2, giving voiceID 12 and address 3; for "$3,12"
                    // the "$" is first, which gives the same pair. An empty address such as "12,$"
                    // keeps address_ID at -1.
                    int flagIndex = nlpResult.indexOf("$");
                    int splitFlag = nlpResult.indexOf(",");

                    boolean bIsFlagFront = false;
                    int address_ID = -1;
                    // Command results may carry "id,$address" or "$address,id"
                    if (ROCategory == 6 && flagIndex >= 0 && splitFlag >= 0) {
                        bIsFlagFront = flagIndex == 0;
                        String str1;
                        String str2;
                        if (bIsFlagFront) {
                            str1 = nlpResult.substring(splitFlag + 1);
                            str2 = nlpResult.substring(flagIndex + 1, splitFlag);
                        } else {
                            str1 = nlpResult.substring(0, splitFlag);
                            str2 = nlpResult.substring(flagIndex + 1);
                        }
                        voiceID = Integer.parseInt(str1);
                        if (str2.length() > 0) {
                            address_ID = Integer.parseInt(str2);
                        }
                    }
                    tempId = voiceID;

                    // The format depends on the category. Category 6 with a nonzero id gives
                    // "7,id:addr" for negative ids and "4,id:addr" otherwise, so id 12 with
                    // address 3 gives "4,12:3". Categories 7 and 9 give "1," plus id minus 10000
                    // below 40000, so 10025 gives "1,25:-1", and "2," plus id minus 40000
                    // otherwise, so 45000 gives "2,5000:-1". Any other category keeps the raw NLP
                    // value.
                    if (i == 0) {
                        multiLASRResult = nlpResult;
                        if (ROCategory == 6
                                && voiceID != 0) {
                            multiLASRResult = (voiceID < 0 ? 7 : 4) + "," + voiceID + ":" + address_ID;
                        } else if (ROCategory == 7
                                || ROCategory == 9) {
                            multiLASRResult = (voiceID < 40000 ? 1 : 2) + "," +
                                    (voiceID < 40000 ? voiceID - 10000 : voiceID - 40000) + ":" + address_ID;
                        } else if (ROCategory == 8) {
                            if (voiceID == 0) {
                                // Category 8 gives "5,<text>" when no numeric id was found and
                                // "6,<id>" when one was.
                                multiLASRResult = 5 + "," + tempText;
                            } else {
                                multiLASRResult = 6 + "," + voiceID;
                            }
                        }
                        bestConfident = tempConfidence;
                        bestText = tempText;
                        bestType = tempType;
                        bestId = tempId;
                        if (bIsNeedMultiRecogResult == false) {
                            break;
                        }
                    }
                    // In multi-result mode a later hypothesis is appended only if its confidence
                    // is at least 0.4 and it is compatible with hypothesis 0: both in categories
                    // 6, 7 or 9 with a nonzero id, or both in category 8. For example, "4,12:3"
                    // plus a category 7 hypothesis with id 10005 gives "4,12:3$1,5:-1".
                    if (i > 0 && tempConfidence >= 0.4 && bIsNeedMultiRecogResult == true) {
                        if ((bestType == 6 || bestType == 7 || bestType == 9)
                                && (tempType == 6 || tempType == 7 || tempType == 9) && tempId != 0) {
                            multiLASRResult += "$";
                            if (ROCategory == 6) {
                                multiLASRResult += (tempId < 0 ? 7 : 4) + "," + tempId + ":" + address_ID;
                            } else if (ROCategory == 7
                                    || ROCategory == 9) {
                                multiLASRResult += (tempId < 40000 ? 1 : 2) + "," +
                                        (tempId < 40000 ? tempId - 10000 : tempId - 40000) + ":" + address_ID;
                            }
                            bHaveMultiResult = true;

                        } else if (bestType == 8 && ROCategory == 8) {
                            multiLASRResult += "$";
                            bHaveMultiResult = true;
                            if (tempId == 0) {
                                multiLASRResult += 5 + "," + tempText;
                            } else {
                                multiLASRResult += 6 + "," + tempId;
                            }
                        }
                    }
                }

                // The reported confidence is adjusted: an SNR above 0 and below 10 replaces it
                // with 0.111111, and otherwise a confidence between 0.4 and 0.5 is lowered by 0.1,
                // so 0.45 becomes 0.35.
                if((oRes.GetSNR() <10 && oRes.GetSNR() >0) ) {
                    bestConfident = 0.111111f;
                }
                else if((bestConfident > 0.4) && (bestConfident < 0.5)){
                    bestConfident = (float) (bestConfident - 0.100000);
                }
                Log.d(LOGTAG, "ProcessLASRResult: "+bestText+"( "+bestConfident+")");

                // bHaveMultiResult is true only if at least one later hypothesis was appended
                // after a "$".
                mTopwnd.ProcessLASRResult(bestConfident, bestId, bestText, bestType, bHaveMultiResult, multiLASRResult);
            }

            else {
                // There are no hypothesis: the object has been rejected
                WriteLog("No result has been produced!");
                mTopwnd.ProcessLASRResult(0, 0,"", 0, false, "");
            }
            // Release the results object
            oRes.Release();
        }

    }



    /** Test oASR.ASRInstance.ASRNLPRes object */
    public String TestObj_NLPResults(ASRInstance.ASRNLPRes oRes,int iHyp) throws ASRException {
        // Returns the value found for the last interpretation, or "" when there are none or iHyp
        // is negative.
        String result="";
	    if(iHyp >= 0) {
	        // Loop on interpretations
	        for (int i = 0; i < oRes.GetNumOfInterpretations(); i++) {
	            WriteLog("INTERPRETATION n. " + i);
	            ASRInstance.ASRNLPRes.ASRNLPIntpr oInt = oRes.new ASRNLPIntpr(i);
	            result = TestObj_NLPInterpretation(oInt);
	            oInt.Release();
	        }
	    }
        return result;
    }
    /** Test oASR.ASRInstance.ASRNLPRes.ASRNLPIntpr object */

    public String TestObj_NLPInterpretation(ASRInstance.ASRNLPRes.ASRNLPIntpr oInt) throws ASRException {
        // A null interpretation gives ""; otherwise the result is taken from its root element's
        // tree.
        String result="";
        // Accepts null objects
        if(oInt!=null) {
	        // Get the root element
	        ASRInstance.ASRNLPRes.ASRNLPIntpr.ASRNLPEle oEle = oInt.GetRootElemet();
	        // Debug information...
	        result= TestObj_NLPElement(oEle);
	        // Release root element
	        oEle.Release();
        }
        return result;
    }
    // GetResults ID
    public String TestObj_NLPElement(ASRInstance.ASRNLPRes.ASRNLPIntpr.ASRNLPEle oEle) throws ASRException
    {
        // Walks the element tree depth-first. An element's own non-empty value is the provisional
        // result, but each son's result then replaces it in order, so the last son wins even when
        // its own result is "". For example, a root with sons "12" and "" returns "".
        String result = "";
        // Accepts null objects ...
        if(oEle!=null) {
	
	        // Prints general information
	        ASREncodedString oEncStr = oEle.GetName();
	        WriteLog("ELEMENT: " + (oEncStr == null ? "-" : oEncStr.GetText("UTF-8")));
	        WriteLog("Type: " + oEle.GetType());
	        // Gets a description of the element
	        oEncStr = oEle.ToBuffer("TEXT");
	        WriteLog("Description: " + (oEncStr == null ? "-" : oEncStr.GetText("UTF-8")));
	        // Confidence value
	        WriteLog("Confidence: " + oEle.GetConfidence());
	        WriteLog("NumOfSons: " + oEle.GetNumOfSons());
	        // Prints element's value
	        String sValue = "";
	
	        // Only these six element types produce a value; for any other type sValue stays "",
	        // and the result comes from the sons alone.
	        if (oEle instanceof ASRInstance.ASRNLPRes.ASRNLPIntpr.ASRIntNLPEle) {
	            sValue += (((ASRInstance.ASRNLPRes.ASRNLPIntpr.ASRIntNLPEle) oEle).GetValue());
	            WriteLog("Value: " + sValue);
	        } else if (oEle instanceof ASRInstance.ASRNLPRes.ASRNLPIntpr.ASRStringNLPEle) {
	            oEncStr = ((ASRInstance.ASRNLPRes.ASRNLPIntpr.ASRStringNLPEle) oEle).GetValue();
	            sValue += ((oEncStr == null ? "" : oEncStr.GetText("UTF-8")));
	            WriteLog("Value: " + sValue);
	        } else if (oEle instanceof ASRInstance.ASRNLPRes.ASRNLPIntpr.ASRBoolNLPEle) {
	            sValue += (((ASRInstance.ASRNLPRes.ASRNLPIntpr.ASRBoolNLPEle) oEle).GetValue());
	            WriteLog("Value: " + sValue);
	        } else if (oEle instanceof ASRInstance.ASRNLPRes.ASRNLPIntpr.ASRFloatNLPEle) {
	            sValue += (((ASRInstance.ASRNLPRes.ASRNLPIntpr.ASRFloatNLPEle) oEle).GetValue());
	            WriteLog("Value: " + sValue);
	        } else if (oEle instanceof ASRInstance.ASRNLPRes.ASRNLPIntpr.ASRDateNLPEle) {
	            oEncStr = ((ASRInstance.ASRNLPRes.ASRNLPIntpr.ASRDateNLPEle) oEle).GetValue();
	            sValue += (oEncStr == null ? "-" : oEncStr.GetText("UTF-8"));
	            WriteLog("Value: " + sValue);
	        } else if (oEle instanceof ASRInstance.ASRNLPRes.ASRNLPIntpr.ASRInvalidResNLPEle) {
	            oEncStr = ((ASRInstance.ASRNLPRes.ASRNLPIntpr.ASRInvalidResNLPEle) oEle).GetValue();
	            sValue += (oEncStr == null ? "-" : oEncStr.GetText("UTF-8"));
	            WriteLog("Value: " + sValue);
	        }
	        if (!sValue.equals(""))
	            result = sValue;
	
	
	        // Loop on sons
	        for (int i = 0; i < oEle.GetNumOfSons(); i++) {
	            ASRInstance.ASRNLPRes.ASRNLPIntpr.ASRNLPEle oE = oEle.GetSon(i);
	            result = TestObj_NLPElement(oE);
	            // Release son
	            oE.Release();
	        }
        }
        return result;
    }

	/**
	 * Returns the language folder name chosen by initLASR or initLanguage, or "" before either of
	 * them has run.
	 */
	public String GetLoadLanguage() {		
		return loadLang;
	}

    /** Writes a log message */
    public void WriteLog(String sLine)
    {
        // All result and NLP details go to the debug log under the class's log tag.
        Log.d(LOGTAG,sLine);
    }


}
