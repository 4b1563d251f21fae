/*
 * Client-side wrapper around a remote IBinder, using the same descriptor as ObjectWrapper.Stub.
 * ObjectWrapper.Stub.asInterface calls its package-private constructor.
 */
package app.wrapper;

import android.os.IBinder;

import com.google.android.gms.internal.common.zza;

public final class ObjectWrapperProxy extends zza implements ObjectWrapper {
 ObjectWrapperProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.dynamic.IObjectWrapper");
    }
}
