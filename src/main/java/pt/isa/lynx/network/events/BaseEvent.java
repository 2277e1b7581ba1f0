/*
 * Holds the fixed outcome of a network call: a success flag, a status code, a typed result and an
 * error, plus optional context that subclasses fill through one of four constructors. The
 * constructors differ only in which optional parts they set. Parts left unset get an empty reason
 * phrase, a null extra parameter, a null list, index 0 and a null field. The list and index let
 * one event point at a single element of a list of items.
 */
package pt.isa.lynx.network.events;

import java.util.List;

import pt.isa.lynx.network.models.Error;

public class BaseEvent<T> {

    private final boolean mSuccess;
    private final T mResult;
    private final int mStatusCode;
    private final Error mError;
    private final String mReasonPhrase;
    /**
     * Extra context attached by the caller, returned as Object; readers must cast it back to the
     * type the subclass passed in.
     */
    private final Object mExtraParameter;

    /**
     * Null unless the list constructor is used; the element type is unchecked, so readers cast
     * each element themselves.
     */
    private final List<?> list;
    private final int actualListIndex; // Identifies the current object being analyzed on a list

    // Identifies the request as coming from a specified process
    private final String field;

    public BaseEvent(boolean isSuccess, int statusCode, T result, Error error) {
        mSuccess = isSuccess;
        mResult = result;
        mStatusCode = statusCode;
        // The reason phrase is an empty string, not null, in every constructor except the list
        // one, which stores whatever it is given.
        mReasonPhrase = "";
        mError = error;
        mExtraParameter = null;
        list = null;
        actualListIndex = 0;
        field = null;
    }

    public BaseEvent(boolean isSuccess, int statusCode, T result, Error error, Object extraParameter) {
        mSuccess = isSuccess;
        mResult = result;
        mStatusCode = statusCode;
        mReasonPhrase = "";
        mError = error;
        mExtraParameter = extraParameter;
        list = null;
        actualListIndex = 0;
        field = null;
    }

    /**
     * The only constructor that sets field, together with the extra parameter; list stays null and
     * index stays 0.
     */
    public BaseEvent(boolean isSuccess, int statusCode, T result, Error error, String field, Object extraParameter) {
        mSuccess = isSuccess;
        mResult = result;
        mStatusCode = statusCode;
        mReasonPhrase = "";
        mError = error;
        mExtraParameter = extraParameter;
        list = null;
        actualListIndex = 0;
        this.field = field;
    }

    /**
     * The only constructor that sets a reason phrase, list and index; the extra parameter and
     * field stay null.
     */
    public BaseEvent(boolean isSuccess, int statusCode, String reasonPhrase, T result, Error error, List<?> list, int actualListIndex) {
        mSuccess = isSuccess;
        mResult = result;
        mStatusCode = statusCode;
        mReasonPhrase = reasonPhrase;
        mError = error;
        mExtraParameter = null;
        this.list = list;
        this.actualListIndex = actualListIndex;
        field = null;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public T getResult() {
        return mResult;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public Error getError() {
        return mError;
    }

    public Object getExtraParameter() { return mExtraParameter; }

    public List<?> getList() {
        return list;
    }

    public int getActualListIndex() {
        return actualListIndex;
    }

    public String getReasonPhrase() {
        return mReasonPhrase;
    }

    public String getField() { return field; }
}
