package de.ixreno.winplausi.core.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TextUtils {
    
    private TextUtils() {};

    
    /**
     * Das plattformspezifische Zeichen für den Zeilenumbruch.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    
    public static int countPattern(String text, final String pattern) {
        // The pattern is a regular expression, so characters such as "." must be escaped to match
        // literally.
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(text);
    
        int i = 0;
        while (m.find()) i++;
        return i;
    }
    
    /**
     * Liefert die Anzahl der Vorkommen des Zeichens im Text.
     * 
     * @param text
     * @param character
     */
    public static int countChar(String text, final char character) {
        int i = 0;
        for (char c : text.toCharArray()) {
            if (c == character)
                i++;
        }
        return i;
    }

}
