/*
 * Names the argument keys, via toString, that LoaderDialogFragment stores in its Bundle.
 */
package pt.isa.lynx.fragments.job.common.loader;

public enum BundleLoader {

    TITLE,
    MESSAGE,
    ICON,
    DISTINGUISH_CANCEL_LOADER_FROM_TIMEOUT,
    LOADER_TIMEOUT

}
