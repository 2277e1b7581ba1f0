/*
 * Callbacks LoaderDialogFragment invokes when its cancel button is pressed or its countdown ends.
 */
package pt.isa.lynx.fragments.job.common.loader;

public interface ILoaderListener {
    void onCancelLoader();
    public void onCancelTimeout();
}
