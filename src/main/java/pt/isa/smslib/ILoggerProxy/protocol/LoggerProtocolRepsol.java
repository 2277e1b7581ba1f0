package pt.isa.smslib.ILoggerProxy.protocol;

import java.util.ArrayList;
import java.util.List;

import pt.isa.smslib.ILoggerProxy.messages.Sensor;

/**
 * Values of Repsol replies: the unit values and S&lt;n&gt;:&lt;value&gt; for a sensor. Sensors are
 * merged by number.
 */
public class LoggerProtocolRepsol extends AProtocol {

    public static final String SENSOR_TOKEN = "S\\d+:.*";

    private List<Sensor> sensorList;


    @Override
    protected void decodeValue(final String key, final String value) {
        if (!key.matches("S\\d+")) return;

        if (sensorList == null) sensorList = new ArrayList<>();

        final String number = key.substring(1);
        for (Sensor sensor : sensorList) {
            if (sensor.getNumber().equals(number)) {
                sensor.setValue(value);
                return;
            }
        }
        sensorList.add(new Sensor(number, value));
    }


    /**
     * Null until a reply carries a sensor.
     */
    public List<Sensor> getSensorList() {
        return sensorList;
    }
}
