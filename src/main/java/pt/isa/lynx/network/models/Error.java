package pt.isa.lynx.network.models;

import java.util.Map;

/**
 * The error body of an API answer. The name shadows java.lang.Error, so callers import it.
 */
public class Error {

    private String errorCode;
    private String message;
    private String trace;
    private ValidationFailure[] validationErrors;
    /**
     * Extra values of some errors, e.g. "SiteId" for a unit already in use on another site.
     */
    private Map<String, Object> data;

    public Error(String message, String trace) {
        this.message = message;
        this.trace = trace;
    }

    public Error(String errorCode, String message, String trace, ValidationFailure[] validationErrors) {
        this.errorCode = errorCode;
        this.message = message;
        this.trace = trace;
        this.validationErrors = validationErrors;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getTrace() {
        return trace;
    }

    public ValidationFailure[] getValidationErrors() {
        return validationErrors;
    }

    public void setValidationErrors(ValidationFailure[] validationErrors) {
        this.validationErrors = validationErrors;
    }

    public Map<String, Object> getData() {
        return data;
    }

    /**
     * The shape tried when the body does not parse as an Error.
     */
    public static class ErrorSimplified {

        private String message;
        private String trace;
        private ValidationFailure.ValidationFailureSimplified[] validationErrors;

        public String getMessage() {
            return message;
        }

        public String getTrace() {
            return trace;
        }

        public ValidationFailure.ValidationFailureSimplified[] getValidationErrors() {
            return validationErrors;
        }
    }
}
