package pt.isa.lynx.utils;

import com.beardedhen.androidbootstrap.BootstrapButton;

public class ViewUtils {

    /**
     * Null buttons are ignored in both methods.
     */
    public static void addWarningIcon(BootstrapButton elem) {
        // Add Warning Icon
        if (elem != null) {
            elem.setLeftIcon("fa-exclamation-circle");
        }
    }

    public static void removeWarningIconButton(BootstrapButton elem) {
        // Remove Warning Icon
        if (elem != null) {
            // An empty icon name replaces the warning icon.
            elem.setLeftIcon("");
        }
    }

}
