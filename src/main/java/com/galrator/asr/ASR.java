/*
 * Wraps a native speech-recognition engine through JNI as nested non-static classes, each reaching
 * its creator's native handle: ASR loads the native library, ASRConfiguration reads a session file
 * and engine facts, ASRSession opens a native session from it, and ASRInstance opens an instance
 * whose handle every result, segmentation, interpretation and grammar-tree object passes to native
 * code. Inner objects read that handle at each call, so after an outer Release they pass zero.
 * Each wrapper's m_bRelease flag makes its Release run once, and finalize only calls Release.
 * Directives are kept in Java until GenerateRO or ComputeSegmentation sends them to native code.
 */
package com.galrator.asr;

import java.util.HashMap;

/** @class ASR
 *  @brief Top-level class of the ASR native library
 */
public class ASR
{
    // private member constants
    private final String m_szClassName = this.getClass().getName();

    // private member variables
    private long m_hJVM;
    /**
     * True from the end of a successful constructor until the first Release; Release tests and
     * clears it, so repeated calls and the later finalize call do nothing more.
     */
    private boolean m_bRelease;  // set to false before releasing the ASR object

    // public constructors & destructors
    public ASR() throws ASRException
    {
        // The library must be loaded before this class or any inner class can call a native
        // method, so a load failure aborts construction and no ASR object is returned.
        try {
            System.loadLibrary("LoqASRJNIWrapper");
        }
        // loading failures are reported as Errors (e.g. UnsatisfiedLinkError), so a Throwable is caught here
        catch( Throwable e ) {
            // The message and the library search path are added only when non-null, so the report
            // always names the library and asks to check paths, with whatever extra details exist
            // appended.
            String szMessage = e.getMessage();
            String szJavaLibraryPath = System.getProperty("java.library.path");
            String szExtraDetails = "\nDetails for Technical Support: " ;
            // With a message, the support header is followed by a line break and the message;
            // without one, the header stands alone with nothing after it.
            if( szMessage != null )  szExtraDetails = "\nDetails for Technical Support: \n" + szMessage ;
            if( szJavaLibraryPath != null )
                szExtraDetails += "\n(java.library.path = " + szJavaLibraryPath + ")" ;
            // Every kind of load failure, whether an Error or an Exception, reaches the caller as
            // this single configuration exception type.
            throw new ASRConfigurationException("Unable to load 'LoqASRJNIWrapper' library.\nCheck library paths." + szExtraDetails );

        }
        // Requested only after loading succeeds, since this is itself a native call.
        m_hJVM = CGetJVM();
        // Set last, so a constructor that threw leaves the flag false and finalize skips Release.
        m_bRelease = true;
    }

    /**
     * Makes no native call: it only forgets the JVM handle, so sessions and configurations created
     * from this object keep their own handles and stay usable.
     */
    public void Release()
    {
        if( m_bRelease == true )
        {
            m_hJVM = 0;
            m_bRelease = false;
        }
    }

    /**
     * Runs when the garbage collector finalizes the object; after an explicit Release it changes
     * nothing, because the flag is already false.
     */
    public void finalize()
    {
        Release();
    }

    // private native methods
    private native void CDumpMemoryLeaks();
    private native long CGetJVM();

    /**
     * Inner class of ASR, created as asr.new ASRSession(...), that owns one native session handle
     * from its constructor until Release; each ASRInstance created inside it reads that handle
     * when it is constructed.
     */
    public class ASRSession
    {
        // private member constants
        private final String m_szClassName = this.getClass().getName();

        // private member variables
        private long m_hSession;
        /**
         * Used at construction to reach the file path and INI contents; Release drops the
         * reference.
         */
        private ASRConfiguration m_oConfiguration;
        /**
         * Self-reference returned by ASRInstance.GetSession; after Release it is null, so
         * instances then get null from GetSession.
         */
        private ASRSession m_oSession;
        private boolean m_bRelease;  // set to false before releasing the ASRSession object

        // constructors & destructors
        public ASRSession(ASRConfiguration oConfiguration, String szSessionOptions) throws ASRException
        {
            // A null configuration is reported as parameter 1 before anything native runs, so no
            // session is opened.
            if(oConfiguration == null)
                throw new ASRParameterException(m_szClassName, "ASRSession", "ASRConfiguration oConfiguration", 1);
            m_oConfiguration = oConfiguration;
            // The native side receives the configuration file path, the INI object's ToString text
            // and the session options, which may be null. If CNewSession throws, the flag stays
            // false and finalize will not destroy a handle that was never created.
            m_hSession = CNewSession(m_oConfiguration.GetConfigurationFilePath(), m_oConfiguration.GetConfigurationIniFile().ToString(),
                    szSessionOptions);
            m_oSession = this;
            m_bRelease = true;
        }

        /**
         * Same as the two-argument constructor with no session options.
         */
        public ASRSession(ASRConfiguration oConfig) throws ASRException
        {
            this(oConfig, null);
        }

        /**
         * Destroys the native session once and then zeroes the handle. Instances created in this
         * session are not released here and keep their own instance handles.
         */
        public void Release()
        {
            if(m_bRelease == true)
            {
                // invalidate all handles
                CDestroySession(m_hSession);
                // Zeroed after the destroy, so an ASRInstance constructed afterwards would pass 0
                // as its session handle.
                m_hSession = 0;
                m_oConfiguration = null;
                m_oSession = null;
                m_bRelease = false;
            }
        }

        /**
         * Lets the garbage collector destroy a session the caller never released; an explicit
         * Release beforehand makes this a no-op.
         */
        public void finalize()
        {
            Release();
        }

        // private native methods
        private native long CNewSession(String szConfigurationFile, String szParameterOverride, String szSessionOptions);
        /**
         * Called only from Release, behind the flag, so Java destroys each session handle at most
         * once.
         */
        private native void CDestroySession(long hSession);

        // public objects
        public class ASRInstance
        {
            // private member constants
            private final String m_szClassName = this.getClass().getName();

            // private member variables
            private ASRCallbackManager m_oCallbackManager;
            /**
             * Directives live only in this Java map, keyed by lower-cased name; native code sees
             * them when GenerateRO or ComputeSegmentation sends them.
             */
            private HashMap m_oDirectiveList;
            /**
             * Native instance handle, read at call time by every nested result, segmentation,
             * interpretation and grammar class; it is 0 before construction finishes and after
             * Release.
             */
            private long m_hInstance;
            /**
             * Counts from the most recent DTMFProvide, cached so ASRDTMFRes can range-check its
             * index without a native call; both stay 0 until the first DTMFProvide and return to 0
             * on Release.
             */
            private int m_nNumOfDTMFSolutions;
            private int m_nNumOfDTMFAlivePaths;
            /**
             * Self-reference used by ASRGrTree.Release to stop this instance; Release clears it.
             */
            private ASRInstance m_oInstance;
            private boolean m_bRelease;  // set to false before releasing the ASRInstance object

            // constructors & destructors
            public ASRInstance() throws ASRException
            {
                // Inner class of ASRSession: the native instance is opened from the enclosing
                // session's handle, so that session must not be released yet. Fields are reset
                // before the native call, so a throwing CNewInstance leaves a zero handle and a
                // false release flag.
                m_oCallbackManager = null;
                m_oDirectiveList = null;
                m_hInstance = 0;
                m_nNumOfDTMFSolutions = 0;
                m_nNumOfDTMFAlivePaths = 0;
                // Created before the native call, so every successfully constructed instance has a
                // map for SetDirective and GetDirective.
                m_oDirectiveList = new HashMap();
                // Reads the session handle at this moment; a released session would pass 0.
                m_hInstance = CNewInstance(m_hSession);
                m_oInstance = this;
                m_bRelease = true;
            }

            // private methods
            private ASREncodedString NewEncodedString(byte[] abText) throws ASRException
            {
                // Wraps bytes returned by native code together with this instance's Encoding and
                // Codepage parameters as they are at call time, not as they were at construction.
                // A null byte array returns null without querying either parameter. Every
                // byte-returning getter in the nested classes goes through this method, so all of
                // them tag text the same way.
                ASREncodedString eszEncodedString = null;
                if(abText != null)
                {
                    // Both parameters are fetched on every call, so changing them between calls
                    // changes how later text is tagged.
                    String szEncoding = GetParameter("Encoding");
                    String szCodepage = GetParameter("Codepage");
                    eszEncodedString = new ASREncodedString(abText, szEncoding, szCodepage);
                }
                
                return eszEncodedString;
            }

            /**
             * Callbacks are unregistered while the handle is still valid, before CDestroyInstance.
             * Release can throw from these native calls, which is why it declares ASRException.
             */
            public void Release() throws ASRException
            {
                if(m_bRelease == true)
                {
                    // release callbacks
                    if(m_oCallbackManager != null)
                    {
                        // Unregistration follows the registration order used by RegisterCallbacks:
                        // user data first, then the audio source, event listener and resource
                        // provider hooks, each only when the stored manager reports it present.
                        CUnregisterCallbackUserData(m_hInstance);
                        if(m_oCallbackManager.IsAudioSourcePresent() == true)
                            CUnregisterAudioSourceCallbacks(m_hInstance);
                        if(m_oCallbackManager.IsEventListenerPresent() == true)
                            CUnregisterEventListenerCallbacks(m_hInstance);
                        if(m_oCallbackManager.IsResourceProviderPresent() == true)
                            CUnregisterResourceProviderCallbacks(m_hInstance);
                    }

                    // invalidate all handles
                    CDestroyInstance(m_hInstance);
                    // Cleared after the destroy, so nested objects that are still alive pass 0,
                    // and with the counts reset ASRDTMFRes rejects every index.
                    m_hInstance = 0;
                    m_oCallbackManager = null;
                    m_oDirectiveList = null;
                    m_nNumOfDTMFSolutions = 0;
                    m_nNumOfDTMFAlivePaths = 0;
                    m_oInstance = null;
                    m_bRelease = false;
                }
            }

            /**
             * Unlike the outer classes, this finalize declares ASRException, since the Release it
             * calls makes several native calls that can fail.
             */
            public void finalize() throws ASRException
            {
                Release();
            }

            /**
             * Returns the enclosing session through its self-reference, which becomes null once
             * that session is released.
             */
            public ASRSession GetSession()
            {
                return m_oSession;
            }

            /**
             * Replaces any earlier callback manager. The old manager's user data and present
             * callback kinds are unregistered first. The new manager is then stored and
             * registered, user data before the per-kind hooks, with each kind registered only when
             * the manager reports it present. The argument must not be null, because its presence
             * flags are read right after the user-data registration.
             */
            public void RegisterCallbacks(ASRCallbackManager oCallbackManager)
            {
                if(m_oCallbackManager != null)
                {
                    CUnregisterCallbackUserData(m_hInstance);
                    if(m_oCallbackManager.IsAudioSourcePresent() == true)
                        CUnregisterAudioSourceCallbacks(m_hInstance);
                    if(m_oCallbackManager.IsEventListenerPresent() == true)
                        CUnregisterEventListenerCallbacks(m_hInstance);
                    if(m_oCallbackManager.IsResourceProviderPresent() == true)
                        CUnregisterResourceProviderCallbacks(m_hInstance);
                }
                // Stored before registration, so a later Release or replacement unregisters
                // exactly the kinds this manager reports.
                m_oCallbackManager = oCallbackManager;
                CRegisterCallbackUserData(m_hInstance, m_oCallbackManager);
                if(m_oCallbackManager.IsAudioSourcePresent() == true)
                    CRegisterAudioSourceCallbacks(m_hInstance);
                if(m_oCallbackManager.IsEventListenerPresent() == true)
                    CRegisterEventListenerCallbacks(m_hInstance);
                if(m_oCallbackManager.IsResourceProviderPresent() == true)
                    CRegisterResourceProviderCallbacks(m_hInstance);
            }

            /**
             * Null is refused as parameter 1 before the native call; any other string passes
             * through unchanged.
             */
            public void SetCapabilities(String szCapabilities) throws ASRException
            {
                if(szCapabilities == null)
                    throw new ASRParameterException(m_szClassName, "SetCapabilities", "String szCapabilities", 1);
                CSetCapabilities(m_hInstance, szCapabilities);
            }

            /**
             * These pass-through getters add no checks; the handle they send is 0 after Release.
             */
            public String GetId() throws ASRException
            {
                return  CGetId(m_hInstance);
            }

            public String GetState() throws ASRException
            {
                return  CGetState(m_hInstance);
            }

            /**
             * Also invoked by ASRGrTree.Release when a grammar tree is released.
             */
            public void Stop() throws ASRException
            {
                CStop(m_hInstance);
            }

            /**
             * Key and value are both checked for null, reported as parameters 1 and 2, before the
             * native call. NewEncodedString reads the Encoding and Codepage parameters back
             * through GetParameter each time it wraps text.
             */
            public void SetParameter(String szKey, String szValue) throws ASRException
            {
                if(szKey == null)
                    throw new ASRParameterException(m_szClassName, "SetParameter", "String szKey", 1);
                if(szValue == null)
                    throw new ASRParameterException(m_szClassName, "SetParameter", "String szValue", 2);
                CSetParameter(m_hInstance, szKey, szValue);
            }

            public String GetParameter(String szKey) throws ASRException
            {
                if(szKey == null)
                    throw new ASRParameterException(m_szClassName, "SetParameter", "String szKey", 1);
                // The native value is returned as is; NewEncodedString relies on this for Encoding
                // and Codepage.
                return  CGetParameter(m_hInstance, szKey);
            }
            
            /**
             * A null key is refused before the native call; native code decides which value is the
             * default.
             */
            public void SetParameterToDefault(String szKey) throws ASRException
            {
                if(szKey == null)
                    throw new ASRParameterException(m_szClassName, "SetParameter", "String szKey", 1);
                CSetParameterToDefault(m_hInstance, szKey);
            }

            /**
             * Stores the value only in the Java map, under the lower-cased key, so names that
             * differ only in case share one entry and a repeat replaces the earlier value: after
             * SetDirective("RONAME", "x"), GetDirective("ROName") returns "x". Values must match
             * the later casts: String for most names, byte[] for GrammarFileBuffer and
             * ASREncodedString for GraphemicTranscription. Otherwise GenerateRO and
             * ComputeSegmentation fail with ClassCastException.
             */
            public void SetDirective(String szKey, Object oValue) throws ASRException
            {
                if(szKey == null)
                    throw new ASRParameterException(m_szClassName, "SetROGenerationDirective", "String szKey", 1);
                if(oValue == null)
                    throw new ASRParameterException(m_szClassName, "SetROGenerationDirective", "Object oValue", 2);
                
                m_oDirectiveList.put(szKey.toLowerCase(), oValue);
            }
            
            /**
             * Returns null for a directive that was never set; the key must not be null, because
             * it is lower-cased first.
             */
            public Object GetDirective(String szKey)
            {
                return m_oDirectiveList.get(szKey.toLowerCase());
            }
            
            /**
             * Removes every directive at once, including an ROName stored by a makefile-based
             * GenerateRO.
             */
            public void ClearDirectives()
            {
                m_oDirectiveList.clear();
            }
            
            private void SetROGenerationDirectives() throws ASRException
            {
                // Chooses one of two native directive sets. When neither MakeFileName nor
                // MakeFileBuffer is set, the grammar directives are sent; otherwise the makefile
                // directives are sent and the identifier of the RO to be generated is read back.
                // Only RPName and SaveSource are common to both.
                if((GetDirective("MakeFileName") == null) && (GetDirective("MakeFileBuffer") == null))
                {
                    // Any unset directive is passed as null; the casts require GrammarFileBuffer
                    // to be a byte[] and every other value here a String.
                    String szGrammarFileName = (String)GetDirective("GrammarFileName");
                    byte[] abGrammarFileBuffer = (byte[])GetDirective("GrammarFileBuffer");
                    String szGrammarFileMimeType = (String)GetDirective("GrammarFileMimeType");
                    String szBaseUri = (String)GetDirective("BaseUri");
                    String szUserLexicon = (String)GetDirective("UserLexicon");
                    String szROName = (String)GetDirective("ROName");
                    String szRPName = (String)GetDirective("RPName");
                    String szSaveSource = (String)GetDirective("SaveSource");

                    // The grammar path returns nothing to Java and leaves ROName as the caller set
                    // it.
                    CSetGrammarROGenerationDirectives(m_hInstance, szGrammarFileName, abGrammarFileBuffer,
                            szGrammarFileMimeType, szBaseUri, szUserLexicon,
                            szROName, szRPName, szSaveSource);
                }
                else
                {
                    // MakeFileBuffer is read as a String, whereas GrammarFileBuffer on the other
                    // path is a byte[].
                    String szMakeFileName = (String)GetDirective("MakeFileName");
                    String szMakeFileBuffer = (String)GetDirective("MakeFileBuffer");
                    String szRPName = (String)GetDirective("RPName");
                    String szSaveSource = (String)GetDirective("SaveSource");
                    
                    CSetMakeFileROGenerationDirectives(m_hInstance, szMakeFileName, szMakeFileBuffer,
                            szRPName, szSaveSource);
                    
                    // Keeps only the part after the last slash: dir/sub/name yields name, and an
                    // identifier with no slash is kept whole. The identifier is read right after
                    // the makefile directives are set, before CGenerateRO runs.
                    String aszPath[] = CGetGeneratedROIdentifier(m_hInstance).split("/");
                    // Stored as a directive, so after GenerateRO callers can read the generated
                    // name with GetDirective("ROName").
                    SetDirective("ROName", aszPath[aszPath.length-1]);
                }
            }

            /**
             * Sends the current directives to native code before checking szRunMode. With a null
             * run mode, the directives have already been sent, and on the makefile path ROName
             * already updated, when the exception is thrown.
             */
            public String GenerateRO(String szRunMode) throws ASRException
            {
                SetROGenerationDirectives();
                if(szRunMode == null)
                    throw new ASRParameterException(m_szClassName, "GenerateRO", "String szRunMode", 1);
                // Reached only after the directives were accepted natively; the returned String is
                // passed back unchanged.
                return CGenerateRO(m_hInstance, szRunMode);
            }

            /**
             * The identifier goes to native code as given, null included; Java makes no check.
             */
            public void DeleteRO(String szRuntimeIdentifier) throws ASRException
            {
                CDeleteRO(m_hInstance, szRuntimeIdentifier);
            }

            public void AudioStart() throws ASRException
            {
                CAudioStart(m_hInstance);
            }

            /**
             * The sample bytes are handed over unchanged, with no length or null check here.
             */
            public void AudioStore(byte[] abSamples) throws ASRException
            {
                CAudioStore(m_hInstance, abSamples);
            }

            /**
             * Count, sampling frequency and frame rate are each read fresh from native code on
             * every call; nothing is cached in Java.
             */
            public int GetNumOfProcessedSamples() throws ASRException
            {
                return CGetNumOfProcessedSamples(m_hInstance);
            }

            public int GetSamplingFrequency() throws ASRException
            {
                return CGetSamplingFrequency(m_hInstance);
            }

            public int GetFrameRate() throws ASRException
            {
                return CGetFrameRate(m_hInstance);
            }

            /**
             * Event name and flag are passed straight through; Java keeps no list of events.
             */
            public void EnableEvent(String szEvent, boolean bEnable) throws ASRException
            {
                CEnableEvent(m_hInstance, szEvent, bEnable);
            }

            /**
             * Adds the RO with no dynamic rule and weight 1.
             */
            public void AddRO(String szRuntimeIdentifier) throws ASRException
            {
                AddRO(szRuntimeIdentifier, null, 1);
            }

            /**
             * Adds the RO with the given dynamic rule and weight 1.
             */
            public void AddRO(String szRuntimeIdentifier, ASREncodedString eszDynamicRule) throws ASRException
            {
                AddRO(szRuntimeIdentifier, eszDynamicRule, 1);
            }

            public void AddRO(String szRuntimeIdentifier, ASREncodedString eszDynamicRule, float rRuntimeWeight)
                    throws ASRException
            {
                // A null identifier makes the whole call a silent no-op. Otherwise the rule goes
                // over as its raw bytes, or null, and the weight is passed with no range check.
                if(szRuntimeIdentifier != null)
                    CAddRO(m_hInstance, szRuntimeIdentifier,
                            eszDynamicRule != null ? eszDynamicRule.GetText() : null, rRuntimeWeight);
            }

            /**
             * Java keeps no list of added ROs, so nothing else needs resetting here.
             */
            public void ClearROs() throws ASRException
            {
                CClearROs(m_hInstance);
            }

            public int GetNumOfAddedROs() throws ASRException
            {
                return CGetNumOfAddedROs(m_hInstance);
            }

            /**
             * No Java range check: the index goes straight to native code, and GetNumOfAddedROs
             * gives the bound to stay under.
             */
            public String GetAddedROIdentifier(int nIdx) throws ASRException
            {
                return CGetAddedROIdentifier(m_hInstance, nIdx);
            }

            public ASREncodedString GetAddedRORule(int nIdx) throws ASRException
            {
                // A null rule from native code becomes null, not an empty encoded string.
                return NewEncodedString(CGetAddedRORule(m_hInstance, nIdx));
            }

            public void SetRecogMode(String szRunMode, String szMode) throws ASRException
            {
                CSetRecogMode(m_hInstance, szRunMode, szMode);
            }

            /**
             * Calls the same native method as the one-argument form, with 0 as the duration.
             */
            public void SwitchRecogMode() throws ASRException
            {
                CSwitchRecogMode(m_hInstance, 0);
            }

            public void SwitchRecogMode(int nMaxDuration) throws ASRException
            {
                CSwitchRecogMode(m_hInstance, nMaxDuration);
            }

            /**
             * A null run mode is refused as parameter 1; the native result comes back as a String.
             */
            public String Recog(String szRunMode) throws ASRException
            {
                if(szRunMode == null)
                    throw new ASRParameterException(m_szClassName, "Recog", "String szRunMode", 1 );
                return CRecog(m_hInstance, szRunMode);
            }

            /**
             * Run mode and dump file must both be non-null; they are reported as parameters 1 and
             * 2.
             */
            public String Record(String szRunMode, String szDumpFile) throws ASRException
            {
                if(szRunMode == null)
                    throw new ASRParameterException(m_szClassName, "Record", "String szRunMode", 1 );
                if(szDumpFile == null)
                    throw new ASRParameterException(m_szClassName, "Record", "String szDumpFile", 2 );

                return CRecord(m_hInstance, szRunMode, szDumpFile);
            }

            /**
             * Only the raw bytes of the encoded string are passed; its encoding and codepage are
             * not sent.
             */
            public void RecogFromString(ASREncodedString eszWordString) throws ASRException
            {
                if(eszWordString == null)
                    throw new ASRParameterException(m_szClassName, "RecogFromString", "ASREncodedString eszWordString", 1 );
                CRecogFromString(m_hInstance, eszWordString.GetText());
            }
            
            /**
             * Starts a native segmentation from the directive map. GraphemicTranscription is
             * required and must be an ASREncodedString; Language and UserLexicon are optional
             * Strings, passed as null when unset. A missing transcription raises a parameter
             * exception built without details.
             */
            private void SetSegmentationDirectives() throws ASRException
            {
                // Throws ASRException
                ASREncodedString eszGraphemicTranscription = (ASREncodedString)GetDirective("GraphemicTranscription");
                if(eszGraphemicTranscription == null)
                    throw new ASRParameterException();
                
                byte[] abGraphemicTranscription = eszGraphemicTranscription.GetText();
                String szLanguage = (String)GetDirective("Language");
                String szUserLexicon = (String)GetDirective("UserLexicon");

                CInitSegmentation(m_hInstance, szLanguage, abGraphemicTranscription, szUserLexicon);
            }
            
            /**
             * The segmentation is initialised from the directives before szRunMode is checked, so
             * it is already set up natively when a null run mode is refused. Results are then read
             * through an ASRSegmRes, whose Release frees the segmentation.
             */
            public String ComputeSegmentation(String szRunMode) throws ASRException
            {
                SetSegmentationDirectives();

                if(szRunMode == null)
                    throw new ASRParameterException(m_szClassName, "GenerateRO", "String szRunMode", 1);
                return CComputeSegmentation(m_hInstance, szRunMode);
            }
            
            /**
             * The returned array must hold at least two counts: index 0 is the number of solutions
             * and index 1 the number of alive paths. Both are cached until the next call, so
             * ASRDTMFRes objects built afterwards refer to the latest symbols; for example, a
             * result of {2, 5} allows DTMF result indexes 0 and 1.
             */
            public void DTMFProvide(String szSymbols) throws ASRException
            {
                int[] anResult = CDTMFProvide(m_hInstance, szSymbols);
                m_nNumOfDTMFSolutions = anResult[0];
                m_nNumOfDTMFAlivePaths = anResult[1];
            }
            
            /**
             * Cached value from the last DTMFProvide, read with no native call.
             */
            public int GetNumOfDTMFSolutions()
            {
                return m_nNumOfDTMFSolutions;
            }
            
            public int GetNumOfDTMFAlivePaths()
            {
                return m_nNumOfDTMFAlivePaths;
            }


            // private native methods
            private native long CNewInstance(long hSession);
            private native void CDestroyInstance(long hInstance);

            /**
             * Each native method below takes the instance handle first, so after Release they all
             * receive 0.
             */
            private native void CSetCapabilities(long hInstance, String szCapabilities);
            private native String CGetId(long hInstance);
            private native String CGetState(long hInstance);
            private native void CStop(long hInstance);
            private native void CSetParameter(long hInstance, String szKey, String szValue);
            private native String CGetParameter(long hInstance, String szKey);
            private native void CSetParameterToDefault(long hInstance, String szKey);
            /**
             * Unset directives arrive as null in any of these parameters.
             */
            private native void CSetGrammarROGenerationDirectives(long hInstance, String szGrammarFileName, byte[] abGrammarFileBuffer,
                    String szGrammarFileMimeType, String szBaseUri, String szUserLexicon,
                    String szROName, String szRPName, String szSaveSource);
            private native void CSetMakeFileROGenerationDirectives(long hInstance, String szMakeFileName, String szMakeFileBuffer, 
                    String szRPName, String szSaveSource);
            private native String CGenerateRO(long hInstance, String szRunMode);
            private native void CDeleteRO(long hInstance, String szRuntimeIdentifier);
            private native void CAudioStart(long hInstance);
            private native void CAudioStore(long hInstance, byte[] abSamples);
            private native int CGetNumOfProcessedSamples(long hInstance);
            private native int CGetSamplingFrequency(long hInstance);
            private native int CGetFrameRate(long hInstance);
            private native void CEnableEvent(long hInstance, String szEvent, boolean bEnable);
            /**
             * Read by the makefile path of SetROGenerationDirectives to derive ROName.
             */
            private native String CGetGeneratedROIdentifier(long hInstance);
            private native void CAddRO(long hInstance, String szRuntimeIdentifier, byte[] abDynamicRule,
                    float rRuntimeWeight);
            private native void CClearROs(long hInstance);
            private native int CGetNumOfAddedROs(long hInstance);
            private native String CGetAddedROIdentifier(long hInstance, int nIdx);
            private native byte[] CGetAddedRORule(long hInstance, int nIdx);
            private native void CSetRecogMode(long hInstance, String szRunMode, String szMode);
            private native void CSwitchRecogMode(long hInstance, int nMode);
            private native String CRecog(long hInstance, String szRunMode);
            private native String CRecord(long hInstance, String szRunMode, String szDumpFile);
            private native void CRecogFromString(long hInstance, byte[] abWordString);
            private native void CInitSegmentation(long hInstance, String szLanguage, byte[] abTranscription,
                    String szUserLexicon);
            private native String CComputeSegmentation(long hInstance, String szRunMode);
            private native int[] CDTMFProvide(long hInstance, String szSymbols);

            // private native callback methods
            private native void CRegisterCallbackUserData(long hInstance, ASRCallbackManager oCallbackManager);
            /**
             * Registration is split into user data, which carries the manager object, and per-kind
             * hooks that take only the handle; RegisterCallbacks and Release call them in a fixed
             * order.
             */
            private native void CUnregisterCallbackUserData(long hInstance);
            private native void CRegisterEventListenerCallbacks(long hInstance);
            private native void CUnregisterEventListenerCallbacks(long hInstance);
            private native void CRegisterResourceProviderCallbacks(long hInstance);
            private native void CUnregisterResourceProviderCallbacks(long hInstance);
            private native void CRegisterAudioSourceCallbacks(long hInstance);
            private native void CUnregisterAudioSourceCallbacks(long hInstance);

            // public objects
            public class ASRDTMFRes
            {
                // private member constants
                private final String m_szClassName = this.getClass().getName();

                // private member variables
                private String m_szROIdentifier;
                /**
                 * Copies of one DTMF solution, fetched once in the constructor and kept even after
                 * later DTMFProvide calls change the native results.
                 */
                private ASREncodedString m_eszRORule;
                private boolean m_bRelease;  // set to false before releasing the ASRDTMFRes object

                // constructors & destructors
                public ASRDTMFRes(int nIdx) throws ASRException
                {
                    // The index must lie between 0 and the cached solution count minus one: with 3
                    // solutions, 0, 1 and 2 pass and 3 is refused as parameter 1. Before any
                    // DTMFProvide the count is 0, so every index is refused.
                    if((nIdx < 0) || (nIdx >= m_nNumOfDTMFSolutions))
                        throw new ASRParameterException(m_szClassName, "ASRDTMFRes", "int nIdx", 1);
                    m_szROIdentifier = CGetROIdentifier(m_hInstance, nIdx);
                    // A null native rule stays null; otherwise it is tagged with the instance's
                    // current encoding settings.
                    m_eszRORule = NewEncodedString(CGetRORule(m_hInstance, nIdx));
                    m_bRelease = true;
                }

                /**
                 * Drops the Java copies only; this object holds no native resource of its own.
                 */
                public void Release()
                {
                    if(m_bRelease == true)
                    {
                        // invalidate all handles
                        m_szROIdentifier = null;
                        m_eszRORule = null;
                        m_bRelease = false;
                    }
                }

                public void finalize()
                {
                    Release();
                }

                // other native methods
                private native String CGetROIdentifier(long hInstance, int nIdx);
                private native byte[] CGetRORule(long hInstance, int nIdx);

                // public member functions
                public String GetROIdentifier()
                {
                    return m_szROIdentifier;
                }

                public ASREncodedString GetRORule()
                {
                    return m_eszRORule;
                }
            }

            public class ASRROInfo
            {
                // private member constants
                private final String m_szClassName = this.getClass().getName();

                // private member variables
                private String m_szIdentifier;
                private String m_szType;
                private String m_szDefaultClass;
                private boolean m_bHasSemantic;
                private float m_rLookahead;
                private String m_szSWVersion;
                private String[] m_aszLanguageList;
                private ASREncodedString[] m_aeszTopLevelRuleList;
                private ASREncodedString m_eszRootRule;
                private boolean m_bRelease;  // set to false before releasing the ASRROInfo object

                // constructors & destructors
                public ASRROInfo(String szROIdentifier) throws ASRException
                {
                    // Snapshot of one RO, all read from native code here: scalar properties first,
                    // then each language and top-level rule by index up to the native counts, then
                    // the root rule. Getters return these copies with no further native calls. A
                    // null identifier is refused before any native call.
                    if(szROIdentifier == null)
                        throw new ASRParameterException(m_szClassName, "ASRROInfo", "String szROIdentifier", 1);
                    m_szIdentifier = szROIdentifier;
                    m_szType = CGetROType(m_hInstance, szROIdentifier);
                    m_szDefaultClass = CGetRODefaultClass(m_hInstance, szROIdentifier);
                    m_bHasSemantic = CGetROHasSemantic(m_hInstance, szROIdentifier);
                    m_rLookahead = CGetROLookahead(m_hInstance, szROIdentifier);
                    m_szSWVersion = CGetROSWVersion(m_hInstance, szROIdentifier);

                    // The array is sized from the native count, so GetNumOfLanguages reports
                    // exactly what was fetched: a count of 2 fills indexes 0 and 1.
                    int nNumOfLanguages = CGetRONumOfLanguages(m_hInstance, szROIdentifier);
                    m_aszLanguageList = new String[nNumOfLanguages];
                    for(int nIdx = 0; nIdx < nNumOfLanguages; nIdx++)
                        m_aszLanguageList[nIdx] = CGetROLanguage(m_hInstance, szROIdentifier, nIdx);

                    int nNumOfTopLevelRules = CGetRONumOfTopLevelRules(m_hInstance, szROIdentifier);
                    m_aeszTopLevelRuleList = new ASREncodedString[nNumOfTopLevelRules];
                    // Each rule is tagged with the instance's encoding settings as they are now; a
                    // null from native code becomes a null entry.
                    for(int nIdx = 0; nIdx < nNumOfTopLevelRules; nIdx++)
                        m_aeszTopLevelRuleList[nIdx] = NewEncodedString(CGetROTopLevelRule(m_hInstance,
                                szROIdentifier, nIdx));

                    // Read last; it is null when native code returns no root rule bytes.
                    m_eszRootRule = NewEncodedString(CGetRORootRule(m_hInstance, szROIdentifier));
                    m_bRelease = true;
                }

                /**
                 * Clears the Java copies only; no native call is made.
                 */
                public void Release()
                {
                    if(m_bRelease == true)
                    {
                        // invalidate all handles
                        m_szIdentifier = null;
                        m_szType = null;
                        m_szDefaultClass = null;
                        m_bHasSemantic = false;
                        m_rLookahead = 0;
                        m_szSWVersion = null;
                        m_aszLanguageList = null;
                        m_aeszTopLevelRuleList = null;
                        m_eszRootRule = null;
                        m_bRelease = false;
                    }
                }

                public void finalize()
                {
                    Release();
                }

                // other native methods
                private native String CGetROType(long hInstance, String szROIdentifier);
                private native String CGetRODefaultClass(long hInstance, String szROIdentifier);
                private native boolean CGetROHasSemantic(long hInstance, String szROIdentifier);
                private native float CGetROLookahead(long hInstance, String szROIdentifier);
                private native String CGetROSWVersion(long hInstance, String szROIdentifier);
                private native int CGetRONumOfLanguages(long hInstance, String szROIdentifier);
                private native String CGetROLanguage(long hInstance, String szROIdentifier, int nIdx);
                private native int CGetRONumOfTopLevelRules(long hInstance, String szROIdentifier);
                private native byte[] CGetROTopLevelRule(long hInstance, String szROIdentifier, int nIdx);
                private native byte[] CGetRORootRule(long hInstance, String szROIdentifier);

                // public member functions
                public String GetIdentifier()
                {
                    return m_szIdentifier;
                }

                public String GetType()
                {
                    return m_szType;
                }

                public String GetDefaultClass()
                {
                    return m_szDefaultClass;
                }

                public boolean HasSemantic()
                {
                    return m_bHasSemantic;
                }

                public float GetLookahead()
                {
                    return m_rLookahead;
                }

                public String GetSWVersion()
                {
                    return m_szSWVersion;
                }

                /**
                 * Counts come from the stored array lengths, not from native code.
                 */
                public int GetNumOfLanguages()
                {
                    return m_aszLanguageList.length;
                }

                /**
                 * Checked against the stored array: with 2 languages, -1 and 2 are refused as
                 * parameter 1.
                 */
                public String GetLanguage(int nIdx) throws ASRException
                {
                    if((nIdx < 0) || (nIdx >= m_aszLanguageList.length))
                        throw new ASRParameterException(m_szClassName, "GetLanguage", "int nIdx", 1);
                    return m_aszLanguageList[nIdx];
                }

                public int GetNumOfTopLevelRules()
                {
                    return m_aeszTopLevelRuleList.length;
                }

                /**
                 * Same bound rule as GetLanguage, applied to the top-level rule list.
                 */
                public ASREncodedString GetTopLevelRule(int nIdx) throws ASRException
                {
                    if((nIdx < 0) || (nIdx >= m_aeszTopLevelRuleList.length))
                        throw new ASRParameterException(m_szClassName, "GetTopLevelRule", "int nIdx", 1);
                    return m_aeszTopLevelRuleList[nIdx];
                }

                public ASREncodedString GetRootRule()
                {
                    return m_eszRootRule;
                }
            }

            public class ASRRecRes
            {
                // private member constants
                private final String m_szClassName = this.getClass().getName();

                // private member variables
                private int m_nNumOfHypos;
                private boolean m_bRelease;  // set to false before releasing the ASRRecRes object

                // constructors & destructors
                public ASRRecRes() throws ASRException
                {
                    // Counts the hypotheses of the result set currently selected natively, without
                    // selecting one; the count is cached and guards most getters.
                    m_nNumOfHypos = CGetNumOfHypothesis(m_hInstance);
                    m_bRelease = true;
                }

                public ASRRecRes(String szRunMode) throws ASRException
                {
                    // Selects the result set for szRunMode before counting, with no dynamic rule
                    // and no dump file.
                    CSelectResultSet(m_hInstance, szRunMode, null, null);
                    m_nNumOfHypos = CGetNumOfHypothesis(m_hInstance);
                    m_bRelease = true;
                }

                public ASRRecRes(String szRunMode, ASREncodedString eszDynamicRule) throws ASRException
                {
                    // Passes the dynamic rule's raw bytes, or null, as the extra selection
                    // argument; the dump file is still null.
                    CSelectResultSet(m_hInstance, szRunMode, eszDynamicRule != null ? eszDynamicRule.GetText() : null, null);
                    m_nNumOfHypos = CGetNumOfHypothesis(m_hInstance);
                    m_bRelease = true;
                }

                /**
                 * Only clears the flag; no native call is made, so the native result set is left
                 * as it is.
                 */
                public void Release()
                {
                    if(m_bRelease == true)
                    {
                        // invalidate all handles
                        m_bRelease = false;
                    }
                }

                public void finalize()
                {
                    Release();
                }

                // private native methods (used internally by objects created by the ASRRecRes object)
                private native int CGetNumOfHypothesis(long hInstance);
                private native void CSelectResultSet(long hInstance, String szRunMode, byte[] abDynamicRule,
                        String szDumpFile);

                // other native methods
                private native String CGetROIdentifier(long hInstance);
                private native byte[] CGetRORule(long hInstance);
                private native int CGetCPUTime(long hInstance);
                private native int CGetSpeechStartPt(long hInstance, String szFormat);
                private native int CGetSpeechEndPt(long hInstance, String szFormat);
                private native int CGetAudioDumpSize(long hInstance);
                private native int CGetAudioDumpDuration(long hInstance);
                private native int CGetRecordedFileSize(long hInstance);
                private native int CGetRecordedFileDuration(long hInstance);

                private native String CGetRejectionAdvice(long hInstance);
                private native float CGetSNR(long hInstance);

                // public member functions
                public String GetROIdentifier() throws ASRException
                {
                    // Every getter below except GetNumOfHypothesis throws
                    // ASRInfoNotAvailableException when the cached count is 0, before any native
                    // call. The count is not refreshed, so it reflects the selection made when
                    // this object was built.
                    if(m_nNumOfHypos == 0)
                        throw new ASRInfoNotAvailableException();
                    return CGetROIdentifier(m_hInstance);
                }

                public ASREncodedString GetRORule() throws ASRException
                {
                    if(m_nNumOfHypos == 0)
                        throw new ASRInfoNotAvailableException();
                    byte[] abRule = CGetRORule(m_hInstance);
                    // A null rule from native code comes back as null.
                    return NewEncodedString(abRule);
                }

                public int GetCPUTime() throws ASRException
                {
                    if(m_nNumOfHypos == 0)
                        throw new ASRInfoNotAvailableException();
                    return CGetCPUTime(m_hInstance);
                }

                public int GetSpeechStartPoint(String szFormat) throws ASRException
                {
                    // The format is checked before the hypothesis count, so a null format is
                    // reported even when there are no hypotheses.
                    if(szFormat == null)
                        throw new ASRParameterException(m_szClassName, "GetSpeechStartPoint", "String szFormat", 1);
                    if(m_nNumOfHypos == 0)
                        throw new ASRInfoNotAvailableException();
                    return CGetSpeechStartPt(m_hInstance, szFormat);
                }

                public int GetSpeechEndPoint(String szFormat) throws ASRException
                {
                    if(szFormat == null)
                        throw new ASRParameterException(m_szClassName, "GetSpeechEndPoint", "String szFormat", 1);
                    if(m_nNumOfHypos == 0)
                        throw new ASRInfoNotAvailableException();
                    return CGetSpeechEndPt(m_hInstance, szFormat);
                }

                public int GetAudioDumpSize() throws ASRException
                {
                    if(m_nNumOfHypos == 0)
                        throw new ASRInfoNotAvailableException();
                    return CGetAudioDumpSize(m_hInstance);
                }

                public int GetAudioDumpDuration() throws ASRException
                {
                    if(m_nNumOfHypos == 0)
                        throw new ASRInfoNotAvailableException();
                    return CGetAudioDumpDuration(m_hInstance);
                }

                public int GetRecordedFileSize() throws ASRException
                {
                    if(m_nNumOfHypos == 0)
                        throw new ASRInfoNotAvailableException();
                    return CGetRecordedFileSize(m_hInstance);
                }

                public int GetRecordedFileDuration() throws ASRException
                {
                    if(m_nNumOfHypos == 0)
                        throw new ASRInfoNotAvailableException();
                    return CGetRecordedFileDuration(m_hInstance);
                }

                public boolean GetRejectionAdvice() throws ASRException
                {
                    // Turns the native string into a boolean: null or FALSE in any case gives
                    // false, and every other string gives true, so TRUE or yes give true and False
                    // gives false.
                    boolean bRejectionAdvice = false;
                    String szRejectionAdvice;
                    if(m_nNumOfHypos == 0)
                        throw new ASRInfoNotAvailableException();
                    szRejectionAdvice = CGetRejectionAdvice(m_hInstance);
                    if((szRejectionAdvice != null) && !szRejectionAdvice.equalsIgnoreCase( "FALSE" ) )
                        bRejectionAdvice = true;
                    return bRejectionAdvice;
                }

                public float GetSNR() throws ASRException
                {
                    if(m_nNumOfHypos == 0)
                        throw new ASRInfoNotAvailableException();
                    return CGetSNR(m_hInstance);
                }

                /**
                 * Returns the cached count with no native call and no zero guard, so it is the way
                 * to test for results before calling the other getters.
                 */
                public int GetNumOfHypothesis() throws ASRException
                {
                    return m_nNumOfHypos;
                }

                // public objects
                public class ASRHypo
                {
                    // private member constants
                    private final String m_szClassName = this.getClass().getName();

                    // private member variables
                    private int m_nHyposIdx;
                    private ASRHypo m_oHypothesis;
                    private boolean m_bRelease;  // set to false before releasing the ASRHypo object

                    // constructors & destructors
                    public ASRHypo(int nIdx) throws ASRException
                    {
                        // Checked against a fresh native hypothesis count, not the count cached in
                        // the enclosing ASRRecRes: with 2 hypotheses, indexes 0 and 1 pass. Only
                        // the index is stored, so every getter asks native code again.
                        if((nIdx < 0) || (nIdx >= CGetNumOfHypothesis(m_hInstance)))
                            throw new ASRParameterException(m_szClassName, "ASRHypo", "int nIdx", 1);
                        m_nHyposIdx = nIdx;
                        m_oHypothesis = this;
                        m_bRelease = true;
                    }

                    /**
                     * Resets Java state only; no native call is made.
                     */
                    public void Release()
                    {
                        if(m_bRelease == true)
                        {
                            // invalidate all handles
                            m_nHyposIdx = 0;
                            m_oHypothesis = null;
                            m_bRelease = false;
                        }
                    }

                    public void finalize()
                    {
                        Release();
                    }

                    // private native methods (used internally by objects created by the ASRHypo object)
                    private native int CGetNumOfWords(long hInstance, int nHyposIdx);
                    private native float CGetAcouScore(long hInstance, int nHyposIdx);
                    private native float CGetConfidence(long hInstance, int nHyposIdx);

                    // other native methods
                    private native String CGetROIdentifier(long hInstance, int nHyposIdx);
                    private native byte[] CGetRORule(long hInstance, int nHypothesisIdx);
                    private native byte[] CGetText(long hInstance, int nHyposIdx);

                    // public member functions
                    public String GetROIdentifier() throws ASRException
                    {
                        // These getters have no zero-count guard; they rely on the range check
                        // made at construction.
                        return CGetROIdentifier(m_hInstance, m_nHyposIdx);
                    }

                    public ASREncodedString GetRORule() throws ASRException
                    {
                        byte[] abRule = CGetRORule(m_hInstance, m_nHyposIdx);
                        return NewEncodedString(abRule);
                    }

                    public ASREncodedString GetText() throws ASRException
                    {
                        // Text bytes are tagged with the instance's encoding settings at the time
                        // of this call.
                        byte[] abText = CGetText(m_hInstance, m_nHyposIdx);
                        return NewEncodedString(abText);
                    }

                    public float GetAcousticScore() throws ASRException
                    {
                        return CGetAcouScore(m_hInstance, m_nHyposIdx);
                    }

                    public float GetConfidence() throws ASRException
                    {
                        return CGetConfidence(m_hInstance, m_nHyposIdx);
                    }

                    public int GetNumOfWords() throws ASRException
                    {
                        return CGetNumOfWords(m_hInstance, m_nHyposIdx);
                    }
                    
                    //public objects
                    public class ASRWord
                    {
                        // private member constants
                        private final String m_szClassName = this.getClass().getName();
                        
                        // private member variables
                        private int m_nWordIdx;
                        private boolean m_bRelease;  // set to false before releasing the ASRWord object
                        
                        // constructors & destructors
                        public ASRWord(int nIdx) throws ASRException
                        {
                            // Checked against the live word count of the enclosing hypothesis. The
                            // two indexes together identify the word, so with 4 words, indexes 0
                            // to 3 pass.
                            if((nIdx < 0) || (nIdx >= CGetNumOfWords(m_hInstance, m_nHyposIdx)))
                                throw new ASRParameterException(m_szClassName, "ASRWord", "int nIdx", 1);
                            m_nWordIdx = nIdx;
                            m_bRelease = true;
                        }
                        
                        public void Release()
                        {
                            if(m_bRelease == true)
                            {
                                // invalidate all handles
                                m_nWordIdx = 0;
                                m_bRelease = false;
                            }
                        }
                        
                        public void finalize()
                        {
                            Release();
                        }
                        
                        // other native methods
                        private native byte[] CGetText(long hInstance, int nHyposIdx, int nWordIdx);
                        private native float CGetAcouScore(long hInstance, int nHyposIdx, int nWordIdx);
                        private native float CGetConfidence(long hInstance, int nHyposIdx, int nWordIdx);
                        private native int CGetSpeechStartPt(long hInstance, String szFormat, int nHyposIdx, int nWordIdx);
                        private native int CGetSpeechEndPt(long hInstance, String szFormat, int nHyposIdx, int nWordIdx);
                        private native String CGetLang(long hInstance, int nHyposIdx, int nWordIdx);
                        
                        // public member functions
                        public ASREncodedString GetText() throws ASRException
                        {
                            // Every word getter sends the hypothesis index and the word index
                            // together.
                            byte[] abWordText = CGetText(m_hInstance, m_nHyposIdx, m_nWordIdx);
                            return NewEncodedString(abWordText);
                        }
                        
                        public float GetAcousticScore() throws ASRException
                        {
                            return CGetAcouScore(m_hInstance, m_nHyposIdx, m_nWordIdx);
                        }
                        
                        public float GetConfidence() throws ASRException
                        {
                            return CGetConfidence(m_hInstance, m_nHyposIdx, m_nWordIdx);
                        }
                        
                        public int GetSpeechStartPoint(String szFormat) throws ASRException
                        {
                            // A null format is refused as parameter 1 before the native call; no
                            // other check is made.
                            if(szFormat == null)
                                throw new ASRParameterException(m_szClassName, "GetSpeechStartPoint", "String szFormat", 1);
                            return CGetSpeechStartPt(m_hInstance, szFormat, m_nHyposIdx, m_nWordIdx);
                        }
                        
                        public int GetSpeechEndPoint(String szFormat) throws ASRException
                        {
                            if(szFormat == null)
                                throw new ASRParameterException(m_szClassName, "GetSpeechEndPoint", "String szFormat", 1);
                            return CGetSpeechEndPt(m_hInstance, szFormat, m_nHyposIdx, m_nWordIdx);
                        }
                        
                        public String GetLanguage() throws ASRException
                        {
                            return CGetLang(m_hInstance, m_nHyposIdx, m_nWordIdx);
                        }
                    }
                }
            }


            public class ASRSegmRes
            {
                // private member constants
                private final String m_szClassName = this.getClass().getName();

                // private member variables
                private int m_nNumOfPhonemes;
                private boolean m_bRelease;  // set to false before releasing the ASRSegmRes object

                // constructors & destructors
                public ASRSegmRes() throws ASRException
                {
                    // Reads the phoneme count of the segmentation set up by ComputeSegmentation
                    // and caches it for ASRPho's range check.
                    try
                    {
                        m_nNumOfPhonemes = CGetNumOfPhonemes(m_hInstance);
                    }
                    catch(Exception e)
                    {
                        // The segmentation is freed whenever the phoneme count cannot be read,
                        // and construction fails: any other exception is rethrown as an
                        // ASRException.
                        CFreeSegmentation(m_hInstance);
                        if(e instanceof ASRException)
                            throw (ASRException)e;
                        throw new ASRException(e.toString());
                    }
                    m_bRelease = true;
                }

                /**
                 * Frees the native segmentation once; ASRPho objects already created keep their
                 * copied values.
                 */
                public void Release()
                {
                    if(m_bRelease == true)
                    {
                        // invalidate all handles
                        CFreeSegmentation(m_hInstance);
                        m_bRelease = false;
                    }
                }

                public void finalize()
                {
                    Release();
                }

                // private native methods (used internally by objects created by the ASRSegmRes object)
                private native void CFreeSegmentation(long hInstance);
                private native int CGetNumOfPhonemes(long hInstance);

                // public member functions
                public int GetNumOfPhonemes()
                {
                    // Cached count from construction, read with no native call.
                    return m_nNumOfPhonemes;
                }

                // public objects
                public class ASRPho
                {

                    // private member constants
                    private final String m_szClassName = this.getClass().getName();

                    // private member variables
                    private int m_nPhonemeIdx;
                    private int m_nCode;
                    private String m_szGrapheme;
                    private int m_nStartFrame;
                    private int m_nEndFrame;
                    private boolean m_bIsStationary;
                    private boolean m_bRelease;  // set to false before releasing the ASRPho object

                    // constructors & destructors
                    public ASRPho(int nIdx) throws ASRException
                    {
                        // The index must be below the cached phoneme count: with 5 phonemes,
                        // indexes 0 to 4 pass. Every field is read here, so the getters return
                        // copies and keep working after the segmentation is freed.
                        if((nIdx < 0) || (nIdx >= m_nNumOfPhonemes))
                            throw new ASRParameterException(m_szClassName, "ASRPho", "int nIdx", 1);
                        m_nPhonemeIdx = nIdx;
                        m_nCode = CGetPhoCode(m_hInstance, nIdx);
                        m_szGrapheme = CGetPhoGrapheme(m_hInstance, nIdx);
                        m_nStartFrame = CGetPhoStartFrame(m_hInstance, nIdx);
                        m_nEndFrame = CGetPhoEndFrame(m_hInstance, nIdx);
                        m_bIsStationary = CGetPhoIsStationary(m_hInstance, nIdx);
                        m_bRelease = true;
                    }

                    /**
                     * Resets the Java copies only: the index becomes -1 and the stationary flag
                     * true, values that carry no phoneme data.
                     */
                    public void Release()
                    {
                        if(m_bRelease == true)
                        {
                            // invalidate all handles
                            m_nPhonemeIdx = -1;
                            m_nCode = 0;
                            m_szGrapheme = null;
                            m_nStartFrame = 0;
                            m_nEndFrame = 0;
                            m_bIsStationary = true;
                            m_bRelease = false;
                        }
                    }

                    public void finalize()
                    {
                        Release();
                    }

                    // other native methods
                    private native int CGetPhoCode(long hInstance, int nIdx);
                    private native String CGetPhoGrapheme(long hInstance, int nIdx);
                    private native int CGetPhoStartFrame(long hInstance, int nIdx);
                    private native int CGetPhoEndFrame(long hInstance, int nIdx);
                    private native boolean CGetPhoIsStationary(long hInstance, int nIdx);

                    // public member functions
                    public int GetCode()
                    {
                        return m_nCode;
                    }

                    public String GetGrapheme()
                    {
                        return m_szGrapheme;
                    }

                    public int GetStartFrame()
                    {
                        return m_nStartFrame;
                    }

                    public int GetEndFrame()
                    {
                        return m_nEndFrame;
                    }

                    public boolean IsStationary()
                    {
                        return m_bIsStationary;
                    }
                }
            }

            public class ASRNLPRes
            {
                // private member constants
                private final String m_szClassName = this.getClass().getName();

                // private member variables
                private int m_nNumOfInterpretations;
                private int m_nHyposIdx;
                private boolean m_bRelease;  // set to false before releasing the ASRNLPRes object

                // constructors & destructors
                public ASRNLPRes(int nHyposIdx) throws ASRException
                {
                    // Computes interpretations natively for the given hypothesis index and caches
                    // their count; the index is not checked on the Java side.
                    m_nNumOfInterpretations = CComputeInterpretations(m_hInstance, nHyposIdx);
                    m_nHyposIdx = nHyposIdx;
                    m_bRelease = true;
                }

                /**
                 * The Java counts are cleared before the native interpretations are released.
                 * Afterwards every new ASRNLPIntpr is refused, since no index is below a zero
                 * count.
                 */
                public void Release() throws ASRException
                {
                    if(m_bRelease == true)
                    {
                        // invalidate all handles
                        m_nHyposIdx = 0;
                        m_nNumOfInterpretations = 0;
                        CReleaseInterpretations(m_hInstance);
                        m_bRelease = false;
                    }
                }

                /**
                 * Declares ASRException because the Release it calls makes a native call.
                 */
                public void finalize() throws ASRException
                {
                    Release();
                }

                // private native methods (used internally by objects created by the ASRNLPRes object)
                private native int CComputeInterpretations(long hInstance, int nHyposIdx);
                private native void CReleaseInterpretations(long hInstance);

                // public member functions
                public int GetNumOfInterpretations()
                {
                    return m_nNumOfInterpretations;
                }

                // public objects
                public class ASRNLPIntpr
                {

                    // private member constants
                    private final String m_szClassName = this.getClass().getName();

                    // private member variables
                    private int m_nInterpretationIdx;
                    private ASRNLPIntpr m_oInterpretation;
                    private boolean m_bRelease;  // set to false before releasing the ASRNLPIntpr object

                    // constructors & destructors
                    public ASRNLPIntpr(int nIdx) throws ASRException
                    {
                        // The index must be below the cached interpretation count of the enclosing
                        // ASRNLPRes; construction then selects that interpretation natively.
                        // Element calls pass only the instance handle and an element handle, never
                        // this index.
                        if((nIdx < 0) || (nIdx >= m_nNumOfInterpretations))
                            throw new ASRParameterException(m_szClassName, "ASRNLPInter", "int nIdx", 1);
                        m_nInterpretationIdx = nIdx;
                        CSelectInterpretation(m_hInstance, nIdx);
                        m_bRelease = true;
                    }

                    // private member functions
                    private ASRNLPEle NewElement(long hElement) throws ASRException
                    {
                        // Builds a typed Java element from a native element handle. Type name,
                        // confidence, name bytes and son count are read for every element; the
                        // type name, compared without case, then picks the subclass and the native
                        // getter for its value. STRUCT, ARRAY and VOID carry no value and are
                        // walked through GetSon. Used for the root element and for every son
                        // lookup.
                        ASRNLPEle oElement = null;
                        
                        String szElementType = CGetEleType(m_hInstance, hElement);
                        float rElementConfidence = CGetEleConfidence(m_hInstance, hElement);
                        byte[] abElementName = CGetEleName(m_hInstance, hElement);
                        int nNumOfSons = CGetEleNumOfSons(m_hInstance, hElement);
                        
                        // For example, a type string of int selects ASRIntNLPEle and costs one
                        // extra CGetIntValue call.
                        if(szElementType.equalsIgnoreCase("INT") == true)
                        {
                            int nElementValue = CGetIntValue(m_hInstance, hElement);
                            oElement = new ASRIntNLPEle(rElementConfidence, NewEncodedString(abElementName),
                                    nNumOfSons, nElementValue);
                        }
                        else if(szElementType.equalsIgnoreCase("STRING") == true)
                        {
                            byte[] abElementValue = CGetStringValue(m_hInstance, hElement);
                            oElement = new ASRStringNLPEle(rElementConfidence, NewEncodedString(abElementName),
                                    nNumOfSons, NewEncodedString(abElementValue));
                        }
                        else if(szElementType.equalsIgnoreCase("BOOLEAN") == true)
                        {
                            boolean bElementValue = CGetBoolValue(m_hInstance, hElement);
                            oElement = new ASRBoolNLPEle(rElementConfidence, NewEncodedString(abElementName),
                                    nNumOfSons, bElementValue);
                        }
                        else if(szElementType.equalsIgnoreCase("FLOAT"))
                        {
                            float rElementValue = CGetFloatValue(m_hInstance, hElement);
                            oElement = new ASRFloatNLPEle(rElementConfidence, NewEncodedString(abElementName),
                                    nNumOfSons, rElementValue);
                        }
                        else if(szElementType.equalsIgnoreCase("DATE") == true)
                        {
                            byte abElementValue[] = CGetDateValue(m_hInstance, hElement);
                            oElement = new ASRDateNLPEle(rElementConfidence, NewEncodedString(abElementName),
                                    nNumOfSons, NewEncodedString(abElementValue));
                        }
                        else if(szElementType.equalsIgnoreCase("STRUCT") == true)
                        {
                            oElement = new ASRStructNLPEle(rElementConfidence, NewEncodedString(abElementName),
                                    nNumOfSons);
                        }
                        else if(szElementType.equalsIgnoreCase("ARRAY") == true)
                        {
                            oElement = new ASRArrayNLPEle(rElementConfidence, NewEncodedString(abElementName),
                                    nNumOfSons);
                        }
                        else if(szElementType.equalsIgnoreCase("VOID") == true)
                        {
                            oElement = new ASRVoidNLPEle(rElementConfidence, NewEncodedString(abElementName),
                                    nNumOfSons);
                        }
                        else if(szElementType.equalsIgnoreCase("INVALIDRES") == true)
                        {
                            byte abElementValue[] = CGetInvResValue(m_hInstance, hElement);
                            oElement = new ASRInvalidResNLPEle(rElementConfidence, NewEncodedString(abElementName),
                                    nNumOfSons, NewEncodedString(abElementValue));
                        }
                    
                        // Set after construction because the ASRNLPEle constructor starts every
                        // element at handle 0; GetSon and ToBuffer on the new element depend on
                        // this handle.
                        oElement.m_hElement = hElement;
                        return oElement;
                    }

                    // public member functions
                    public void Release()
                    {
                        // Resets the index only; no native call is made.
                        if(m_bRelease == true)
                        {
                            // invalidate all handles
                            m_nInterpretationIdx = 0;
                            m_bRelease = false;
                        }
                    }

                    public void finalize()
                    {
                        Release();
                    }

                    /**
                     * Element natives identify elements by a long handle within the instance;
                     * GetRootElemet uses handle 0 for the root.
                     */
                    private native void CSelectInterpretation(long hInstance, int nInterpretationIdx);
                    private native String CGetEleType(long hInstance, long hElement);
                    private native float CGetEleConfidence(long hInstance, long hElement);
                    private native byte[] CGetEleName(long hInstance, long hElement);
                    private native int CGetEleNumOfSons(long hInstance, long hElement);
                    private native int CGetIntValue(long hInstance, long hElement);
                    private native byte[] CGetStringValue(long hInstance, long hElement);
                    private native boolean CGetBoolValue(long hInstance, long hElement);
                    private native float CGetFloatValue(long hInstance, long hElement);
                    private native byte[] CGetDateValue(long hInstance, long hElement);
                    private native byte[] CGetInvResValue(long hInstance, long hElement);

                    // public objects
                    public class ASRNLPEle
                    {
                        // private member constants
                        private final String m_szClassName = this.getClass().getName();

                        // private member variables
                        protected long m_hElement;
                        /**
                         * Type name fixed by each subclass constructor, such as INT for
                         * ASRIntNLPEle, not the exact native string.
                         */
                        private String m_szType;
                        private float m_rConfidence;
                        private ASREncodedString m_eszName;
                        private int m_nNumOfSons;
                        private boolean m_bRelease;  // set to false before releasing the ASRNLPEle object

                        // constructors & destructors
                        public ASRNLPEle(String szType, float rConfidence, ASREncodedString eszName, int nNumOfSons)
                                throws ASRException
                        {
                            // Starts at handle 0; NewElement fills in the real one. The name is
                            // stored as its Clone(), not as the caller's object.
                            m_hElement = 0;
                            m_szType = szType;
                            m_rConfidence = rConfidence;
                            m_eszName =  eszName != null ? eszName.Clone() : null;
                            m_nNumOfSons = nNumOfSons;
                            m_bRelease = true;
                        }

                        /**
                         * Clears Java state only; no native call. Subclasses call this from their
                         * own Release.
                         */
                        public void Release()
                        {
                            if(m_bRelease == true)
                            {
                                // invalidate all handles
                                m_hElement = 0;
                                m_szType = null;
                                m_rConfidence = 0;
                                m_eszName = null;
                                m_nNumOfSons = 0;
                                m_bRelease = false;
                            }
                        }

                        public void finalize()
                        {
                            Release();
                        }

                        // other native methods
                        private native long CGetSon(long hInstance, long hElement, int nSonIdx);
                        private native long CGetSonByName(long hInstance, long hElement, byte[] abSonName);
                        private native byte[] CToBuf(long hInstance, long hElement, String szFormat);

                        // public member functions
                        public String GetType()
                        {
                            return m_szType;
                        }
                        
                        public float GetConfidence()
                        {
                            return m_rConfidence;
                        }
                        
                        public ASREncodedString GetName()
                        {
                            return m_eszName;
                        }
                        
                        public int GetNumOfSons()
                        {
                            return m_nNumOfSons;
                        }

                        /**
                         * Checked against the son count read at creation: with 3 sons, index 3 is
                         * refused. The son handle then goes through NewElement, so each call
                         * returns a new typed object.
                         */
                        public ASRNLPEle GetSon(int nIdx) throws ASRException
                        {
                            if((nIdx < 0) || (nIdx >= m_nNumOfSons))
                                throw new ASRParameterException(m_szClassName, "GetSon", "int nIdx", 1);
                            long hSon = CGetSon(m_hInstance, m_hElement, nIdx);
                            return NewElement(hSon);
                        }

                        /**
                         * Looks the son up by the name's raw bytes with no count check; the
                         * returned handle is wrapped like any other.
                         */
                        public ASRNLPEle GetSon(ASREncodedString eszName) throws ASRException
                        {
                            if(eszName == null)
                                throw new ASRParameterException(m_szClassName, "GetSon", "ASREncodedString eszName", 1);
                            long hSon = CGetSonByName(m_hInstance, m_hElement, eszName.GetText());
                            return NewElement(hSon);
                        }

                        /**
                         * Serialises this element natively in the requested format and tags the
                         * bytes with the instance's current encoding settings; a null format is
                         * refused first.
                         */
                        public ASREncodedString ToBuffer(String szFormat) throws ASRException
                        {
                            if(szFormat == null)
                                throw new ASRParameterException(m_szClassName, "ToBuffer", "String szFormat", 1);
                            byte[] abResult = CToBuf(m_hInstance, m_hElement, szFormat);
                            return NewEncodedString(abResult);
                        }
                    }


                    /**
                     * Integer element. Like every subclass here, it declares its own m_bRelease,
                     * hiding the base field. Its Release calls the base Release and then clears
                     * its own flag, so a second call finds that flag false and does nothing.
                     */
                    public class ASRIntNLPEle extends ASRNLPEle
                    {
                        // private member constants
                        private final String m_szClassName = this.getClass().getName();

                        // private member variables
                        private int m_nValue;
                        private boolean m_bRelease;  // set to false before releasing the ASRIntNLPEle object

                        // constructors & destructors
                        public ASRIntNLPEle(float rConfidence, ASREncodedString eszName, int nNumOfSons, int nValue)
                                throws ASRException
                        {
                            super("INT", rConfidence, eszName, nNumOfSons);
                            m_nValue = nValue;
                            m_bRelease = true;
                        }

                        public void Release()
                        {
                            if(m_bRelease == true)
                            {
                                // invalidate all handles
                                super.Release();
                                m_bRelease = false;
                            }
                        }

                        public void finalize()
                        {
                            Release();
                        }

                        // public member functions
                        public int GetValue() throws ASRException
                        {
                            return m_nValue;
                        }
                    }

                    /**
                     * String element. The value is kept as the encoded string NewElement built
                     * from native bytes, while the base class stores the name as a Clone.
                     */
                    public class ASRStringNLPEle extends ASRNLPEle
                    {
                        // private member constants
                        private final String m_szClassName = this.getClass().getName();

                        // private member variables
                        private ASREncodedString m_eszValue;
                        private boolean m_bRelease;  // set to false before releasing the ASRStringNLPEle object

                        // constructors & destructors
                        public ASRStringNLPEle(float rConfidence, ASREncodedString eszName, int nNumOfSons,
                                ASREncodedString eszValue) throws ASRException
                        {
                            super("STRING", rConfidence, eszName, nNumOfSons);
                            m_eszValue = eszValue;
                            m_bRelease = true;
                        }

                        public void Release()
                        {
                            if(m_bRelease == true)
                            {
                                // invalidate all handles
                                super.Release();
                                m_bRelease = false;
                            }
                        }

                        public void finalize()
                        {
                            Release();
                        }

                        // public member functions
                        public ASREncodedString GetValue() throws ASRException
                        {
                            return m_eszValue;
                        }
                    }

                    /**
                     * Boolean element holding the value read by CGetBoolValue.
                     */
                    public class ASRBoolNLPEle extends ASRNLPEle
                    {
                        // private member constants
                        private final String m_szClassName = this.getClass().getName();

                        // private member variables
                        private boolean m_bValue;
                        private boolean m_bRelease;  // set to false before releasing the ASRBoolNLPEle object

                        // constructors & destructors
                        public ASRBoolNLPEle(float rConfidence, ASREncodedString eszName, int nNumOfSons, boolean bValue)
                                throws ASRException
                        {
                            super("BOOLEAN", rConfidence, eszName, nNumOfSons);
                            m_bValue = bValue;
                            m_bRelease = true;
                        }

                        public void Release()
                        {
                            if(m_bRelease == true)
                            {
                                // invalidate all handles
                                super.Release();
                                m_bRelease = false;
                            }
                        }

                        public void finalize()
                        {
                            Release();
                        }

                        // public member functions
                        public boolean GetValue() throws ASRException
                        {
                            return m_bValue;
                        }
                    }

                    /**
                     * Float element holding the value read by CGetFloatValue.
                     */
                    public class ASRFloatNLPEle extends ASRNLPEle
                    {
                        // private member constants
                        private final String m_szClassName = this.getClass().getName();

                        // private member variables
                        private float m_rValue;
                        private boolean m_bRelease;  // set to false before releasing the ASRFloatNLPEle object

                        // constructors & destructors
                        public ASRFloatNLPEle(float rConfidence, ASREncodedString eszName, int nNumOfSons, float rValue)
                                throws ASRException
                        {
                            super("FLOAT", rConfidence, eszName, nNumOfSons);
                            m_rValue = rValue;
                            m_bRelease = true;
                        }

                        public void Release()
                        {
                            if(m_bRelease == true)
                            {
                                // invalidate all handles
                                super.Release();
                                m_bRelease = false;
                            }
                        }

                        public void finalize()
                        {
                            Release();
                        }

                        // public member functions
                        public float GetValue() throws ASRException
                        {
                            return m_rValue;
                        }
                    }

                   /**
                    * Date element; the date is kept as encoded text exactly as native code
                    * returned it, with no parsing here.
                    */
                   public class ASRDateNLPEle extends ASRNLPEle
                    {
                        // private member constants
                        private final String m_szClassName = this.getClass().getName();

                        // private member variables
                       private ASREncodedString m_eszValue;
                        private boolean m_bRelease;  // set to false before releasing the ASRDateNLPEle object

                        // constructors & destructors
                        public ASRDateNLPEle(float rConfidence, ASREncodedString eszName, int nNumOfSons,ASREncodedString eszValue)
                                throws ASRException
                        {
                            super("DATE", rConfidence, eszName, nNumOfSons);
                            m_eszValue = eszValue;
                            m_bRelease = true;
                        }

                        public void Release()
                        {
                            if(m_bRelease == true)
                            {
                                // invalidate all handles
                                super.Release();
                                m_bRelease = false;
                            }
                        }

                        public void finalize()
                        {
                            Release();
                        }

                        // public member functions
                        public ASREncodedString GetValue() throws ASRException
                        {
                            return m_eszValue;
                        }
                    }

                    /**
                     * Struct element with no value of its own; its members are reached through
                     * GetSon, by index or by name.
                     */
                    public class ASRStructNLPEle extends ASRNLPEle
                    {
                        // private member constants
                        private final String m_szClassName = this.getClass().getName();

                        // private member variables
                        private boolean m_bRelease;  // set to false before releasing the ASRStructNLPEle object

                        // constructors & destructors
                        public ASRStructNLPEle(float rConfidence, ASREncodedString eszName, int nNumOfSons) throws ASRException
                        {
                            super("STRUCT", rConfidence, eszName, nNumOfSons);
                            m_bRelease = true;
                        }

                        public void Release()
                        {
                            if(m_bRelease == true)
                            {
                                // invalidate all handles
                                super.Release();
                                m_bRelease = false;
                            }
                        }

                        public void finalize()
                        {
                            Release();
                        }
                    }

                    /**
                     * Array element with no value of its own; its items are reached through GetSon
                     * by index.
                     */
                    public class ASRArrayNLPEle extends ASRNLPEle
                    {
                        // private member constants
                        private final String m_szClassName = this.getClass().getName();

                        // private member variables
                        private boolean m_bRelease;  // set to false before releasing the ASRArrayNLPEle object

                        // constructors & destructors
                        public ASRArrayNLPEle(float rConfidence, ASREncodedString eszName, int nNumOfSons) throws ASRException
                        {
                            super("ARRAY", rConfidence, eszName, nNumOfSons);
                            m_bRelease = true;
                        }

                        public void Release()
                        {
                            if(m_bRelease == true)
                            {
                                // invalidate all handles
                                super.Release();
                                m_bRelease = false;
                            }
                        }

                        public void finalize()
                        {
                            Release();
                        }
                    }

                    /**
                     * Void element carrying only type, confidence, name and son count.
                     */
                    public class ASRVoidNLPEle extends ASRNLPEle
                    {
                        // private member constants
                        private final String m_szClassName = this.getClass().getName();

                        // private member variables
                        private boolean m_bRelease;  // set to false before releasing the ASRVoidNLPEle object

                        // constructors & destructors
                        public ASRVoidNLPEle(float rConfidence, ASREncodedString eszName, int nNumOfSons) throws ASRException
                        {
                            super("VOID", rConfidence, eszName, nNumOfSons);
                            m_bRelease = true;
                        }

                        public void Release()
                        {
                            if(m_bRelease == true)
                            {
                                // invalidate all handles
                                super.Release();
                                m_bRelease = false;
                            }
                        }

                        public void finalize()
                        {
                            Release();
                        }
                    }

                    /**
                     * Element for an invalid result; its value is the encoded text from
                     * CGetInvResValue.
                     */
                    public class ASRInvalidResNLPEle extends ASRNLPEle
                    {
                        // private member constants
                        private final String m_szClassName = this.getClass().getName();

                        // private member variables
                        private ASREncodedString m_eszValue;
                        private boolean m_bRelease;  // set to false before releasing the ASRInvalidResNLPEle object

                        // constructors & destructors
                        public ASRInvalidResNLPEle(float rConfidence, ASREncodedString eszName, int nNumOfSons,
                                ASREncodedString eszValue) throws ASRException
                        {
                            super("INVALIDRES", rConfidence, eszName, nNumOfSons);
                            m_eszValue = eszValue;
                            m_bRelease = true;
                        }

                        public void Release()
                        {
                            if(m_bRelease == true)
                            {
                                // invalidate all handles
                                super.Release();
                                m_bRelease = false;
                            }
                        }

                        public void finalize()
                        {
                            Release();
                        }

                        // public member functions
                        public ASREncodedString GetValue() throws ASRException
                        {
                            return m_eszValue;
                        }
                    }

                    /**
                     * The root is addressed by handle 0, so NewElement can read its type and
                     * fields with no lookup first; each call returns a new object.
                     */
                    public ASRNLPEle GetRootElemet() throws ASRException
                    {
                        long hElement = 0;
                        return NewElement(hElement);
                    }
                }
            }

            public class ASRGrTree
            {
                // private member constants
                private final String m_szClassName = this.getClass().getName();

                // private member variables
                private String m_szGrammarIdentifier;
                private ASRGrTree m_oGrammarTree;
                private boolean m_bRelease;  // set to false before releasing the ASRGrTree object

                // constructors & destructors
                public ASRGrTree(String szGrammarIdentifier) throws ASRException
                {
                    // Fields are reset before the null check, so a refused identifier leaves the
                    // release flag false and finalize does nothing.
                    m_szGrammarIdentifier = null;
                    m_oGrammarTree = null;
                    m_bRelease = false;
                    if(szGrammarIdentifier == null)
                        throw new ASRParameterException(m_szClassName, "ASRGrTree", "String szGrammarIdentifier", 1);
                    m_szGrammarIdentifier = szGrammarIdentifier;
                    // The native empty tree is created under the last slash-separated part only:
                    // grammars/main.grxml gives main.grxml. Load later sends the full identifier.
                    String[] aszPath = szGrammarIdentifier.split("\\/");
                    CCreateEmpty(m_hInstance, aszPath[aszPath.length-1]);
                    m_oGrammarTree = this;
                    m_bRelease = true;
                }

                /**
                 * Releasing a tree stops the owning ASRInstance through its self-reference; this
                 * class holds no native handle of its own to free.
                 */
                public void Release()
                {
                    if(m_bRelease == true)
                    {
                        // invalidate all handles
                        try
                        {
                            if(m_oGrammarTree != null)
                                m_oInstance.Stop();
                        }
                        catch(ASRException e)
                        {
                            // a failed stop does not prevent the release
                        }
                        m_oGrammarTree = null;
                        m_bRelease = false;
                    }

                }

                public void finalize()
                {
                    Release();
                }

                // private native methods (used internally by objects created by the ASRGrTree object)
                private native void CCreateEmpty(long hInstance, String szGrammarIdentifier);

                // other native methods
                private native void CLoad(long hInstance, String szGrammarIdentifier, byte[] abGrammarBuffer, 
                        String szTagFormat);

                private native byte[] CDump(long hInstance, String szMimeType, String szGrammarType, String szTagFormat);

                /**
                 * Returns a new Root wrapper with weight 1 and handle 0, the handle native calls
                 * receive for the tree's root; each call makes a new Java object.
                 */
                public ASRNode GetRootNode() throws ASRException
                {
                    ASRNode oRootNode = new ASRNode("Root");
                    oRootNode.m_hNode = 0;
                    return oRootNode;
                }

                /**
                 * Loads by the full identifier with no buffer and no tag format.
                 */
                public void Load() throws ASRException
                {
                    CLoad(m_hInstance, m_szGrammarIdentifier, null, null);
                }

                /**
                 * Loads from the given bytes, still sending the identifier, with a null tag
                 * format.
                 */
                public void Load(byte[] abGrammarBuffer) throws ASRException
                {
                    CLoad(m_hInstance, m_szGrammarIdentifier, abGrammarBuffer, null);
                }

                /**
                 * Every Dump overload ends in the three-argument form, with omitted arguments
                 * passed as null.
                 */
                public byte[] Dump() throws ASRException
                {
                    return Dump(null, null, null);
                }

                public byte[] Dump(String szMimeType) throws ASRException
                {
                    return Dump(szMimeType, null, null);
                }

                public byte[] Dump(String szMimeType, String szGrammarType) throws ASRException
                {
                    return Dump(szMimeType, szGrammarType, null);
                }

                public byte[] Dump(String szMimeType, String szGrammarType, String szTagFormat) throws ASRException
                {
                    return CDump(m_hInstance, szMimeType, szGrammarType, szTagFormat);
                }

                // public objects
                public class ASRNode
                {
                    // private member constants
                    private final String m_szClassName = this.getClass().getName();

                    // private member variables
                    protected long m_hNode;
                    protected String m_szType;
                    protected float m_rWeight;
                    private boolean m_bRelease;  // set to false before releasing the ASRNode object

                    // constructors & destructors
                    public ASRNode(String szType, float rWeight) throws ASRException
                    {
                        // A node built by the caller keeps handle 0 until InsertChild stores one;
                        // GetChild and GetRuleNodeByName set it on the wrappers they return.
                        // Fields are reset before validation, so a refused node has its release
                        // flag false.
                        m_hNode = 0;
                        m_szType = null;
                        m_rWeight = 0;
                        m_bRelease = false;
                        
                        // The type must be one of sixteen names, compared without case, so token
                        // and TOKEN both pass and are stored as given; null or any other name is
                        // refused as parameter 1.
                        if((szType == null) || ((szType.equalsIgnoreCase("Root") == false) &&
                                (szType.equalsIgnoreCase("Grammar") == false) &&
                                (szType.equalsIgnoreCase("SemanticAttach") == false) &&
                                (szType.equalsIgnoreCase("Lexicon") == false) &&
                                (szType.equalsIgnoreCase("Rule") == false) &&
                                (szType.equalsIgnoreCase("Token") == false) &&
                                (szType.equalsIgnoreCase("RuleRef") == false) &&
                                (szType.equalsIgnoreCase("SpecialRuleRefGarbage") == false) &&
                                (szType.equalsIgnoreCase("SpecialRuleRefNull") == false) &&
                                (szType.equalsIgnoreCase("SpecialRuleRefVoid") == false) &&
                                (szType.equalsIgnoreCase("Alternative") == false) &&
                                (szType.equalsIgnoreCase("Sequence") == false) &&
                                (szType.equalsIgnoreCase("Comment") == false) &&
                                (szType.equalsIgnoreCase("Meta") == false) &&                        
                                (szType.equalsIgnoreCase("UsefulToCompile") == false) &&
                                (szType.equalsIgnoreCase("Everything") == false)))
                        {
                            throw new ASRParameterException(m_szClassName, "ASRNode", "String szType", 1);
                        }

                        // The weight must not be negative: 0 passes and -0.5 is refused as
                        // parameter 2.
                        if(rWeight < 0)
                            throw new ASRParameterException(m_szClassName, "ASRNode", "float rWeight", 2);

                        m_szType = szType;
                        m_rWeight = rWeight;
                        m_bRelease = true;
                    }

                    /**
                     * Defaults the weight to 1.
                     */
                    public ASRNode(String szType) throws ASRException
                    {
                        this(szType, 1);
                    }

                    /**
                     * Clears Java state only; no native call. Subclasses clear their own fields
                     * and then call this.
                     */
                    public void Release()
                    {
                        if(m_bRelease == true)
                        {
                            // invalidate all handles
                            m_szType = null;
                            m_rWeight = 0;
                            m_hNode = 0;
                            m_bRelease = false;
                        }
                    }

                    public void finalize()
                    {
                        Release();
                    }

                    // private native methods
                    private native void CUpdateCurrent(long hInstance, long hNode, String szKey, String szNamedInputBuffer);
                    private native String CGetGrammarNodeLang(long hInstance, long hNode);
                    private native String CGetGrammarNodeMode(long hInstance, long hNode);
                    private native String CGetGrammarNodeBaseUri(long hInstance, long hNode);
                    private native String CGetGrammarNodeTagFormat(long hInstance, long hNode);
                    protected native byte[] CGetGrammarNodeRootRule(long hInstance, long hNode);
                    private native byte[] CGetSemAttachNodeText(long hInstance, long hNode);
                    private native byte[] CGetRuleNodeName(long hInstance, long hNode);
                    private native String CGetRuleNodeScope(long hInstance, long hNode);
                    private native byte[] CGetTokenNodeText(long hInstance, long hNode);
                    private native byte[] CGetTokenNodeSimpleVal(long hInstance, long hNode);
                    private native String CGetTokenNodeLang(long hInstance, long hNode);
                    private native byte[] CGetRuleRefNodeRule(long hInstance, long hNode);
                    private native String CGetRuleRefNodeExtGrammar(long hInstance, long hNode);
                    private native String CGetRuleRefNodeMimeType(long hInstance, long hNode);
                    private native String CGetLexiconNodeUri(long hInstance, long hNode);
                    private native String CGetLexiconNodeMimeType(long hInstance, long hNode);
                    private native String CGetAlternativeNodeLang(long hInstance, long hNode);
                    private native String CGetSequenceNodeLang(long hInstance, long hNode);
                    private native int CGetSequenceNodeMinNumOfReps(long hInstance, long hNode);
                    private native int CGetSequenceNodeMaxNumOfReps(long hInstance, long hNode);
                    private native float CGetSequenceNodeRepProb(long hInstance, long hNode);
                    /**
                     * The three child lookups take the same key and named input buffer, so
                     * GetChild reads the handle, type and weight of one child in separate calls.
                     */
                    private native long CGetChild(long hInstance, long hNode, String szKey, String szNamedInputBuffer);
                    private native String CGetChildType(long hInstance, long hNode, String szKey, String szNamedInputBuffer);
                    private native float CGetChildWeight(long hInstance, long hNode, String szKey, String szNamedInputBuffer);
                    private native void CDeleteChild(long hInstance, long hNode, String szKey);
                    private native long CGetRuleNodeByName(long hInstance, long hNode, byte[] abName);
                    private native void CDeleteRuleNodeByName(long hInstance, long hNode, byte[] abName);
                    private native String CGetSpNodeRuleRefName(long hInstance, long hNode);

                    /**
                     * Each insert returns the new child's handle, which InsertChild stores in the
                     * child wrapper.
                     */
                    private native long CInsertGrammarNode(long hInstance, long hNode, String szKey, String szMode, String szLanguage, String szBaseUri, String szTagFormat);
                    private native long CInsertSemanticAttachNode(long hInstance, long hNode, String szKey, byte[] abSemanticText);
                    private native long CInsertLexiconNode(long hInstance, long hNode, String szKey, String szUri, String szMimeType);
                    private native long CInsertRuleNode(long hInstance, long hNode, String szKey, byte[] abName, String szScope);
                    private native long CInsertTokenNode(long hInstance, long hNode, String szKey, float rWeight, String szLang, byte[] abText, byte[] abSimpleValue);
                    private native long CInsertRuleRefNode(long hInstance, long hNode, String szKey, float rWeight, byte[] abRule, String szExternalGrammar, String szMimeType);
                    private native long CInsertSpecialRuleRefNode(long hInstance, long hNode, String szKey, float rWeight, String szName);
                    private native long CInsertAlternativeNode(long hInstance, long hNode, String szKey, float rWeight, String szLang);
                    private native long CInsertSequenceNode(long hInstance, long hNode, String szKey, float rWeight, String szLang, int nMinNumOfReps, int nMaxNumOfReps, float rRepProb);

                    // public member functions
                    public ASRGrTree GetGrammarTree()
                    {
                        // Returns the enclosing tree through its self-reference, which is null
                        // once that tree is released.
                        return m_oGrammarTree;
                    }

                    public String GetType()
                    {
                        return m_szType;
                    }

                    public float GetWeight()
                    {
                        return m_rWeight;
                    }

                    /**
                     * Looks a child up by key and optional named input buffer, optionally makes it
                     * current, then builds the matching typed wrapper with attributes read
                     * natively. Returns null when the handle is 0 or the type is null. Grammar,
                     * SemanticAttach, Lexicon and Rule wrappers take the default weight 1.
                     */
                    public ASRNode GetChild(String szKey, String szNamedInputBuffer, boolean bSetAsCurrent)
                            throws ASRException
                    {
                        ASRNode oChild;
                        long hChild;
                        String szChildType;
                        float rChildWeight;

                        hChild = CGetChild(m_hInstance, m_hNode, szKey, szNamedInputBuffer);
                        szChildType = CGetChildType(m_hInstance, m_hNode, szKey, szNamedInputBuffer);
                        rChildWeight = CGetChildWeight(m_hInstance, m_hNode, szKey, szNamedInputBuffer);
                        // The update runs after all three reads, so they still use this node's
                        // handle, and it runs even when no child is found.
                        if(bSetAsCurrent == true)
                            CUpdateCurrent(m_hInstance, m_hNode, szKey, szNamedInputBuffer);

                        if((hChild != 0) && (szChildType != null))
                        {
                            if(szChildType.equalsIgnoreCase("Grammar") == true)
                            {
                                String szMode = CGetGrammarNodeMode(m_hInstance, hChild);
                                String szLang = CGetGrammarNodeLang(m_hInstance, hChild);
                                String szBaseUri = CGetGrammarNodeBaseUri(m_hInstance, hChild);
                                String szTagFormat = CGetGrammarNodeTagFormat(m_hInstance, hChild);
                                oChild = new ASRGrammarNode(szMode, szLang, szBaseUri, szTagFormat);
                            }
                            else if(szChildType.equalsIgnoreCase("SemanticAttach") == true)
                            {
                                byte[] abSemanticAttachText = CGetSemAttachNodeText(m_hInstance, hChild);
                                oChild = new ASRSemanticAttachNode(NewEncodedString(abSemanticAttachText));
                            }
                            else if(szChildType.equalsIgnoreCase("Lexicon") == true)
                            {
                                String szUri  = CGetLexiconNodeUri(m_hInstance, hChild);
                                String szMime = CGetLexiconNodeMimeType(m_hInstance, hChild);
                                oChild = new ASRLexiconNode(szUri, szMime);
                            }
                            else if(szChildType.equalsIgnoreCase("Rule") == true)
                            {
                                byte[] abName = CGetRuleNodeName(m_hInstance, hChild);
                                String szScope = CGetRuleNodeScope(m_hInstance, hChild);
                                oChild = new ASRRuleNode(NewEncodedString(abName), szScope);
                            }
                            else if(szChildType.equalsIgnoreCase("Token") == true)
                            {
                                String szLang = CGetTokenNodeLang(m_hInstance, hChild);
                                byte[] abText = CGetTokenNodeText(m_hInstance, hChild);
                                byte[] abSimpleValue = CGetTokenNodeSimpleVal(m_hInstance, hChild);
                                oChild = new ASRTokenNode(rChildWeight, szLang, NewEncodedString(abText),
                                        NewEncodedString(abSimpleValue));
                            }
                            else if(szChildType.equalsIgnoreCase("RuleRef") == true)
                            {
                                byte[] abRule = CGetRuleRefNodeRule(m_hInstance, hChild);
                                String szExternalGrammar = CGetRuleRefNodeExtGrammar(m_hInstance, hChild);
                                String szMimeType = CGetRuleRefNodeMimeType(m_hInstance, hChild);
                                oChild = new ASRRuleRefNode(rChildWeight, NewEncodedString(abRule),
                                        szExternalGrammar, szMimeType);
                            }
                            else if((szChildType.equalsIgnoreCase("SpecialRuleRefGarbage") == true) ||
                                    (szChildType.equalsIgnoreCase("SpecialRuleRefNull") == true) ||
                                    (szChildType.equalsIgnoreCase("SpecialRuleRefVoid") == true))
                            {
                                // The three special reference types share one class; its name,
                                // such as GARBAGE, is read natively, and the class rebuilds the
                                // type from it.
                                String szName = CGetSpNodeRuleRefName(m_hInstance, hChild);
                                oChild = new ASRSpecialRuleRefNode(rChildWeight, szName);
                            }
                            else if(szChildType.equalsIgnoreCase("Alternative") == true)
                            {
                                String szLang = CGetAlternativeNodeLang(m_hInstance, hChild);
                                oChild = new ASRAlternativeNode(rChildWeight, szLang);
                            }
                            else if(szChildType.equalsIgnoreCase("Sequence") == true)
                            {
                                String szLang = CGetSequenceNodeLang(m_hInstance, hChild);
                                int nMinNumOfRepetitions = CGetSequenceNodeMinNumOfReps(m_hInstance, hChild);
                                int nMaxNumOfRepetitions = CGetSequenceNodeMaxNumOfReps(m_hInstance, hChild);
                                float rRepetitionProbab = CGetSequenceNodeRepProb(m_hInstance, hChild);
                                oChild = new ASRSequenceNode(rChildWeight, szLang, nMinNumOfRepetitions,
                                        nMaxNumOfRepetitions, rRepetitionProbab);
                            }
                            else
                                oChild = new ASRNode(szChildType);
                            // Every typed wrapper starts at handle 0, so the found handle is
                            // attached here. Types with no dedicated class, such as Comment or
                            // Meta, come out of the final else branch as a plain ASRNode.
                            oChild.m_hNode = hChild;
                        }
                        else
                            oChild = null;
                        return oChild;
                    }

                    /**
                     * Inserts a wrapper under this node with the key upper-cased. It dispatches on
                     * the child's type string, casts to the matching subclass, and stores the new
                     * native handle in the child so it can serve as a parent. Type and class must
                     * agree: a plain ASRNode built as Token fails the cast. Root, Comment, Meta,
                     * UsefulToCompile and Everything raise ASROperationNotSupportedException;
                     * child and key must not be null.
                     */
                    public void InsertChild(ASRNode oChild, String szKey) throws ASRException
                    {
                        byte[] abNull = null;
                        if(oChild.m_szType.equalsIgnoreCase("Grammar") == true)
                        {
                            ASRGrammarNode oSonNode = (ASRGrammarNode)oChild;
                            oChild.m_hNode = CInsertGrammarNode(m_hInstance, m_hNode, szKey.toUpperCase(), 
                                    oSonNode.m_szMode, oSonNode.m_szLanguage, 
                                    oSonNode.m_szBaseUri, oSonNode.m_szTagFormat);
                        }
                        else if(oChild.m_szType.equalsIgnoreCase("SemanticAttach") == true)
                        {
                            ASRSemanticAttachNode oSonNode = (ASRSemanticAttachNode)oChild;
                            // Optional encoded fields are sent as raw bytes, or as null when
                            // unset.
                            oChild.m_hNode = CInsertSemanticAttachNode(m_hInstance, m_hNode, szKey.toUpperCase(),
                                    oSonNode.m_eszText != null ? oSonNode.m_eszText.GetText() : null);
                        }
                        else if(oChild.m_szType.equalsIgnoreCase("Lexicon") == true)
                        {
                            ASRLexiconNode oSonNode = (ASRLexiconNode)oChild;
                            oChild.m_hNode = CInsertLexiconNode(m_hInstance, m_hNode, szKey.toUpperCase(), oSonNode.m_szUri, oSonNode.m_szMimeType);
                        }
                        else if(oChild.m_szType.equalsIgnoreCase("Rule") == true)
                        {
                            ASRRuleNode oSonNode = (ASRRuleNode)oChild;
                           oChild.m_hNode = CInsertRuleNode(m_hInstance, m_hNode, szKey.toUpperCase(),
                                    oSonNode.m_eszName != null ? oSonNode.m_eszName.GetText() : null,
                                    oSonNode.m_szScope);
                        }
                        else if(oChild.m_szType.equalsIgnoreCase("Token") == true)
                        {
                            ASRTokenNode oSonNode = (ASRTokenNode)oChild;
                            oChild.m_hNode = CInsertTokenNode(m_hInstance, m_hNode, szKey.toUpperCase(),
                                    oSonNode.m_rWeight, oSonNode.m_szLanguage, 
                                    oSonNode.m_eszText != null ? oSonNode.m_eszText.GetText() : null,
                                    oSonNode.m_eszSimpleValue != null ? oSonNode.m_eszSimpleValue.GetText() : abNull);
                        }
                        else if(oChild.m_szType.equalsIgnoreCase("RuleRef") == true)
                        {
                            ASRRuleRefNode oSonNode = (ASRRuleRefNode)oChild;
                            oChild.m_hNode = CInsertRuleRefNode(m_hInstance, m_hNode, szKey.toUpperCase(),
                                    oSonNode.m_rWeight, 
                                    oSonNode.m_eszRule != null ? oSonNode.m_eszRule.GetText() : null,
                                    oSonNode.m_szExternalGrammar, oSonNode.m_szMimeType);
                        }
                        else if((oChild.m_szType.equalsIgnoreCase("SpecialRuleRefGarbage") == true) ||
                                (oChild.m_szType.equalsIgnoreCase("SpecialRuleRefNull") == true) ||
                                (oChild.m_szType.equalsIgnoreCase("SpecialRuleRefVoid") == true))
                        {
                            ASRSpecialRuleRefNode oSonNode = (ASRSpecialRuleRefNode)oChild;
                            oChild.m_hNode = CInsertSpecialRuleRefNode(m_hInstance, m_hNode, szKey.toUpperCase(), 
                                    oSonNode.m_rWeight, oSonNode.m_szName);
                        }
                        else if(oChild.m_szType.equalsIgnoreCase("Alternative") == true)
                        {
                            ASRAlternativeNode oSonNode = (ASRAlternativeNode)oChild;
                            oChild.m_hNode = CInsertAlternativeNode(m_hInstance, m_hNode, szKey.toUpperCase(), 
                                    oSonNode.m_rWeight, oSonNode.m_szLanguage);
                        }
                        else if(oChild.m_szType.equalsIgnoreCase("Sequence") == true)
                        {
                            ASRSequenceNode oSonNode = (ASRSequenceNode)oChild;
                            oChild.m_hNode = CInsertSequenceNode(m_hInstance, m_hNode, szKey.toUpperCase(),
                                    oSonNode.m_rWeight, oSonNode.m_szLanguage, oSonNode.m_nMinNumOfRepetitions,
                                    oSonNode.m_nMaxNumOfRepetitions, oSonNode.m_rRepetitionProbability);
                        }
                        else
                            throw new ASROperationNotSupportedException();
                    }

                    /**
                     * Removes the child under szKey natively; wrappers already returned are not
                     * updated and keep their old handles.
                     */
                    public void DeleteChild(String szKey) throws ASRException
                    {
                        CDeleteChild(m_hInstance, m_hNode, szKey);
                    }

                    /**
                     * Resolves the handle by the name's raw bytes, reads that rule's scope
                     * natively and returns a new Rule wrapper holding a Clone of the name and that
                     * handle. The scope must be one that ASRRuleNode accepts, or construction
                     * throws.
                     */
                    public ASRRuleNode GetRuleNodeByName(ASREncodedString eszName) throws ASRException
                    {
                        ASRRuleNode oRuleNode;
                        if(eszName == null)
                            throw new ASRParameterException(m_szClassName, "GetRuleNodeByName", "ASREncodedString eszName", 1);
                        long hRuleNode = CGetRuleNodeByName(m_hInstance, m_hNode, eszName.GetText());
                        String szScope = CGetRuleNodeScope(m_hInstance, hRuleNode);
                        oRuleNode = new ASRRuleNode(eszName.Clone(), szScope);
                        oRuleNode.m_hNode = hRuleNode;
                        return oRuleNode;
                    }
                    
                    /**
                     * Deletes by the raw bytes of the encoded name; a null name is refused first.
                     */
                    public void DeleteRuleNodeByName(ASREncodedString szName) throws ASRException
                    {
                        if(szName == null)
                            throw new ASRParameterException(m_szClassName, "GetRuleNodeByName", "ASREncodedString eszName", 1);
                        CDeleteRuleNodeByName(m_hInstance, m_hNode, szName.GetText());
                    }
                }

                /**
                 * Grammar node carrying mode, language, base URI and tag format. Callers build it
                 * for InsertChild and GetChild builds it from native values, always with weight 1.
                 */
                public class ASRGrammarNode extends ASRNode
                {
                    // private member constants
                    private final String m_szClassName = this.getClass().getName();

                    // private member variables
                    private String m_szMode;
                    private String m_szLanguage;
                    private String m_szBaseUri;
                    private String m_szTagFormat;
                    private boolean m_bRelease;  // set to false before releasing the ASRGrammarNode object

                    // constructors & destructors
                    public ASRGrammarNode(String szMode, String szLang, String szBaseUri, String szTagFormat)
                            throws ASRException
                    {
                        super("Grammar");
                        m_szMode = szMode;
                        m_szLanguage = szLang;
                        m_szBaseUri = szBaseUri;
                        m_szTagFormat = szTagFormat;
                        m_bRelease = true;
                    }

                    public void Release()
                    {
                        if(m_bRelease == true)
                        {
                            // invalidate all handles
                            m_szMode = null;
                            m_szLanguage = null;
                            m_szBaseUri = null;
                            m_szTagFormat = null;
                            // Subclass fields are cleared first, then the base Release runs, then
                            // the subclass flag is cleared, so a second call is a no-op.
                            super.Release();
                            m_bRelease = false;
                        }
                    }

                    public void finalize()
                    {
                        Release();
                    }

                    // public member functions
                    public String GetMode()
                    {
                        return m_szMode;
                    }
                    
                    public String GetLanguage()
                    {
                        return m_szLanguage;
                    }
                    
                    public String GetBaseUri()
                    {
                        return m_szBaseUri;
                    }
                    
                    public String GetTagFormat()
                    {
                        return m_szTagFormat;
                    }

                    /**
                     * Needs a native handle, so it works only on a node returned by GetChild or
                     * already passed to InsertChild; a node built but not yet inserted has handle
                     * 0 and raises ASRInfoNotAvailableException.
                     */
                    public ASREncodedString GetRootRule() throws ASRException
                    {
                        if(m_hNode == 0)
                            throw new ASRInfoNotAvailableException();
                        byte[] abRootRule = CGetGrammarNodeRootRule(m_hInstance, m_hNode);
                        return NewEncodedString(abRootRule);
                    }
                }

                /**
                 * Semantic attachment node; the text is stored as its Clone and sent as raw bytes
                 * on insertion.
                 */
                public class ASRSemanticAttachNode extends ASRNode
                {
                    // private member constants
                    private final String m_szClassName = this.getClass().getName();

                    // private member variables
                    private ASREncodedString m_eszText;
                    private boolean m_bRelease;  // set to false before releasing the ASRSemanticAttachNode object

                    // constructors & destructors
                    public ASRSemanticAttachNode(ASREncodedString eszText) throws ASRException
                    {
                        super("SemanticAttach");
                        m_eszText = eszText != null ? eszText.Clone() : null;
                        m_bRelease = true;
                    }

                    public void Release()
                    {
                        if(m_bRelease == true)
                        {
                            // invalidate all handles
                            m_eszText = null;
                            super.Release();
                            m_bRelease = false;
                        }
                    }

                    public void finalize()
                    {
                        Release();
                    }

                    // public member functions
                    public ASREncodedString GetText()
                    {
                        return m_eszText;
                    }
                }

                /**
                 * Lexicon reference holding a URI and a MIME type, both stored as given.
                 */
                public class ASRLexiconNode extends ASRNode
                {
                    // private member constants
                    private final String m_szClassName = this.getClass().getName();

                    // private member variables
                    private String m_szUri;
                    private String m_szMimeType;
                    private boolean m_bRelease;  // set to false before releasing the ASRLexiconNode object

                    // constructors & destructors
                    public ASRLexiconNode(String szUri, String szMimeType) throws ASRException
                    {
                        super("Lexicon");
                        m_szUri = szUri;
                        m_szMimeType = szMimeType;
                        m_bRelease = true;
                    }

                    public void Release()
                    {
                        if(m_bRelease == true)
                        {
                            // invalidate all handles
                            m_szUri = null;
                            m_szMimeType = null;
                            super.Release();
                            m_bRelease = false;
                        }
                    }

                    public void finalize()
                    {
                        Release();
                    }

                    // public member functions
                    public String GetUri()
                    {
                        return m_szUri;
                    }
                    
                    public String GetMimeType()
                    {
                        return m_szMimeType;
                    }
                }

                public class ASRRuleNode extends ASRNode
                {
                    // private member constants
                    private final String m_szClassName = this.getClass().getName();

                    // private member variables
                    private ASREncodedString m_eszName;
                    private String m_szScope;
                    private boolean m_bRelease;  // set to false before releasing the ASRRuleNode object

                    // constructors & destructors
                    public ASRRuleNode(ASREncodedString eszName, String szScope) throws ASRException
                    {
                        super("Rule");
                        m_eszName = eszName != null ? eszName.Clone() : null;
                        // The scope must be ROOT, PUBLIC, PRIVATE or EXPORT in any case and is
                        // stored upper-cased, so public becomes PUBLIC. Any other value is refused
                        // as parameter 2 after the base Rule node is built; the scope must not be
                        // null.
                        if((szScope.equalsIgnoreCase("ROOT") == false) &&
                                (szScope.equalsIgnoreCase("PUBLIC") == false) &&
                                (szScope.equalsIgnoreCase("PRIVATE") == false) &&
                                (szScope.equalsIgnoreCase("EXPORT") == false))
                            throw new ASRParameterException(m_szClassName, "ASRRuleNode", "String szScope", 2);
                        m_szScope = szScope.toUpperCase();
                        m_bRelease = true;
                    }

                    public void Release()
                    {
                        if(m_bRelease == true)
                        {
                            // release object
                            m_eszName = null;
                            m_szScope = null;
                            super.Release();
                            m_bRelease = false;
                        }
                    }

                    public void finalize()
                    {
                        Release();
                    }

                    // public member functions
                    public ASREncodedString GetName()
                    {
                        return m_eszName;
                    }

                    public String GetScope()
                    {
                        return m_szScope;
                    }
                }

                /**
                 * Token node with language, text and simple value; text and simple value are
                 * stored as their Clone and sent as raw bytes by InsertChild.
                 */
                public class ASRTokenNode extends ASRNode
                {
                    // private member constants
                    private final String m_szClassName = this.getClass().getName();

                    // private member variables
                    private String m_szLanguage;
                    private ASREncodedString m_eszText;
                    private ASREncodedString m_eszSimpleValue;
                    private boolean m_bRelease;  // set to false before releasing the ASRTokenNode object

                    // constructors & destructors
                    public ASRTokenNode(float rWeight, String szLanguage, ASREncodedString eszText,
                            ASREncodedString eszSimpleValue) throws ASRException
                    {
                        super("Token");
                        m_szLanguage = szLanguage;
                        m_eszText = eszText != null ? eszText.Clone() : null;
                        m_eszSimpleValue = eszSimpleValue != null ? eszSimpleValue.Clone() : null;
                        m_bRelease = true;
                    }

                    public void Release()
                    {
                        if(m_bRelease == true)
                        {
                            // release object
                            m_szLanguage = null;
                            m_eszText = null;
                            m_eszSimpleValue = null;
                            super.Release();
                            m_bRelease = false;
                        }
                    }

                    public void finalize()
                    {
                        Release();
                    }

                    // public member functions
                    public String GetLanguage()
                    {
                        return m_szLanguage;
                    }
                    
                    public ASREncodedString GetText()
                    {
                        return m_eszText;
                    }
                    
                    public ASREncodedString GetSimpleValue()
                    {
                        return m_eszSimpleValue;
                    }
                }

                /**
                 * Rule reference: its weight goes to the base node and must not be negative; the
                 * rule is stored as its Clone.
                 */
                public class ASRRuleRefNode extends ASRNode
                {
                    // private member constants
                    private final String m_szClassName = this.getClass().getName();

                    // private member variables
                    private ASREncodedString m_eszRule;
                    private String m_szExternalGrammar;
                    private String m_szMimeType;
                    private boolean m_bRelease;  // set to false before releasing the ASRRuleRefNode object

                    // constructors & destructors
                    public ASRRuleRefNode(float rWeight, ASREncodedString eszRule, String szExternalGrammar,
                            String szMimeType) throws ASRException
                    {
                        super("RuleRef", rWeight);
                        m_eszRule = eszRule != null ? eszRule.Clone() : null;
                        m_szExternalGrammar = szExternalGrammar;
                        m_szMimeType = szMimeType;
                        m_bRelease = true;
                    }

                    public void Release()
                    {
                        if(m_bRelease == true)
                        {
                            // release object
                            m_eszRule = null;
                            m_szExternalGrammar = null;
                            m_szMimeType = null;
                            super.Release();
                            m_bRelease = false;
                        }
                    }

                    public void finalize()
                    {
                        Release();
                    }

                    // public member functions
                    public ASREncodedString GetRule()
                    {
                        return m_eszRule;
                    }
                    
                    public String GetExternalGrammar()
                    {
                        return m_szExternalGrammar;
                    }
                    
                    public String GetMimeType()
                    {
                        return m_szMimeType;
                    }
                }

                /**
                 * Repetition bounds and probability are stored as given, with no Java checks, and
                 * sent unchanged by InsertChild.
                 */
                public class ASRSequenceNode extends ASRNode
                {
                    // private member constants
                    private final String m_szClassName = this.getClass().getName();

                    // private member variables
                    private String m_szLanguage;
                    private int m_nMinNumOfRepetitions;
                    private int m_nMaxNumOfRepetitions;
                    private float m_rRepetitionProbability;
                    private boolean m_bRelease;  // set to false before releasing the ASRSequenceNode object

                    // constructors & destructors
                    public ASRSequenceNode(float rWeight, String szLanguage, int nMinNumOfRepetitions, 
                            int nMaxNumOfRepetitions, float rRepetitionProbability) throws ASRException
                    {
                        super("Sequence", rWeight);
                        m_szLanguage = szLanguage;
                        m_nMinNumOfRepetitions = nMinNumOfRepetitions;
                        m_nMaxNumOfRepetitions = nMaxNumOfRepetitions;
                        m_rRepetitionProbability = rRepetitionProbability;
                        m_bRelease = true;
                    }

                    public void Release()
                    {
                        if(m_bRelease == true)
                        {
                            // release object
                            m_szLanguage = null;
                            m_nMinNumOfRepetitions = 0;
                            m_nMaxNumOfRepetitions = 0;
                            m_rRepetitionProbability = 0;
                            super.Release();
                            m_bRelease = false;
                        }
                    }

                    public void finalize()
                    {
                        Release();
                    }

                    // public member functions
                    public String GetLanguage()
                    {
                        return m_szLanguage;
                    }
                    
                    public int GetMinNumOfRepetitions()
                    {
                        return m_nMinNumOfRepetitions;
                    }
                    
                    public int GetMaxNumOfRepetitions()
                    {
                        return m_nMaxNumOfRepetitions;
                    }
                    
                    public float GetRepetitionProbability()
                    {
                        return m_rRepetitionProbability;
                    }
                }

                /**
                 * Alternative node carrying only a weight and a language.
                 */
                public class ASRAlternativeNode extends ASRNode
                {
                    // private member constants
                    private final String m_szClassName = this.getClass().getName();

                    // private member variables
                    private String m_szLanguage;
                    private boolean m_bRelease;  // set to false before releasing the ASRAlternativeNode object

                    // constructors & destructors
                    public ASRAlternativeNode(float rWeight, String szLanguage) throws ASRException
                    {
                        super("Alternative", rWeight);
                        m_szLanguage = szLanguage;
                        m_bRelease = true;
                    }

                    public void Release()
                    {
                        if(m_bRelease == true)
                        {
                            // release object
                            m_szLanguage = null;
                            super.Release();
                            m_bRelease = false;
                        }
                    }

                    public void finalize()
                    {
                        Release();
                    }

                    // public member functions
                    public String GetLanguage()
                    {
                        return m_szLanguage;
                    }
                }

                public class ASRSpecialRuleRefNode extends ASRNode
                {
                    // private member constants
                    private final String m_szClassName = this.getClass().getName();

                    // private member variables
                    private String m_szName;
                    private boolean m_bRelease;  // set to false before releasing the ASRSpecialRuleRefNode object

                    // constructors & destructors
                    public ASRSpecialRuleRefNode(float rWeight, String szName) throws ASRException
                    {
                        // The base type is built from the name, so garbage gives
                        // SpecialRuleRefgarbage, which the base check accepts without case. A name
                        // such as FOO is refused earlier, by the base constructor, as the type
                        // parameter; a valid name is stored upper-cased.
                        super("SpecialRuleRef" + szName, rWeight);
                        if((szName.equalsIgnoreCase("GARBAGE") == false) && 
                                (szName.equalsIgnoreCase("VOID") == false) &&
                                (szName.equalsIgnoreCase("NULL") == false))
                            throw new ASRParameterException(m_szClassName, "ASRSpecialRuleRefNode", "String szName", 2);
                        m_szName = szName.toUpperCase();
                        m_bRelease = true;
                    }

                    public void Release()
                    {
                        if(m_bRelease == true)
                        {
                            // release object
                            m_szName = null;
                            super.Release();
                            m_bRelease = false;
                        }
                    }

                    public void finalize()
                    {
                        Release();
                    }

                    // public member functions
                    public String GetName()
                    {
                        return m_szName;
                    }
                }
            }
        }
    }

    /**
     * Inner class of ASR that holds the session configuration file as an ASRIniFile, along with
     * engine facts: installed languages, vendor-specific instance parameters and the version.
     * ASRSession reads its path and INI contents; INI changes reach disk only through
     * SaveConfigurationChanges.
     */
    public class ASRConfiguration
    {
        // private member constants
        private final String m_szClassName = this.getClass().getName();

        // private member variables
        private String m_szConfigurationFile;
        private ASRIniFile m_oConfigurationFile;
        /**
         * Both lists come from semicolon-separated native strings; split drops trailing empty
         * entries, so a;b; gives two elements.
         */
        private String[] m_aszInstalledLanguageList;
        private String[] m_aszVendorSpecificParameterList;
        private String m_szVersion;
        /**
         * Packed version: the getters take major from bits 24 to 31, minor from bits 16 to 23 and
         * bug-fix from bits 8 to 15.
         */
        private int m_nVersion;
        private boolean m_bRelease;  // set to false before releasing the ASRConfiguration object

        // constructors & destructors
        public ASRConfiguration() throws ASRException
        {
            String szConfigurationFile = null;
            String szInstallationPath = null;
            try {
                // An ASRException here is rethrown as a configuration error naming the setting to
                // check. Any other Exception is ignored and the path stays null, so the current
                // directory is used.
                szInstallationPath = CGetInstallationPath();
            }
            catch( Exception e )
            {
                if( e instanceof ASRException )
                {
                    ASRException aeE = (ASRException) e ;
                    throw new ASRConfigurationException("Configuration error.\nCheck the presence of the environment variable or of the registry key 'LASR_INSTALL_PATH'.\nDetails for Technical Support:\n" + aeE.GetMessage());
                }
            }
            // The default file is conf/default.session under the installation path, or under .
            // when none was found: /opt/asr gives /opt/asr/conf/default.session.
            szConfigurationFile = (szInstallationPath == null ? ".":szInstallationPath) + "/conf/default.session";
            Init(szConfigurationFile);
            m_bRelease = true;
        }

        /**
         * Uses the given path as is; it is not checked for null here.
         */
        public ASRConfiguration(String szConfigurationFile) throws ASRException
        {
            Init(szConfigurationFile);
            m_bRelease = true;
        }

        // private functions
        private void Init(String szConfigurationFile) throws ASRException
        {
            // The INI file is parsed before the engine is queried. If either step fails, the
            // release flag stays false, since the constructors set it only after Init returns.
            m_szConfigurationFile = szConfigurationFile;
            m_oConfigurationFile = new ASRIniFile(m_szConfigurationFile);
            m_aszInstalledLanguageList = CGetInstalledLanguages().split(";");
            m_aszVendorSpecificParameterList = CGetInstanceParameters().split(";");
            m_szVersion = CGetVersionString();
            m_nVersion = CGetVersionNumber();
        }

        /**
         * Releases the INI object before dropping it, then clears the lists and version, so
         * GetVersion returns null and the version-number getters return 0.
         */
        public void Release()
        {
            if(m_bRelease == true)
            {
                if(m_oConfigurationFile != null)
                    m_oConfigurationFile.Release();
                m_szConfigurationFile = null;
                m_oConfigurationFile = null;
                m_aszInstalledLanguageList = null;
                m_aszVendorSpecificParameterList = null;
                m_szVersion = null;
                m_nVersion = 0;
                m_bRelease = false;
            }
        }

        public void finalize()
        {
            Release();
        }

        // private native methods (used internally by objects created by the ASRConfiguration object)
        private native String CGetInstalledLanguages();
        private native String CGetInstanceParameters();
        private native String CGetVersionString();
        private native int CGetVersionNumber();
        private native String CGetInstallationPath();

        // public member functions
        public int GetNumOfInstalledLanguages()
        {
            return m_aszInstalledLanguageList.length;
        }

        /**
         * No range check here or in GetVendorSpecificParameter: an index outside 0 to the count
         * minus one throws ArrayIndexOutOfBoundsException.
         */
        public String GetInstalledLanguage(int nIdx)
        {
            return m_aszInstalledLanguageList[nIdx];
        }

        public int GetNumOfVendorSpecificParameters()
        {
            return m_aszVendorSpecificParameterList.length;
        }

        public String GetVendorSpecificParameter(int nIdx)
        {
            return m_aszVendorSpecificParameterList[nIdx];
        }

        public String GetVersion()
        {
            return m_szVersion;
        }

        /**
         * Keeps the top byte: for a packed value of 0x02030400 the major version is 2.
         */
        public int GetMajorVersion()
        {
            int nVersion = (m_nVersion & 0XFF000000 ) >> 24;
            return nVersion;
        }

        /**
         * Keeps the second byte: 0x02030400 gives minor version 3.
         */
        public int GetMinorVersion()
        {
            int nVersion = ( m_nVersion & 0X00FF0000 ) >> 16 ;
            return nVersion;
        }

        /**
         * Keeps the third byte: 0x02030400 gives bug-fix version 4; no getter here reads the
         * lowest byte.
         */
        public int GetBugFixVersion()
        {
            int nVersion =( m_nVersion & 0X0000FF00 ) >> 8 ;
            return nVersion;
        }

        public String GetConfigurationFilePath()
        {
            return m_szConfigurationFile;
        }

        public ASRIniFile GetConfigurationIniFile()
        {
            return m_oConfigurationFile;
        }

        /**
         * Dumps the INI contents to the same path they were loaded from.
         */
        public void SaveConfigurationChanges() throws ASRException
        {
            m_oConfigurationFile.Dump(m_szConfigurationFile);
        }
    }
}
