package pt.isa.lynx.utils;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapText;

public class ViewUtils {

    /**
     * Null buttons are ignored in both methods.
     */
    public static void addWarningIcon(BootstrapButton elem) {
        // Add Warning Icon
        if (elem != null) {
            setLeftIcon(elem, "fa-exclamation-circle");
        }
    }

    public static void removeWarningIconButton(BootstrapButton elem) {
        // Remove Warning Icon
        if (elem != null) {
            // An empty icon name replaces the warning icon.
            setLeftIcon(elem, "");
        }
    }

    /**
     * androidbootstrap 2.x has no icon slot: the icon is put before the label text, and any warning
     * icon already there is taken off first, so "" leaves the plain label.
     */
    private static void setLeftIcon(BootstrapButton elem, String icon) {
        String warning = new BootstrapText.Builder(elem.getContext()).addFontAwesomeIcon("fa-exclamation-circle").build() + " ";
        String text = elem.getText().toString();
        if (text.startsWith(warning)) {
            text = text.substring(warning.length());
        }
        if (icon.isEmpty()) {
            elem.setText(text);
        } else {
            elem.setBootstrapText(new BootstrapText.Builder(elem.getContext()).addFontAwesomeIcon(icon).addText(" " + text).build());
        }
    }

}
