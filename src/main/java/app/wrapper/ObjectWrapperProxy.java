package app.wrapper;

import android.os.IBinder;

/**
 * Client-side proxy for a remote ObjectWrapper binder, bound to the same descriptor as Stub.
 */
public final class ObjectWrapperProxy extends s2.a_2 implements ObjectWrapper {
 ObjectWrapperProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.dynamic.IObjectWrapper");
    }
}
