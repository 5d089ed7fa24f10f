package com.Galrator.AsrService;

import android.util.Log;

import com.galrator.asr.ASRAudioSource;
import com.galrator.asr.ASRParameterException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * FileAudioSource implements ASRAudioSource to provide audio input from file.
 */
public class FileAudioSource implements ASRAudioSource {

    private static final String LOGTAG = "FileAudioSource";

    boolean m_bIsStopped = true;

    RandomAccessFile m_oFile;
    String m_szFilePath = null;
    int m_nLength = 0;
    byte[] m_abyBuffer = null;
    int m_nWhere = 0;
    int m_nHowMany = 1024;

    /**
     * This method must be invoked before start method; it
     * stores the file name and loads the whole file into memory.
     * @param szFilePath File name.
     */
    public void SetFile(String szFilePath) throws ASRParameterException {

        m_szFilePath = szFilePath;

        RandomAccessFile oFile = null;

        try {
            oFile = new RandomAccessFile(m_szFilePath, "r");
        } catch (FileNotFoundException e) {
            Log.d(LOGTAG, "File '" + m_szFilePath + "' not found.");
            oFile = null;
        }

        // A missing file is reported as an invalid parameter, and any previously loaded buffer
        // and length stay in place.
        if ( oFile == null ) {
            throw new ASRParameterException(getClass().getName(), "SetFile", "String szFilePath", 1);
        }

        try {
            // The length is cast to int, so the whole file must fit in one Java array.
            m_nLength = (int)oFile.length();
            m_abyBuffer = new byte[m_nLength];
            oFile.readFully(m_abyBuffer);
        } catch (IOException e) {
            Log.d(LOGTAG, "Unable to load file '" + m_szFilePath + "'.");
            // A file that could not be read whole gives no audio.
            m_nLength = 0;
            m_abyBuffer = null;
            throw new ASRParameterException(getClass().getName(), "SetFile", "String szFilePath", 1);
        } finally {
            try {
                oFile.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Open audio session not required for file input.
     */
    public void Open() {
        Log.d(LOGTAG, "AudioOpen START");
        Log.d(LOGTAG, "AudioOpen END");
    }

    /**
     * Close audio session not required for file input.
     */
    public void Close() {
        Log.d(LOGTAG, "AudioClose START");
        Log.d(LOGTAG, "AudioClose END");
    }

    /**
     * Start file input.
     */
    public void Start() {
        
        Log.d(LOGTAG, "AudioStart START");
        
        m_bIsStopped = false;
        // Rewinds to the beginning of the loaded data, so each Start replays the file from the
        // first byte.
        m_nWhere = 0;
        
        Log.d(LOGTAG, "AudioStart END");
    }

    /**
     * Stop file input.
     */
    public void Stop() {
        
        Log.d(LOGTAG, "AudioStop START");
        
        m_bIsStopped = true;
        
        Log.d(LOGTAG, "AudioStop END");
    }

    /**
     * Test whether file input is stopped or not.
     * @return <code>true</code> if start input hasn't been
     *         invoce yet or the object has already been
     *         stopped by invoking the stop method.
     */
    public boolean IsStopped() {

        Log.d(LOGTAG, "AudioIsStopped START");

        boolean bRetVal = m_bIsStopped;
        
        Log.d(LOGTAG, "AudioIsStopped END");

        return bRetVal;
    }

    /**
     * Retrieve audio samples.
     * @return Audio samples.
     */
    public byte[] GetSampleBuffer() {
        
        Log.d(LOGTAG, "AudioGetSampleBuffer START");

        byte[] abyBuffer = null;
        
        // Data is returned whether or not Start or Stop was called; only m_nWhere tracks progress.
        if ( m_abyBuffer != null ) {
            // A negative chunk size returns the whole loaded array itself, not a copy, on every
            // call.
            if ( m_nHowMany < 0 ) {
                abyBuffer = m_abyBuffer;
            } else {
                // Returns chunks of at most m_nHowMany bytes, e.g. a 2500-byte file gives 1024,
                // 1024 and 452, then null.
                int nBufferLength = m_nLength - m_nWhere;
                if ( nBufferLength > 0 ) {
                    if ( nBufferLength > m_nHowMany ) {
                        nBufferLength = m_nHowMany;
                    }
                    abyBuffer = new byte[nBufferLength];
                    for ( int nRes = 0; nRes < nBufferLength; nRes++ ) {
                        abyBuffer[nRes] = m_abyBuffer[m_nWhere++];
                    }
                }
            }
        }
        
        Log.d(LOGTAG, "AudioGetSampleBuffer END");
        
        return abyBuffer;
    }
}
