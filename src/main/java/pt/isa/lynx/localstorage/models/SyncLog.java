/*
 * Synchronisation log entry with a timestamp, a message, an owning user and a lastLog flag. The
 * static helpers query entries and then delete or re-save them one by one. They prune entries
 * older than 30 days, assign a user to entries returned by getLogsWithoutUser, and clear the
 * lastLog flag on a user's flagged entries.
 */
package pt.isa.lynx.localstorage.models;

import java.util.Calendar;
import java.util.List;

import pt.isa.lynx.localstorage.DataRecord;

public class SyncLog extends DataRecord {
    /**
     * Compared against Calendar.getTimeInMillis in deleteOldLogs, so it must hold epoch
     * milliseconds for the cutoff to apply.
     */
    private long time;
    private String message;
    private User user;
    private boolean lastLog;

    public SyncLog() {
    }

    public SyncLog(long time, String message, User user, boolean lastLog) {
        this.time = time;
        this.message = message;
        this.user = user;
        this.lastLog = lastLog;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean isLastLog() {
        return lastLog;
    }

    public void setLastLog(boolean lastLog) {
        this.lastLog = lastLog;
    }

    /**
     * The cutoff is now minus 30 calendar days. Only entries whose time is strictly before it are
     * deleted, with one delete call per entry.
     */
    public static void deleteOldLogs() {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, -30); // Get logs older than 30 days
        List<SyncLog> syncLogs = SyncLog.getLogsBeforeGivenDate(date.getTimeInMillis());
        if (syncLogs != null) {
            for (SyncLog syncLog : syncLogs) {
                syncLog.delete();
            }
        }
    }

    /**
     * Works on the rows whose user column equals 0. Each one is given the passed user and saved on
     * its own.
     */
    public static void FixEmptyUser(User user) {
        List<SyncLog> syncLogs = SyncLog.getLogsWithoutUser();
        if (syncLogs != null) {
            for (SyncLog syncLog : syncLogs) {
                syncLog.setUser(user);
                syncLog.save();
            }
        }
    }

    /**
     * Clears lastLog on every entry of this user that currently has it set, saving each one.
     */
    public static void updateLastLogs(long userId) {
        List<SyncLog> syncLogs = SyncLog.getLastLogs(userId);
        if (syncLogs != null) {
            for (SyncLog syncLog : syncLogs) {
                syncLog.setLastLog(false);
                syncLog.save();
            }
        }
    }

    public static List<SyncLog> getLastLogs(long userId) {
        return find(SyncLog.class, "user = ? AND last_log = 1", String.valueOf(userId));
    }

    public static List<SyncLog> getLogsWithoutUser() {
        return find(SyncLog.class, "user = 0");
    }

    public static List<SyncLog> getLogsBeforeGivenDate(long date) {
        return find(SyncLog.class, "time < ?", String.valueOf(date));
    }
}
