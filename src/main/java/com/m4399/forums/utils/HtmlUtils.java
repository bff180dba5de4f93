/*
 * Escapes text for HTML: markup characters become entities, characters outside printable ASCII
 * become numeric character references, and runs of spaces keep their width.
 */
package com.m4399.forums.utils;

public class HtmlUtils {

    /**
     * Writes source from start up to end (exclusive) into stringBuilder. Surrogates that do not
     * form a high-then-low pair are dropped rather than written.
     */
    private static void appendEscaped(StringBuilder stringBuilder, CharSequence source, int start, int end) {
        for (int i = start; i < end; i++) {
            char character = source.charAt(i);
            if (character == '<') {
                stringBuilder.append("&lt;");
            } else if (character == '>') {
                stringBuilder.append("&gt;");
            } else if (character == '&') {
                stringBuilder.append("&amp;");
            } else if (character >= 0xD800 && character <= 0xDFFF) {
                if (character < 0xDC00 && i + 1 < end) {
                    char nextCharacter = source.charAt(i + 1);
                    if (nextCharacter >= 0xDC00 && nextCharacter <= 0xDFFF) {
                        // Joins a surrogate pair into its code point: D83D DE00 becomes 0x1F600,
                        // written as "&#128512;".
                        int codepoint = (((character - 0xD800) << 10) | (nextCharacter - 0xDC00)) + 0x10000;
                        stringBuilder.append("&#");
                        stringBuilder.append(codepoint);
                        stringBuilder.append(";");
                        i++;
                    }
                }
            } else if (character > '~' || character < ' ') {
                // Control and non-ASCII chars become decimal references: a newline gives "&#10;",
                // and 'é' gives "&#233;".
                stringBuilder.append("&#").append((int) character).append(";");
            } else if (character == ' ') {
                // A run of n spaces becomes n-1 "&nbsp;" and one plain space, so HTML keeps the
                // run's width.
                while (i + 1 < end && source.charAt(i + 1) == ' ') {
                    stringBuilder.append("&nbsp;");
                    i++;
                }
                stringBuilder.append(' ');
            } else {
                stringBuilder.append(character);
            }
        }
    }

    public static String escapeHtml(CharSequence text) {
        // Runs one pass over the whole text and returns a new string.
        StringBuilder stringBuilder = new StringBuilder();
        appendEscaped(stringBuilder, text, 0, text.length());
        return stringBuilder.toString();
    }

}
