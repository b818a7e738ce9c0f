package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateTextUtil {
    /**
     * Shortens a forecast date written as "yyyy-M-d" to "M/d". A date that does not parse comes
     * back as it is.
     */
    public static String formatDate(String date) {
        try {
            return new SimpleDateFormat("M/d", Locale.US)
                    .format(new SimpleDateFormat("yyyy-M-d", Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
