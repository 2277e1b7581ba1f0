/*
 * Carries one failed field: its property name, the message and the value that was sent, which is
 * kept as Object because it may be of any type. The nested reduced form drops that value.
 */
package pt.isa.lynx.network.models;

/**
 * One failed field of a request, as listed in Error.validationErrors.
 */
public class ValidationFailure {

    private String propertyName;
    private String errorMessage;
    /**
     * Object, so a number, text or null value all fit without conversion.
     */
    private Object attemptedValue;

    public ValidationFailure(String propertyName, String errorMessage, Object attemptedValue) {
        this.propertyName = propertyName;
        this.errorMessage = errorMessage;
        this.attemptedValue = attemptedValue;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Object getAttemptedValue() {
        return attemptedValue;
    }

    /**
     * The shape of a validation failure inside Error.ErrorSimplified.
     */
    public static class ValidationFailureSimplified {

        /**
         * No constructor or setter assigns these fields, so they stay null unless filled by
         * reflection.
         */
        private String propertyName;
        private String errorMessage;

        public String getPropertyName() {
            return propertyName;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }
}
