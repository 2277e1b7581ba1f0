/*
 * Bound service that exposes the app's LynxAccountAuthenticator to the system; the authenticator
 * is built once in onCreate, and every bind returns its binder.
 */
package pt.isa.lynx.managers.authentication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LynxAuthService extends Service {

    private LynxAccountAuthenticator mAuthenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        mAuthenticator = new LynxAccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
