package pt.isa.lynx.fragments;

import androidx.fragment.app.Fragment;

/**
 * Base of every fragment hosted by JobsActivity.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Name used as the fragment tag and back stack name.
     */
    public abstract String getFragmentName();

    /**
     * Called by JobsActivity.onBackPressed, so the fragment decides how to go back.
     */
    public abstract void onBackPressed();
}
