/*
 * Calls the rule methods behind the device and validation steps directly, on the jobs and units a
 * sign-in and sync store. The SIM card rule is checked with spaced and compact numbers, a replaced
 * unit, another job and a free number. The setup case of a unit is then followed while its
 * validation fields are set one at a time. Finally a device's tags are moved to a new device, and
 * a last-values reply naming every tag's channel must count as complete.
 */
package pt.isa.lynx.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pt.isa.lynx.LynxTestSupport.context;
import static pt.isa.lynx.LynxTestSupport.signInAndSync;
import static pt.isa.lynx.LynxTestSupport.startApi;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.isa.lynx.fragments.job.step4.SetupUtils;
import pt.isa.lynx.localstorage.enums.MessageInformationReceived;
import pt.isa.lynx.localstorage.enums.ProductType;
import pt.isa.lynx.localstorage.models.Device;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.localstorage.models.Tag;
import pt.isa.lynx.localstorage.models.Unit;
import pt.isa.lynx.network.models.UnitLastInfo;
import pt.isa.lynx.utils.CustomTuple;
import pt.isa.lynx.utils.Utils;

/**
 * The rules the device and validation steps rest on, on the synced jobs: a SIM card already used by
 * another unit of the user's jobs, and what a unit's stored validation results make of its setup
 * (SetupUtils' case: 1 complete, 2 fix the errors, 3 unchanged, 4 new, 13 skipped).
 */
@RunWith(RobolectricTestRunner.class)
public class SetupRulesTest {

    @Test
    public void simCardReuseAndValidationResults() throws Exception {
        // Sign-in and sync fill the local database with jobs 101 and 102 and their units, which
        // all later lookups need.
        startApi();
        signInAndSync();
        FieldOperation installation = FieldOperation.findByApiId(101);
        FieldOperation maintenance = FieldOperation.findByApiId(102);
        Unit logger = unit("861785002058695");
        Unit other = unit("861785002058700");

        long user = installation.getUser().getId();
        // Spaced and compact forms match alike: the number counts as used within job 101 without a
        // replaced unit.
        assertSim(true, false, Utils.simCardAlreadyUsedByAnotherUnit(null, "+351 919 555 444", 101, user, null));
        // Passing the other unit as the replaced one turns the second flag on.
        assertSim(true, true, Utils.simCardAlreadyUsedByAnotherUnit(null, "+351919555444", 101, user, other));
        // Asked for the other unit itself in job 102, the number is not counted as used.
        assertSim(false, false, Utils.simCardAlreadyUsedByAnotherUnit(other, "+351919555444", 102, user, null));
        assertSim(false, false, Utils.simCardAlreadyUsedByAnotherUnit(null, "+351910000003", 101, user, null));

        // With no stored validation yet, the installation's logger is case 4 and the maintenance
        // job's unit case 3.
        assertEquals(4, SetupUtils.handleUnitSetupCheckCase(installation, logger, null, context()));
        assertEquals(3, SetupUtils.handleUnitSetupCheckCase(maintenance, other, null, context()));

        // what a validation stores: values on the tag, battery, signal, memory and protocol on the unit
        Tag tag = logger.getDevices().get(0).getTags().get(0);
        // Tag values and unit fields are set as a validation would store them; only the tag is
        // saved, the unit fields stay in memory.
        tag.setValueSms(64.0);
        tag.setValueRead(1.0);
        tag.save();
        logger.setSentMessage(true);
        logger.setMemoryState(true);
        logger.setSmsProtocol("I");
        logger.setNetworkSignalQuality(21f);
        logger.setBatteryLevel(2.4f);
        // A 2.4 V battery is below the 2.6 V floor, so the message names it, the installation
        // gives case 2 and the maintenance job takes the same unit as case 1.
        assertEquals("Battery level is below 2.6 V.", message(installation, logger));
        assertEquals(2, SetupUtils.handleUnitSetupCheckCase(installation, logger, null, context()));
        assertEquals(1, SetupUtils.handleUnitSetupCheckCase(maintenance, logger, null, context()));
        // A good battery with signal 5 still lets handleUnitSetup return true.
        logger.setBatteryLevel(3.6f);
        logger.setNetworkSignalQuality(5f);
        assertTrue(SetupUtils.handleUnitSetup(installation, logger, null, context()));
        logger.setNetworkSignalQuality(21f);
        // A memory state of false alone brings case 2 back.
        logger.setMemoryState(false);
        assertEquals(2, SetupUtils.handleUnitSetupCheckCase(installation, logger, null, context()));
        logger.setMemoryState(true);
        // A missing read value alone also gives case 2, and skipValidation then turns that into
        // case 13.
        tag.setValueRead(null);
        tag.save();
        assertEquals(2, SetupUtils.handleUnitSetupCheckCase(installation, logger, null, context()));
        logger.setSkipValidation(true);
        assertEquals(13, SetupUtils.handleUnitSetupCheckCase(installation, logger, null, context()));

        // a logger's last values are complete when every tag has one, also when its first device has no tags
        Device first = logger.getDevices().get(0);
        // A second device takes over every tag of the first, leaving the first device with none.
        Device sensor = new Device(null, "Sensor", null, "7", first.getDeviceType(), logger, false);
        sensor.save();
        for (Tag each : first.getTags()) {
            each.setDevice(sensor);
            each.save();
        }
        // The entries are comma-joined, one per tag of each device, each holding only that tag's
        // channel.
        StringBuilder values = new StringBuilder();
        for (Device device : logger.getDevices()) {
            for (Tag each : device.getTags()) {
                values.append(values.length() > 0 ? "," : "").append("{\"channel\":").append(each.getChannel()).append("}");
            }
        }
        UnitLastInfo info = new Gson().fromJson("{\"battery\":3.6,\"memory\":1,\"protocol\":{},\"lastValues\":[" + values + "]}", UnitLastInfo.class);
        // Every tag has a value, so all information counts as received even though the first
        // device has no tags.
        assertEquals(MessageInformationReceived.ALL_INFORMATION, SetupUtils.isReceivedRequiredData(info, logger, ProductType.LOGGER));
    }

    private static Unit unit(String hardwareId) {
        // Takes the first match; an unknown hardware id makes get(0) throw.
        return Unit.find(Unit.class, "hardware_id = ?", hardwareId).get(0);
    }

    private static String message(FieldOperation job, Unit unit) {
        // Returns the message part of the stored-results check for the unit's own product type.
        return SetupUtils.isAlreadyReceivedAllFieldsFromMessage(unit, job, unit.getProductType(), context()).getV();
    }

    private static void assertSim(boolean used, boolean byReplaced, CustomTuple<Boolean, Boolean> result) {
        // Both flags are joined into one string, so a failure shows the pair, e.g. expected
        // true/false against true/true.
        assertEquals(used + "/" + byReplaced, result.getX() + "/" + result.getY());
    }
}
