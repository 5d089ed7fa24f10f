package com.Galrator.AsrService;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.galrator.asr.ASRAudioSource;

/**
 * BoardAudioSource implements ASRAudioSource to provide audio input
 * from board resources. All audio operations, that is open,
 * close, start, stop, get sample buffer, etc, are implemented
 * using Android AudioRecord.
 */
public class BoardAudioSource implements ASRAudioSource {

    private static final String LOGTAG = "BoardAudioSource";

    static final int m_nSource = MediaRecorder.AudioSource.MIC;
    /**
     * Static, so SetSamplingFrequency changes the rate for every instance; the new value is used
     * the next time Start creates a recorder.
     */
    static int m_nSampleRate = 16000;
    static final int m_nChannel = AudioFormat.CHANNEL_IN_MONO;
    static final int m_nFormat = AudioFormat.ENCODING_PCM_16BIT;

    AudioRecord m_oAudioRecord = null;
    boolean m_bIsStopped = true;
    byte[] m_abyBuffer = null;
    int m_nMaxLength = 4096;

    /**
     * Default constructor.
     */
    public BoardAudioSource() {
        m_oAudioRecord = null;
    }

    /**
     * Set sampling frequency.
     * @param nSamplingFrequency Sampling frequency.
     */
    public void SetSamplingFrequency(int nSamplingFrequency) {
        m_nSampleRate = nSamplingFrequency;
    }

    /**
     * Open audio input.
     */
    public void Open() {
    }

    /**
     * Close audio input.
     */
    public void Close() {
        if (m_oAudioRecord != null) {
            m_oAudioRecord.release();
        }
    }

    public int GetState() {
        // Throws NullPointerException until Start has created a recorder, because the field starts
        // out null.
        return m_oAudioRecord.getState();
    }

    /**
     * Start audio input.
     */
    public void Start() {

        Log.d(LOGTAG, "AudioStart START");

        try {
                        
            int nNewLength = AudioRecord.getMinBufferSize( m_nSampleRate, 
                                                            m_nChannel,
                                                            m_nFormat );            
            // getMinBufferSize returns a negative error code if the rate, channel and format
            // combination is not supported; then no recorder is created and the source stays
            // stopped.
            if ( (nNewLength != AudioRecord.ERROR_BAD_VALUE) && (nNewLength != AudioRecord.ERROR) ) {

                // Five times the platform minimum, e.g. a minimum of 1280 bytes gives 6400. The
                // same size is requested by each read in GetSampleBuffer.
                m_nMaxLength = nNewLength * 5;
                // A restart after Stop releases the recorder of the previous start first.
                if (m_oAudioRecord != null) {
                    m_oAudioRecord.release();
                }
                m_oAudioRecord = new AudioRecord( m_nSource, 
                                                  m_nSampleRate,
                                                  m_nChannel,
                                                  m_nFormat,
                                                  m_nMaxLength);

                try {
                    synchronized (this) {
                        // Holds this object's monitor and pauses for at most 70 ms between
                        // creating the recorder and starting it; an interrupt only prints the
                        // stack trace and recording still begins.
                        wait(70);
                    }
                } catch(InterruptedException e) {
                    e.printStackTrace();
                }

                m_oAudioRecord.startRecording();        
                m_abyBuffer = new byte[m_nMaxLength];
                // The source is marked running only once recording has started and the buffer
                // exists; Stop and GetSampleBuffer rely on this flag.
                m_bIsStopped = false;
            }
        } catch ( Exception e ) {
            Log.d(LOGTAG, "EXCEPTION");
        }

        Log.d(LOGTAG, "AudioStart END");
    }

    /**
     * Stop audio input.
     */
    public void Stop() {
        
        Log.d(LOGTAG, "AudioStop START");

        if ( m_bIsStopped == false ) {
            try {
                m_oAudioRecord.stop();
                m_bIsStopped = true;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        
        Log.d(LOGTAG, "AudioStop END");
    }

    /**
     * Test whether audio input is stopped or not.
     * @return <code>true</code> if start input hasn't been
     *         invoce yet or the object has already been
     *         stopped by invoking the stop method.
     */
    public boolean IsStopped() { return m_bIsStopped; }

    /**
     * Retrieve audio samples.
     * @return Audio samples.
     */
    public byte[] GetSampleBuffer() {

        byte[] abyMyBuffer = null;

        try {
            
            if ( m_bIsStopped == false ) {
                // Reads up to m_nMaxLength bytes into the shared buffer.
                int nReadBytes = m_oAudioRecord.read(m_abyBuffer, 0, m_nMaxLength);
                if ( (nReadBytes > 0) && 
                     (nReadBytes != AudioRecord.ERROR_INVALID_OPERATION) && 
                     (nReadBytes != AudioRecord.ERROR_BAD_VALUE) ) {
                    // Copies into an array of exactly the bytes read. Null is returned when
                    // stopped, on an error code, or when nothing was read.
                    abyMyBuffer = new byte[nReadBytes];
                    for ( int nIdx = 0; nIdx < nReadBytes; nIdx++ ) {
                        abyMyBuffer[nIdx] = m_abyBuffer[nIdx];
                    }
                }
            }
        } catch ( Exception e ) {
            Log.d(LOGTAG, "EXCEPTION");
        }

        return abyMyBuffer;
    }
    
    /**
     * Release AudioRecord resource.
     */
    protected void finalize () throws Throwable {
        if ( m_oAudioRecord != null ) {
            m_oAudioRecord.release();
        }
        super.finalize();
    }
}
