/*
 * Supplies a fixed list of six DeviceStatus values, ids 1 to 6, each with a code and a
 * description.
 */
package pt.isa.lynx.network.mock;

import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.network.models.DeviceStatus;

public abstract class MockDeviceStatus {

    /**
     * A new list of new objects is built on every call, so a caller may change it without
     * affecting later calls; order is by id.
     */
    public static List<DeviceStatus> getDummyDeviceStatus() {
        List<DeviceStatus> deviceStatuses = new ArrayList<>();
        deviceStatuses.add(new DeviceStatus(1, "OK", "Device OK"));
        deviceStatuses.add(new DeviceStatus(2, "DISABLED", "Device disabled"));
        deviceStatuses.add(new DeviceStatus(3, "REPARING", "Device is being repared"));
        deviceStatuses.add(new DeviceStatus(4, "QUARANTINE", "Device is in quarantine"));
        deviceStatuses.add(new DeviceStatus(5, "FAULTY", "Device is faulty/damaged"));
        deviceStatuses.add(new DeviceStatus(6, "HIBERNATED", "Device is hibernated"));

        return deviceStatuses;
    }
}
