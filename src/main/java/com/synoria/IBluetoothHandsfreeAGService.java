/*
 * Carries fifteen call, audio, phonebook and auto-connect operations between processes over
 * Binder. The nested Stub runs in the service process: it receives each transaction by numeric
 * code, unpacks the arguments from the Parcel, calls the matching abstract method, and writes the
 * outcome to the reply. The nested Proxy runs in the client: each method packs its arguments in
 * the exact order the Stub reads them, sends the code and waits for the reply. Both sides must
 * agree on the descriptor token, the codes, the argument order and the encoding of booleans as 0
 * or 1 ints, or the Parcel is read out of step.
 */
package com.synoria;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Each method can throw RemoteException when the call crosses processes, including when the remote
 * process has died.
 */
public interface IBluetoothHandsfreeAGService extends IInterface
{
  /**
   * Service-side base class: a concrete subclass supplies the fifteen operations, and this class
   * turns incoming transactions into calls on them.
   */
  public static abstract class Stub extends Binder
    implements IBluetoothHandsfreeAGService
  {
    /**
     * Interface token that the Proxy writes at the start of every request and that the Stub checks
     * with enforceInterface; if the two strings differ, each guarded call fails with a
     * SecurityException before any argument is read.
     */
    private static final String DESCRIPTOR = "test.synoria.bluetooth.IBluetoothHandsfreeAGService";
    /**
     * Transaction codes shared by Stub and Proxy; each is unique, and changing one on only one
     * side sends requests to the wrong handler.
     */
    static final int TRANSACTION_answer = 7;
    static final int TRANSACTION_audio = 10;
    static final int TRANSACTION_callNumber = 3;
    static final int TRANSACTION_close = 14;
    static final int TRANSACTION_getCallNumber = 4;
    static final int TRANSACTION_getPhonebook = 12;
    static final int TRANSACTION_getPhonebookState = 11;
    static final int TRANSACTION_getState = 2;
    static final int TRANSACTION_hangup = 6;
    static final int TRANSACTION_mute = 9;
    static final int TRANSACTION_redial = 5;
    static final int TRANSACTION_sendCallingKey = 8;
    static final int TRANSACTION_startAutoConnect = 1;
    static final int TRANSACTION_stopAutoConnect = 15;
    static final int TRANSACTION_stopPhonebookTransfer = 13;

    /**
     * Registering this object under the descriptor lets queryLocalInterface find it, so callers in
     * the same process get it directly instead of a Proxy.
     */
    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for a null binder, the local implementation when the binder belongs to this
     * process, and otherwise a new Proxy that forwards every call across processes.
     */
    public static IBluetoothHandsfreeAGService asInterface(IBinder binder)
    {
        IBluetoothHandsfreeAGService service;
        if(binder == null)
            service = null;
        else
        {
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // The instanceof check stops an object registered under the same descriptor but of
            // another type from being cast, which would throw ClassCastException.
            if(localInterface != null && localInterface instanceof IBluetoothHandsfreeAGService)
                service = (IBluetoothHandsfreeAGService)localInterface;
            else
                service = new Proxy(binder);
        }

        return service;
    }

    public IBinder asBinder()
    {
      return this;
    }

    /**
     * Returns true for every code handled here; any other code goes to Binder's default handling,
     * whose result is returned unchanged.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
        boolean handled = true;
        int value;

        switch(code)
        {
        // Answers a descriptor query without enforceInterface, because this request carries no
        // interface token.
        case INTERFACE_TRANSACTION:
          reply.writeString(DESCRIPTOR);
          break;

        case TRANSACTION_startAutoConnect:
          // The token comes first in the request, so it has to be read before the arguments; a
          // mismatch throws and the operation is never called.
          data.enforceInterface(DESCRIPTOR);
          BluetoothDevice device;
          // A leading int says whether a device follows: 0 means null, and any other value means a
          // BluetoothDevice is packed next, as the Proxy writes it.
          if(data.readInt() != 0)
            device = BluetoothDevice.CREATOR.createFromParcel(data);
          else
            device = null;
          boolean needConnect;
          boolean needAudio;
          int reportFrequency;
          int reportInterval;
          // Booleans come as ints, and any non-zero value counts as true, not only 1.
          if(data.readInt() != 0)
            needConnect = true;
          else
            needConnect = false;
          if(data.readInt() != 0)
            needAudio = true;
          else
            needAudio = false;
          // Frequency is read before interval, matching the Proxy's write order; swapping these
          // lines would exchange the two values with no error.
          reportFrequency = data.readInt();
          reportInterval = data.readInt();
          startAutoConnect(device, needConnect, needAudio, reportFrequency, reportInterval);
          // The no-exception header has to come before the result, because the Proxy calls
          // readException before it reads the value.
          reply.writeNoException();
          break;

        case TRANSACTION_getState:
          data.enforceInterface(DESCRIPTOR);
          value = getState();
          reply.writeNoException();
          reply.writeInt(value);
          break;

        case TRANSACTION_callNumber:
          data.enforceInterface(DESCRIPTOR);
          String number = data.readString();
          boolean called = callNumber(number);
          reply.writeNoException();
          // Booleans are returned as 1 or 0, so a true result reaches the Proxy as 1 and is read
          // back as true.
          if(called)
            value = 1;
          else
            value = 0;
          reply.writeInt(value);
          break;

        case TRANSACTION_getCallNumber:
          data.enforceInterface(DESCRIPTOR);
          // The number may be null; writeString and readString carry null through, so the client
          // can get null back.
          String callNumber = getCallNumber();
          reply.writeNoException();
          reply.writeString(callNumber);
          break;

        case TRANSACTION_redial:
          data.enforceInterface(DESCRIPTOR);
          boolean redialed = redial();
          reply.writeNoException();
          if(redialed)
            value = 1;
          else
            value = 0;
          reply.writeInt(value);
          break;

        case TRANSACTION_hangup:
          data.enforceInterface(DESCRIPTOR);
          boolean hungUp = hangup();
          reply.writeNoException();
          if(hungUp)
            value = 1;
          else
        	value = 0;
          reply.writeInt(value);
          break;

        case TRANSACTION_answer:
          data.enforceInterface(DESCRIPTOR);
          boolean answered = answer();
          reply.writeNoException();
          if(answered)
            value = 1;
          else
        	value = 0;
          reply.writeInt(value);
          break;

        case TRANSACTION_sendCallingKey:
          data.enforceInterface(DESCRIPTOR);
          boolean keySent = sendCallingKey(data.readString());
          reply.writeNoException();
          if(keySent)
            value = 1;
          else
        	value = 0;
          reply.writeInt(value);
          break;

        case TRANSACTION_mute:
          data.enforceInterface(DESCRIPTOR);
          boolean muted = mute();
          reply.writeNoException();
          if(muted)
            value = 1;
          else
            value = 0;
          reply.writeInt(value);
          break;

        case TRANSACTION_audio:
          data.enforceInterface(DESCRIPTOR);
          // Void operations reply with only the no-exception header, and the Proxy reads nothing
          // after it.
          audio();
          reply.writeNoException();
          break;

        case TRANSACTION_getPhonebookState:
          data.enforceInterface(DESCRIPTOR);
          int phonebookState = getPhonebookState();
          reply.writeNoException();
          reply.writeInt(phonebookState);
          break;

        case TRANSACTION_getPhonebook:
          data.enforceInterface(DESCRIPTOR);
          boolean phonebook = getPhonebook();
          reply.writeNoException();
          if(phonebook)
            value = 1;
          else
            value = 0;
          reply.writeInt(value);
          break;

        case TRANSACTION_stopPhonebookTransfer:
          data.enforceInterface(DESCRIPTOR);
          stopPhonebookTransfer();
          reply.writeNoException();
          break;

        case TRANSACTION_close:
          data.enforceInterface(DESCRIPTOR);
          close();
          reply.writeNoException();
          break;

        case TRANSACTION_stopAutoConnect:
          data.enforceInterface(DESCRIPTOR);
          boolean stopped = stopAutoConnect();
          reply.writeNoException();
          if(stopped)
            value = 1;
          else
            value = 0;
          reply.writeInt(value);
          break;

        default:
          // Unknown codes fall through so that Binder's built-in transactions are still answered.
          handled = super.onTransact(code, data, reply, flags);
        }
      return handled;
    }

    /**
     * Client-side forwarder: every method follows the same steps, and it keeps no state other than
     * the remote binder.
     */
    private static class Proxy
      implements IBluetoothHandsfreeAGService
    {
      /**
       * Binder of the remote service; every call here goes through it and blocks until the service
       * replies.
       */
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        mRemote = remote;
      }

      /**
       * Returns the remote binder itself, not this Proxy, so it can be passed on or checked for
       * liveness.
       */
      public IBinder asBinder()
      {
        return mRemote;
      }

      public boolean answer()
        throws RemoteException
      {
        // Both Parcels come from a shared pool; the finally block returns them even when transact
        // or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result;

        try
        {

            data.writeInterfaceToken(DESCRIPTOR);
            // Flags 0 makes this a two-way call, so the reply Parcel is filled in before transact
            // returns.
            mRemote.transact(TRANSACTION_answer, data, reply, 0);
            // Rethrows an exception that the service reported in its reply header; after a
            // failure, no result is read.
            reply.readException();

            // Non-zero means true, matching the Stub's 1/0 encoding.
            if(reply.readInt() != 0)
              result = true;
            else
              result = false;
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }

        return result;
      }

      public void audio()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try
        {

            data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(TRANSACTION_audio, data, reply, 0);
            reply.readException();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
      }

      public boolean callNumber(String number)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result;

        try
        {

            data.writeInterfaceToken(DESCRIPTOR);
            // The number is the only argument and follows the token; a null string is allowed by
            // the Parcel format.
            data.writeString(number);
            mRemote.transact(TRANSACTION_callNumber, data, reply, 0);
            reply.readException();

            if(reply.readInt() != 0)
              result = true;
            else
              result = false;
        }

        finally
        {
            reply.recycle();
            data.recycle();
        }

        return result;
      }

      public void close()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {

            data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(TRANSACTION_close, data, reply, 0);
            reply.readException();

        }

        finally
        {
            reply.recycle();
            data.recycle();
        }
      }

      public String getCallNumber()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String number;

        try
        {

            data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(TRANSACTION_getCallNumber, data, reply, 0);
            reply.readException();
            // Can return null when the service wrote a null number.
            number = reply.readString();
        }

        finally
        {
            reply.recycle();
            data.recycle();
        }

        return number;
      }

      public int getPhonebookState()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int state;

        try
        {

            data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(TRANSACTION_getPhonebookState, data, reply, 0);
            reply.readException();
            // The int is passed through as it is; this code gives it no fixed set of values.
            state = reply.readInt();
        }

        finally
        {
            reply.recycle();
            data.recycle();
        }

        return state;
      }

      public int getState()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int state;

        try
        {

            data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(TRANSACTION_getState, data, reply, 0);
            reply.readException();
            state = reply.readInt();
        }

        finally
        {
            reply.recycle();
            data.recycle();
        }

        return state;
      }

      /**
       * Returns the same token that each request writes; the interface does not declare this
       * method.
       */
      public String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }

      public boolean getPhonebook()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result;

        try
        {

            data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(TRANSACTION_getPhonebook, data, reply, 0);
            reply.readException();

            if(reply.readInt() != 0)
              result = true;
            else
              result = false;
        }

        finally
        {
            reply.recycle();
            data.recycle();
        }

        return result;
      }

      public boolean hangup()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result;

        try
        {

            data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(TRANSACTION_hangup, data, reply, 0);
            reply.readException();

            if(reply.readInt() != 0)
              result = true;
            else
                result = false;
        }

        finally
        {
            reply.recycle();
            data.recycle();
        }

        return result;
      }

      public boolean mute()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result;

        try
        {

            data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(TRANSACTION_mute, data, reply, 0);
            reply.readException();

            if(reply.readInt() != 0)
              result = true;
            else
                result = false;
        }

        finally
        {
            reply.recycle();
            data.recycle();
        }

        return result;
      }

      public boolean redial()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result;

        try
        {

            data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(TRANSACTION_redial, data, reply, 0);
            reply.readException();

            if(reply.readInt() != 0)
              result = true;
            else
                result = false;
        }

        finally
        {
            reply.recycle();
            data.recycle();
        }

        return result;
      }

      public boolean sendCallingKey(String key)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result;

        try
        {

            data.writeInterfaceToken(DESCRIPTOR);
            // The key string is written right after the token, the single argument the Stub reads
            // for this code.
            data.writeString(key);
            mRemote.transact(TRANSACTION_sendCallingKey, data, reply, 0);
            reply.readException();

            if(reply.readInt() != 0)
              result = true;
            else
                result = false;
        }

        finally
        {
            reply.recycle();
            data.recycle();
        }

        return result;
      }

      /**
       * The writes here must match the Stub's reads one for one. For example, a null device,
       * needConnect true, needAudio false, frequency 5 and interval 30 go out as the ints 0, 1, 0,
       * 5, 30 after the token.
       */
      public void startAutoConnect(BluetoothDevice device, boolean needConnect, boolean needAudio, int reportFrequency, int reportInterval)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {

            data.writeInterfaceToken(DESCRIPTOR);
            if(device != null)
            {
                data.writeInt(1);
                // The presence flag 1 goes first so the Stub knows to unpack a device; with flags
                // 0 the device is written as a plain value.
                device.writeToParcel(data, 0);
            }
            else
            {
                data.writeInt(0);
            }

            data.writeInt(needConnect ? 1 : 0);
            data.writeInt(needAudio ? 1 : 0);
            data.writeInt(reportFrequency);
            data.writeInt(reportInterval);
            // Only the exception header is read afterwards, because this operation returns
            // nothing.
            mRemote.transact(TRANSACTION_startAutoConnect, data, reply, 0);
            reply.readException();
        }

        finally
        {
            reply.recycle();
            data.recycle();
        }
      }

      public boolean stopAutoConnect()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result;

        try
        {

            data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(TRANSACTION_stopAutoConnect, data, reply, 0);
            reply.readException();

            // Same 1/0 decoding as the other boolean results; a reply missing the int would read
            // as 0, which gives false.
            if(reply.readInt() != 0)
              result = true;
            else
                result = false;
        }

        finally
        {
            reply.recycle();
            data.recycle();
        }

        return result;
      }

      public void stopPhonebookTransfer()
        throws RemoteException
      {
        // Same obtain, transact and recycle steps as the other void calls, with no arguments after
        // the token.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try
        {

            data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(TRANSACTION_stopPhonebookTransfer, data, reply, 0);
            reply.readException();

        }

        finally
        {
            reply.recycle();
            data.recycle();
        }
      }
    }
  }

  /**
   * Implementations return a boolean that travels as 1 or 0 in the reply.
   */
  public abstract boolean answer()
    throws RemoteException;

  public abstract void audio()
    throws RemoteException;

  /**
   * The number string is passed as given; null is allowed through the Parcel.
   */
  public abstract boolean callNumber(String number)
    throws RemoteException;

  public abstract void close()
    throws RemoteException;

  public abstract String getCallNumber()
    throws RemoteException;

  public abstract boolean getPhonebook()
    throws RemoteException;

  public abstract int getPhonebookState()
    throws RemoteException;

  /**
   * The state int is sent back unchanged; its meaning is set by the implementation.
   */
  public abstract int getState()
    throws RemoteException;

  public abstract boolean hangup()
    throws RemoteException;

  public abstract boolean mute()
    throws RemoteException;

  public abstract boolean redial()
    throws RemoteException;

  /**
   * The key string goes across as given, and the boolean result comes back as 1 or 0.
   */
  public abstract boolean sendCallingKey(String key)
    throws RemoteException;

  /**
   * The device may be null; the Proxy sends a 0 flag in its place and the Stub rebuilds null.
   */
  public abstract void startAutoConnect(BluetoothDevice device, boolean needConnect, boolean needAudio, int reportFrequency, int reportInterval)
    throws RemoteException;

  /**
   * The result is carried as a 1/0 int like the other boolean operations.
   */
  public abstract boolean stopAutoConnect()
    throws RemoteException;

  /**
   * Void operation; callers learn of a failure only through RemoteException or a rethrown service
   * exception.
   */
  public abstract void stopPhonebookTransfer()
    throws RemoteException;
}
