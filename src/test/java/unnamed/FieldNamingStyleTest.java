/*
 * Checks each FieldNamingStyle against one private field named with a leading underscore. Every
 * style keeps the underscore and changes case or adds separators only after it; for example,
 * "_someFieldName" becomes "_some_field_name" or "_Some Field Name".
 */
package unnamed;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;

public class FieldNamingStyleTest {
    @SuppressWarnings("unused")
    private int _someFieldName;

    @Test
    public void strategiesTranslateFieldName() throws Exception {
        Field field = FieldNamingStyleTest.class.getDeclaredField("_someFieldName");
        assertEquals("_someFieldName", FieldNamingStyle.IDENTITY.translateName(field));
        assertEquals("_SomeFieldName", FieldNamingStyle.UPPER_CAMEL_CASE.translateName(field));
        assertEquals("_Some Field Name", FieldNamingStyle.UPPER_CAMEL_CASE_WITH_SPACES.translateName(field));
        assertEquals("_some_field_name", FieldNamingStyle.LOWER_CASE_WITH_UNDERSCORES.translateName(field));
        assertEquals("_some-field-name", FieldNamingStyle.LOWER_CASE_WITH_DASHES.translateName(field));
    }
}
