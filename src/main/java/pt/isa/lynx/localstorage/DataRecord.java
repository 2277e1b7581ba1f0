package pt.isa.lynx.localstorage;

import android.database.sqlite.SQLiteException;

import com.orm.SugarRecord;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DataRecord extends SugarRecord {
    /**
     * One fair lock shared by every method here, static and instance alike, so only one database
     * call through this class runs at a time. Fair means waiting threads get it in arrival order.
     * Because it is reentrant, a thread that already holds it may lock again without blocking.
     */
    private final static Lock lock = new ReentrantLock(true);
    private static DataRecord singletonDatabase = null ;
    
    /**
     * Protected, so only subclasses and this package construct instances directly; other code goes
     * through getInstance.
     */
    protected DataRecord(){
    }
    
    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static DataRecord getInstance(){
        if (singletonDatabase == null)
            singletonDatabase = new DataRecord();
        return singletonDatabase;
    }

    /**
     * Every wrapper below follows one pattern: take the lock, call the Sugar method, and rethrow
     * any exception as SQLiteException with only its message, so the original cause and stack
     * trace are lost.
     */
    public static <T> List<T> find(Class<T> type, String whereClause, String[] whereArgs, String groupBy, String orderBy, String limit) {
        lock.lock();
        try{
            return SugarRecord.find(type, whereClause, whereArgs, groupBy, orderBy, limit);}
        catch (Exception e){
            throw new SQLiteException(e.getMessage());
        } finally {
            // Unlocking in finally releases the lock on both return and throw; without it every
            // later call would block.
            lock.unlock();
        }
    }

	/**
	 *
	 * Fetch records by where filters.
	 *
	 * @param table
	 *            The table to query against
	 * @param whereClause
	 *            SQL WHERE clause.
	 * @param whereArgs
	 *            SQLite where arguments.
	 * @return List of records.
	 */
	public static <T> List<T> find(Class<T> table, String whereClause, String... whereArgs) {
        lock.lock();
        try{
            return SugarRecord.find(table, whereClause, whereArgs);
        }
        catch (Exception e){
            throw new SQLiteException(e.getMessage());
	    } finally {
            lock.unlock();
        }
	}
	/**
	 *
	 * Fetch a record by its id.
	 *
	 * @param type
	 *            The table to query against
	 * @param id
	 *      	id of the object to find
	 * @return object of type type.
	 */
    public static <T> T findById(Class<T> type, Long id) {
        lock.lock();
        try{
            return SugarRecord.findById(type, id);
        }
        catch (Exception e){
            throw new SQLiteException(e.getMessage());
        } finally {
            lock.unlock();
        }
    }

    /**
     *
     * Returns all records from the designated database table.
     *
     * @param type
     *            Database table to read from.
     *
     * @return Iterator of all items on the designated table.
     */
    public static <T> Iterator<T> findAll(Class<T> type) {
        lock.lock();
        try{
            return SugarRecord.findAll(type);
        }
        catch (Exception e){
            throw new SQLiteException(e.getMessage());
        } finally {
            lock.unlock();
        }
    }

    /**
     *
     * Returns all records from the designated database table.
     *
     * @param type
     *            Database table to read from.
     *
     * @return List of all items on the designated table.
     */
    public static <T> List<T> listAll(Class<T> type) {
        lock.lock();
        try{
            return SugarRecord.listAll(type);
        }
        catch (Exception e){
            throw new SQLiteException(e.getMessage());
        } finally {
            lock.unlock();
        }
    }
    /**
     * This saves the object to its corresponding table.
     *
     * @return The primary key for the entry on the table.
     */
    @Override
    public long save() {
        lock.lock();
        try {
            return super.save();
        } catch (Exception e) {
            throw new SQLiteException(e.getMessage());
        } finally {
            lock.unlock();
        }
    }
    /*
     * Delete the record
     *
     * @return true on success, false on failure.
     */
    @Override
    public boolean delete() {
        lock.lock();
        try {
            return super.delete();
        } catch (Exception e) {
            throw new SQLiteException(e.getMessage());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Delete all the records contained in the table for the class specified.
     *
     * @param type
     *            The class to delete records from
     *
     * @return amount of rows affected
     */
    public static <T> int deleteAll(Class<T> type) {
        lock.lock();
        try {
            return SugarRecord.deleteAll(type);
        } catch (Exception e) {
            throw new SQLiteException(e.getMessage());
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Long getId() {
        // Even reading the id waits for the lock, so it blocks while another thread runs a query
        // or save through this class.
        lock.lock();
        try {
            return super.getId();
        } catch (Exception e) {
            throw new SQLiteException(e.getMessage());
        } finally {
            lock.unlock();
        }
    }
}
