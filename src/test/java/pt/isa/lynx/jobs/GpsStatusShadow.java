package pt.isa.lynx.jobs;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Robolectric's LocationManager refuses the GpsStatus listener calls on any API level above 30; Android
 * refuses them only to apps that target above 30, and this app targets 30. This shadow keeps the listeners.
 */
@Implements(LocationManager.class)
public class GpsStatusShadow extends ShadowLocationManager {

    private final Set<GpsStatus.Listener> listeners = new HashSet<>();

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        listeners.add(listener);
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        listeners.remove(listener);
    }
}
