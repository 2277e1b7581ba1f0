/*
 * Builds fixed Device objects by id, linking each to a device type from MockDeviceTypes and to
 * tags from MockTags, and maps a list of ids to the devices found.
 */
package pt.isa.lynx.network.mock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pt.isa.lynx.network.models.Device;

public abstract class MockDevices {

    /**
     * A null or empty id list gives null, not an empty list, and unknown ids are skipped, so [1,
     * 5, 2] yields two devices. A null element throws NullPointerException when it is unboxed for
     * getDummyDevice.
     */
    public static List<Device> getDummyDevices(List<Integer> devicesId) {
        if (devicesId != null && !devicesId.isEmpty()) {
            List<Device> devices = new ArrayList<>();

            for (Integer deviceId : devicesId) {
                Device device = getDummyDevice(deviceId);
                if (device != null) {
                    devices.add(device);
                }
            }

            return devices;
        }

        return null;
    }

    /**
     * Only ids 1 and 2 exist: device 1 uses type 6 and tags 1 and 2, and device 2 uses type 5 and
     * tag 3.
     */
    public static Device getDummyDevice(int deviceId) {
        switch (deviceId) {
            case 1:
                return new Device(1, "861785002058695", "reference_device",
                        "861785002058695", MockDeviceTypes.getDummyDeviceType(6),
                        MockTags.getDummyTags(Arrays.asList(1, 2)), null, false);
            case 2:
                return new Device(2, "3018", "awesome_ref",
                        "3018", MockDeviceTypes.getDummyDeviceType(5),
                        MockTags.getDummyTags(Arrays.asList(3)), null, false);
            default:
                return null;
        }
    }
}
