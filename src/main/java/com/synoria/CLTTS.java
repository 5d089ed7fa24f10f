/*
 * Wraps a speech engine for the top window. InitLTTS writes a session file of engine paths under
 * the app's data directory, creates the engine pointed at that file, speaks an initial text and
 * registers a completion listener. LoadSpeaker then picks a voice and language, Speak starts
 * further utterances, and UnInitLTTS waits for speech to end before closing the engine. The
 * volatile bIsReading flag is shared: Speak sets it, the completion callback clears it, and
 * UnInitLTTS polls it. Every other method needs the engine that InitLTTS creates.
 */
package com.synoria;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import galrator.tts.wrapper.LTTSWrapper;

public class CLTTS
{
	/**
	 * Set true only by Speak with iSpeakOnly 0, and cleared by the completion callback and by
	 * LoadSpeaker; volatile because the polling loop in UnInitLTTS reads it from another thread.
	 */
	public volatile boolean bIsReading;
	private LTTSWrapper myTts;
	private CTopWnd mTopwnd; 
	public CLTTS()
	{
		
	}
		
	/*** Listener methods*****/
	private LTTSWrapper.SpeechCompletedListener speechCompletedListener = new LTTSWrapper.SpeechCompletedListener() {
		@Override
		public void onSpeechCompleted() {
			// Cleared before the pause so a waiting UnInitLTTS loop can exit; the top window is
			// then notified through a static call 300 ms later.
			bIsReading = false;
			try{
				Thread.sleep(300);
			}catch(Exception e){
			}
			CTopWnd.OnTTSFinish();
			
		}
	};
	
	private LTTSWrapper.InitListener ttsInitListener = new LTTSWrapper.InitListener(){
        @Override
        public void onInit(int status) {
            // The status argument is not checked, so UTF-8 text encoding is requested whenever the
            // engine reports initialisation.
            myTts.setParam("TextEncoding", "utf-8");
        }
    };
    
	public void InitLTTS(CTopWnd topwnd, String strApkPath, String packageName, String strText)
	{   
		mTopwnd = topwnd;
		// The session file must be written before the engine is created and pointed at it; the
		// path built below is the same one initResFiles writes.
		initResFiles(strApkPath, packageName);
		myTts = new LTTSWrapper();	
		String strSession = Environment.getDataDirectory().toString()+"/data/"+packageName+"/default.session";
		myTts.setIniFile(strSession);
		myTts.init(ttsInitListener);
		myTts.speak(strText);
	 	myTts.setOnSpeechCompletedListener(speechCompletedListener);
	
	}
	
	public void UnInitLTTS()
	{
		// Blocks the caller, polling every 600 ms, until the completion listener clears
		// bIsReading or the caller is interrupted.
		while(bIsReading){
			try {
				Thread.sleep(600);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				break;
			}
		}	
		// After this the engine reference is null, so InitLTTS must run again before any other
		// call.
		myTts.close();
		myTts = null;
	}

	public boolean LoadSpeaker(String strSpeaker, String strLang) 
	{
		boolean bLoadOk = false;
		// The speaker is matched case-insensitively against the engine's voice list; a null list
		// or no match returns false and leaves the engine unchanged.
		String[] voices = myTts.queryVoices();
		if (voices != null)
		{
			boolean bExsit= false;
			for(int i = 0; i < voices.length; i++)
			{
				if(voices[i].compareToIgnoreCase(strSpeaker) == 0) {
					bExsit = true;
					break;
				}
			}
			if(bExsit){
				bIsReading = false;
				String realVName = strSpeaker;
				String realLanName=strLang;
				
				// Text before the first underscore is the base voice name, so "name_variant"
				// becomes "name"; an underscore at index 0 is left in place.
				if(strSpeaker.indexOf("_")>0){
					realVName = strSpeaker.substring(0, strSpeaker.indexOf("_"));
				}
				// Each known base name sets its own language code and replaces strLang; any other
				// name that passed the list check falls back to the first voice and en-US.
				if(realVName.compareToIgnoreCase("Allison")==0||realVName.compareToIgnoreCase("Susan")==0||
						realVName.compareToIgnoreCase("Dave")==0||realVName.compareToIgnoreCase("Steven")==0){
					realLanName = "en-US";
				}else if(realVName.compareToIgnoreCase("Kate")==0||realVName.compareToIgnoreCase("Simon")==0){
					realLanName = "en-GB";
				}else if(realVName.compareToIgnoreCase("Katrin")==0||realVName.compareToIgnoreCase("Stefan")==0){
					realLanName = "de";
				}else if(realVName.compareToIgnoreCase("Carmen")==0||realVName.compareToIgnoreCase("Jorge")==0){
					realLanName = "es-ES";
				}else if(realVName.compareToIgnoreCase("Giulia")==0||realVName.compareToIgnoreCase("Paola")==0||realVName.compareToIgnoreCase("Luca")==0){
					realLanName = "it";
				}else if(realVName.compareToIgnoreCase("Florence")==0||realVName.compareToIgnoreCase("Juliette")==0||realVName.compareToIgnoreCase("Bernard")==0){
					realLanName = "fr";
				}else if(realVName.compareToIgnoreCase("Charlotte")==0||realVName.compareToIgnoreCase("Olivier")==0){
					realLanName = "fr-CA";
				}else if(realVName.compareToIgnoreCase("Esperanza")==0){
					realLanName = "es-ES";
				}else if(realVName.compareToIgnoreCase("Linlin")==0||realVName.compareToIgnoreCase("Lisheng")==0){
					realLanName = "zh";
				}else if(realVName.compareToIgnoreCase("Saskia")==0||realVName.compareToIgnoreCase("Willem")==0){
					realLanName = "nl";
				}else{
					realVName = "Allison";
					realLanName = "en-US";
				}
				// Only the first letter is upper-cased, so "kate" becomes "Kate".
				realVName = realVName.substring(0, 1).toUpperCase()+realVName.substring(1);
				myTts.setVoice(realVName);
				myTts.setLanguage(realLanName);
				myTts.setVolume(100);
				
				bLoadOk = true;
			}
		}
		return bLoadOk;	
	}

	public void Speak(String speakText, int iSpeakOnly) 
	{
		// Any nonzero iSpeakOnly makes this call do nothing.
		if(iSpeakOnly == 0)
		{
			bIsReading = true;
			myTts.speak(speakText);
		}
	}
	
	/**
	 * Writes six "key" = "value" lines: the data folder (strPath + "TTS/data" if it exists,
	 * otherwise a fixed path), the lib folder under the app's data directory, the license file
	 * under strPath + "TTS", an empty log and trace file, and autodetect text format. strPath is
	 * concatenated as is, so it must end with a separator.
	 */
	private void initResFiles(String strPath, String packageName)	{
		
		String strDataPath = strPath+"TTS/data";
		String strTTS = strPath + "TTS";	
	    File bufferFile = new File(strDataPath);
	    String strSession ;
	    if(bufferFile.exists())	{
	    	strSession = "\"DataPath\" = \""+strDataPath+"\"";
	    }
	    else {
	    	strSession = "\"DataPath\" = \"/GalratorTTS/data\"";
	    }   
	    String strLocationDir = Environment.getDataDirectory().toString()+"/data/"+packageName;
	    bufferFile = new File(strLocationDir+"/default.session");

	    String strLib = "\"LibraryPath\" = \""+strLocationDir+"/lib\"";
	    String strLicense = "\"LicenseFile\" = \""+strTTS+"/LicenseCode.txt\"";
	    

		String[] strContent = {	strSession, strLib, strLicense, "\"LogFile\" = \"\"", 
				"\"TraceFile\" = \"\"", "\"TextFormat\" = \"autodetect\""};
		
		File trgFolderTTS = new File(strTTS);
		File trgFolderLib = new File(bufferFile.getParent());
		
		try {
			trgFolderTTS.mkdir();
			trgFolderLib.mkdir();
			// createNewFile returns false when the file already exists; the old file is then
			// deleted and recreated empty.
			if(!bufferFile.createNewFile()) {
				bufferFile.delete();
				bufferFile.createNewFile();
			
			}		
			PrintWriter pw = new PrintWriter(bufferFile);			
			for (int i = 0; i < strContent.length; i++ )
				pw.println(strContent[i]);						
			pw.close();			
		}catch(IOException ex) {
			ex.printStackTrace();
		}catch(SecurityException ex) {
			ex.printStackTrace();
		}
		
	}
	
}
