/*
 * Formats numeric strings for display. toPersianDigits swaps each ASCII digit for the character at
 * the same index in persianDigits. formatWithCommas adds grouping separators to a whole number, so
 * the two can be chained to get grouped output in that digit set.
 */
package app.config;

public class PersianDigits {
    public static String urlPartP="p://";
    public static String urlPartIvod="ivodfiodif.";
    private static String[] persianDigits = {"۰", "۱", "۲", "۳", "۴", "۵", "۶", "۷", "۸", "۹"};
    public static String toPersianDigits(String inputEn) {
        String inputFa = "";
        if (inputEn.length() == 0)
            return "";
        else
            for (int i = 0, len = inputEn.length(); i < len; i++) {
                char character = inputEn.charAt(i);
                // 48 to 57 are the char codes of '0' to '9', so the digit's value indexes
                // persianDigits directly; for example '7' picks index 7. All other characters pass
                // through unchanged, apart from the one special case below.
                if ((48 <= character && character <= 57))
                    inputFa += persianDigits[Integer.parseInt(String.valueOf(character))];
                else if (character == (char) 1643)
                    inputFa += (char) 1548;
                else
                    inputFa += character;
            }
        return inputFa;
    }

    public static String formatWithCommas(String input) {
        String formated = "";
        if (input.length() == 0)
            return "";
        else {
            try {
                // "%,d" groups by thousands using the default locale, for example "1234567"
                // becomes "1,234,567". Non-numeric or out-of-range input is caught, and "" is
                // returned.
                formated = String.format("%,d", Long.parseLong(input));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return formated;
    }
}
