package pt.isa.lynx.localstorage.enums;

/**
 * Declaration order OPEN, CLOSE, CANCEL sets ordinal() to 0, 1, 2.
 */
public enum FieldOperationStatusEnum {
    OPEN, //On process or on exception
    CLOSE,
    CANCEL
}
