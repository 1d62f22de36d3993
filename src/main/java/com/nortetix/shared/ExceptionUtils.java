package com.nortetix.shared;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

/**
 * Helpers for showing exception messages to the user.
 */
public class ExceptionUtils {

    /**
     * A label showing the message as HTML, with its text escaped and its line breaks kept. A
     * message wider than maxWidth pixels is wrapped to that width.
     */
    public static JComponent createFixedWidthHtmlMessage(String message, int maxWidth) {
        // Swing's HTML knows no &apos;, so only the characters that HTML markup needs are escaped.
        String text = String.valueOf(message).replace("&", "&amp;").replace("<", "&lt;")
            .replace(">", "&gt;").replace("\n", "<br>");
        JLabel label = new JLabel("<html>" + text);

        // The label's HTML view lays out on one line per break; at a fixed width it wraps, and its
        // preferred height then covers all the wrapped lines.
        View view = (View) label.getClientProperty(BasicHTML.propertyKey);
        if (view != null && label.getPreferredSize().width > maxWidth) {
            view.setSize(maxWidth, 0);
            int height = (int) Math.ceil(view.getPreferredSpan(View.Y_AXIS));
            label.setPreferredSize(new Dimension(maxWidth, height));
        }
        return label;
    }
}
