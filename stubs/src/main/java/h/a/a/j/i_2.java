package h.a.a.j;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in for the OpenVPN service's internal binder interface: Z stops the VPN; a.f0 is asInterface. */
public interface i_2 extends IInterface {
    String DESCRIPTOR = "de.blinkt.openvpn.core.IOpenVPNServiceInternal";

    boolean Z(boolean replaceConnection) throws RemoteException;

    abstract class a extends Binder implements i_2 {
        public a() {
            attachInterface(this, DESCRIPTOR);
        }

        public static i_2 f0(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof i_2 ? (i_2) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
