/*
 * Stand-in for the Play services base proxy (not served here): an interface over a remote binder,
 * bound to a descriptor.
 */
package s2;

import android.os.IBinder;
import android.os.IInterface;

public class a_2 implements IInterface {

  private final IBinder remote;
  private final String descriptor;

  public a_2(IBinder remote, String descriptor) {
    this.remote = remote;
    this.descriptor = descriptor;
  }

  @Override
  public IBinder asBinder() {
    return remote;
  }

  /** The descriptor that transactions through this proxy carry. */
  public String getInterfaceDescriptor() {
    return descriptor;
  }
}
