/*
 * Checks how QrCodeLogic.DeSerialize sorts a scanned string into a code kind and which fields each
 * kind exposes. The cases are plain digit strings, colon-separated display and RTU codes, and
 * logger codes whose sensor list is packed with semicolons or spread over extra colon fields.
 * Unrecognised or malformed input, null and empty included, must give null.
 */
package pt.isa.lynx.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Arrays;

import pt.isa.lynx.utils.qrcode.DisplayQrCode;
import pt.isa.lynx.utils.qrcode.GenericDeviceQrCode;
import pt.isa.lynx.utils.qrcode.IQrCode;
import pt.isa.lynx.utils.qrcode.LoggerQrCode;
import pt.isa.lynx.utils.qrcode.QrCodeLogic;
import pt.isa.lynx.utils.qrcode.QrCodeTypeEnum;
import pt.isa.lynx.utils.qrcode.RtuQrCode;
import pt.isa.lynx.utils.qrcode.WESROCBarcode;
import pt.isa.lynx.utils.qrcode.WESROCStmBarcode;

/** The code kinds the device step tells apart (QrCodeLogic), and the fields AddDevice reads from each. */
public class QrCodeKindsTest {

    private static IQrCode read(String code) {
        // A new QrCodeLogic per call keeps any state from carrying over between cases.
        return new QrCodeLogic().DeSerialize(code);
    }

    @Test
    public void eachKindIsToldApartByItsFields() {
        assertEquals("861785002058800", ((GenericDeviceQrCode) read("861785002058800")).getField());
        // Eleven digits ending in 007 or 010 give the two barcode kinds, with the first eight
        // digits as serial; ending in 011 falls back to the generic kind.
        assertEquals("12345678", ((WESROCBarcode) read("12345678007")).getSerialNumber());
        assertEquals("12345678", ((WESROCStmBarcode) read("12345678010")).getSerialNumber());
        assertEquals(QrCodeTypeEnum.GenericDeviceQrCode, read("12345678011").GetType());

        // The fourth field holds two letters: the first is the type and the second the
        // communication medium, so kw splits into k and w.
        DisplayQrCode display = (DisplayQrCode) read("3018:SN-1:301800000:kw");
        assertEquals(Arrays.asList("3018", "SN-1", "301800000", "k", "w"), Arrays.asList(display.getRadioID(),
                display.getSerialNumber(), display.getErpReference(), display.getType(), display.getCommunicationMedia()));
        // With R as type the code reads as RTU, and the fifth field is its frequency, null when
        // absent.
        RtuQrCode rtu = (RtuQrCode) read("3018:SN-1:301800000:RW:868");
        assertEquals(Arrays.asList("3018", "301800000", "R", "W", "868"), Arrays.asList(rtu.getRadioID(), rtu.getErpReference(),
                rtu.getType(), rtu.getCommunicationMedia(), rtu.getFrequency()));
        assertNull(((RtuQrCode) read("3018:SN-1:301800000:RW")).getFrequency());

        // Logger fields in order are IMEI, ERP reference, phone, protocol, sensors and wireless
        // flag; here the sensors R and P share one field split by a semicolon.
        LoggerQrCode packed = (LoggerQrCode) read("861785002058800:301700003:+351910000003:I:R;P:0");
        assertEquals(Arrays.asList("861785002058800", "301700003", "+351910000003", "I", "0"), Arrays.asList(packed.getImei(),
                packed.getErpReference(), packed.getPhone(), packed.getProtocol(), packed.getIsWireless()));
        assertEquals(Arrays.asList("R", "P"), packed.getSensorType());
        // The same sensors as separate colon fields give the same list, and an empty phone field
        // is accepted.
        assertEquals(Arrays.asList("R", "P"), ((LoggerQrCode) read("861785002058800:301700003::I:R:P:1")).getSensorType());

        // Null, empty, too few fields, an unmatched field pattern and an empty fourth field must
        // all give null rather than throw.
        for (String notACode : new String[]{null, "", "a:b", "a:b:c", "a:b:c:d:e:2", "3018:SN-1:301800000:"}) {
            assertNull(notACode, read(notACode));
        }
    }
}
