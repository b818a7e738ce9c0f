/*
 * Gson field-naming policies that rename a Java field for JSON using two static helpers: one
 * inserts a separator before each uppercase letter, and the other capitalizes the first letter.
 * The lowercase styles split first and then lowercase with Locale.ENGLISH, so results do not vary
 * with the device locale.
 */
package unnamed;

import com.google.gson.FieldNamingStrategy;

import java.lang.reflect.Field;
import java.util.Locale;

public enum FieldNamingStyle implements FieldNamingStrategy {
    IDENTITY() {
        @Override
        public String translateName(Field f) {
            return f.getName();
        }
    },


    UPPER_CAMEL_CASE() {
        @Override
        public String translateName(Field f) {
            return upperCaseFirstLetter(f.getName());
        }
    },


    UPPER_CAMEL_CASE_WITH_SPACES() {
        @Override
        public String translateName(Field f) {
            return upperCaseFirstLetter(separateCamelCase(f.getName(), " "));
        }
    },


    LOWER_CASE_WITH_UNDERSCORES() {
        @Override
        public String translateName(Field f) {
            return separateCamelCase(f.getName(), "_").toLowerCase(Locale.ENGLISH);
        }
    },


    LOWER_CASE_WITH_DASHES() {
        @Override
        public String translateName(Field f) {
            return separateCamelCase(f.getName(), "-").toLowerCase(Locale.ENGLISH);
        }
    };

    static String separateCamelCase(String name, String separator) {
        StringBuilder translation = new StringBuilder();
        for (int i = 0, length = name.length(); i < length; i++) {
            char character = name.charAt(i);
            // The length check keeps a separator from leading the output: "URL" with "_" becomes
            // "U_R_L" before lowercasing, never "_U_R_L".
            if (Character.isUpperCase(character) && translation.length() != 0) {
                translation.append(separator);
            }
            translation.append(character);
        }
        return translation.toString();
    }

    static String upperCaseFirstLetter(String name) {
        StringBuilder fieldNameBuilder = new StringBuilder();
        int index = 0;
        // An empty name throws at this charAt(0).
        char firstCharacter = name.charAt(index);

        // Leading non-letters are copied unchanged and the loop stops at the first letter, so
        // "_name" becomes "_Name"; the limit stops at the last character, so a name with no
        // letters, such as "__", comes back unchanged.
        for (int limit = name.length() - 1; index < limit; ++index) {
            if (Character.isLetter(firstCharacter)) {
                break;
            }

            fieldNameBuilder.append(firstCharacter);
            firstCharacter = name.charAt(index + 1);
        }

        // A first letter that is already uppercase returns the original string.
        if (Character.isUpperCase(firstCharacter)) {
            return name;
        }

        return fieldNameBuilder
                .append(Character.toUpperCase(firstCharacter))
                .append(name.substring(index + 1))
                .toString();
    }
}
