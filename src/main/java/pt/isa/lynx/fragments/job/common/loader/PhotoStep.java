/*
 * Labels the photo stage passed to PhotosManagementFragment.newInstance; the measurement point
 * list passes MEASUREMENT_POINT.
 */
package pt.isa.lynx.fragments.job.common.loader;

public enum PhotoStep {

    PANORAMIC,
    MEASUREMENT_POINT,
    DEVICE_VALUE,
}
