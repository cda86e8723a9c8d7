/*
 * Tells Titan that app info changed whenever the login token is updated or cleared; both callbacks
 * make the same call and ignore the TokenStatus argument.
 */
package titan.config;

import androidx.annotation.NonNull;

import com.valdanor.basiccomponent.titan.Titan;
import com.valdanor.tormero.services.usermanager.TokenStatus;

public class TokenStatusListener implements app.user.listener.TokenStatusListener {
    @Override
    public void onTokenUpdated(@NonNull TokenStatus tokenStatus) {
        //Token发生变化时通知titan
        Titan.onAppInfoChange();
    }

    @Override
    public void onTokenCleared(@NonNull TokenStatus tokenStatus) {
        //Token发生变化时通知titan
        Titan.onAppInfoChange();
    }
}
