/*
 * Wraps a single FieldOperation so it can be sent or received as a cancel request. The wrapped
 * object is held by reference and may be replaced through the setter.
 */
package pt.isa.lynx.network.models;

public class CancelFieldOperation {

    private FieldOperation fieldOperation;

    public CancelFieldOperation(FieldOperation fieldOperation) {
        this.fieldOperation = fieldOperation;
    }

    public FieldOperation getFieldOperation() {
        return fieldOperation;
    }

    public void setFieldOperation(FieldOperation fieldOperation) {
        this.fieldOperation = fieldOperation;
    }
}
