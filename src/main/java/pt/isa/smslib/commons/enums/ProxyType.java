/*
 * Proxy kinds passed with each decoded message to IMessageListener.getIMessage.
 */
package pt.isa.smslib.commons.enums;

public enum ProxyType{
    ILOGGER, TEKELEK
}
