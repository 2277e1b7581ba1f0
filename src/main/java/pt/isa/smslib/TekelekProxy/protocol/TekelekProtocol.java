/*
 * Parses the ullage reading from a sensor reply such as "Ullage=120cms:x" and keeps it as text
 * with a fixed "cm" unit.
 */
package pt.isa.smslib.TekelekProxy.protocol;

public class TekelekProtocol {

    private String ullage;
    private String measurementUllage = "cm";



    public void DecodeHandler(final String message) {
        final String DELIMITER = "=";
        String ullageValue;


        if (message != null && !message.isEmpty()) {

            if (!message.startsWith("Ullage=")) {
                return;
            }

            // Split takes a regex and drops trailing empty pieces, so "Ullage=" gives one piece
            // and returns, while "Ullage=5cms:a=b" keeps only "5cms:a" as parts[1].
            final String[] parts = message.split(DELIMITER);
            if (parts.length < 2) {
                return;
            }

            if (parts[0].equals("Ullage")) {
                // is Ullage message
                if (parts[1].contains("cms")) {
                    // For "Ullage=120cms:x", parts[1] is "120cms:x", valueParts[0] is "120cms" and the
                    // ullage becomes "120". "Ullage=120cms:" gives one piece and sets nothing.
                    final String[] valueParts = parts[1].split(":");

                    if (valueParts.length >= 2 && valueParts[0].endsWith("cms")) {
                        // Removes every "cms", so "12cms" gives "12"; text that was only "cms"
                        // becomes empty and leaves the earlier ullage in place.
                        ullageValue = valueParts[0].replace("cms", "");
                        if (ullageValue.isEmpty()) return;
                        setUllage(ullageValue);
                    }
                }
            }
        }
    }


    public String getUllage() {
        return ullage;
    }

    /**
     * Fields persist across calls, so a reply that fails to parse keeps the previous reading.
     */
    public void setUllage(String ullage) {
        this.ullage = ullage;
    }

    public String getMeasurementUllage() {
        return measurementUllage;
    }
}
