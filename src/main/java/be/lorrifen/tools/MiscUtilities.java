package be.lorrifen.tools;

import java.util.Locale;

public class MiscUtilities {

    /**
     * Format a value to money representation using a specific currency.
     * 
     * @param val the value to format
     * @param currency the currency symbol to use
     * @return the string representation
     */
    public static String formatMoney(float val, String currency) {
        // Uses the default locale, so 3.5 with "€" prints "3,50 €" in French and "3.50 €" in
        // English. Values are rounded to two decimals.
        return String.format("%.2f %s", val, currency);
        
    }
    
    public static String formatMoneyEuro(float val){
        return formatMoney(val, "\u20ac");
    }

    

    @Deprecated
    public static String removeStartingEndingWhiteSpaces(String source) {
        return source.trim();
    }

    /**
     * Returns false for an out-of-range position. Only space, newline, tab and carriage return
     * count as white space.
     */
    public static boolean hasWhiteAtPosition(String source, int pos) {
        boolean found = false;
        if (pos >= 0 && pos < source.length()) {
            char c = source.charAt(pos);
            if (c == ' ' || c == '\n' || c == '\t' || c == '\r') {
                found = true;
            }
        }
        return found;
    }

    /**
     * Get the 2 letters standard language code of the current locale.
     * 
     * @return the 2 letter standard language code
     */
    public static String getLanguageCode() {
        // A longer language code keeps only its first two letters.
        String lang = Locale.getDefault().getLanguage();
        if (lang.length() > 2) {
            lang = lang.substring(0, 2);
        }
        return lang;
    }

}
