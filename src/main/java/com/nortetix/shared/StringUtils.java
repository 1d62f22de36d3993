package com.nortetix.shared;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * Appends text to out, with the characters that XML reserves written as entities.
     */
    public static void escapeXMLString(String text, StringBuilder out) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
    }
}
