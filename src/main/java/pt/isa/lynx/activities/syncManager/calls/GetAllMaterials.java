/*
 * Declares an empty abstract class with no fields or methods.
 */
package pt.isa.lynx.activities.syncManager.calls;

public abstract class GetAllMaterials {
}
