package pt.isa.smslib.commons.interfaces;

/**
 * A broadcast that sends and receives through SMS. It adds no members to IBroadcast.
 */
public interface ISMSBroadcast extends IBroadcast {
}
