package e.b.b.b.f.a;

import android.os.RemoteException;

/** Stand-in for AdMob's ad manager holder: e_4, the loaded ad's manager, stays null as no ad loads. */
public class un2 {
    public interface a {
        boolean y0() throws RemoteException;
    }

    public a e_4;
}
