/*
 * Stores and reads single values in the private "share_data" preferences file. The typed setter or
 * getter is chosen from the runtime type of the value or the default. Every write goes through
 * EditorCompat, which looks up Editor.apply once by reflection. It falls back to a synchronous
 * commit when apply is missing or invoking it fails.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PreferenceUtils {
    public static void putPreference(Context context, String key, Object value) {

        //构建SharedPreferences对象
        SharedPreferences preferences = context.
                getSharedPreferences("share_data", Context.MODE_PRIVATE);

        //构建Editor对象
        SharedPreferences.Editor editor = preferences.edit();

        //存放数据
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type is stored as its toString text, e.g. a Double 1.5 becomes "1.5", so
            // reading it back needs a String default; a null value throws NullPointerException
            // here.
            editor.putString(key, value.toString());
        }

        //完成提交
        EditorCompat.applyEditor(editor);
    }

    //得到保存数据的方法，根据默认值得到保存的数据的具体类型，然后调用相对于的方法获取值。
    public static Object getPreference(Context context, String key, Object defaultObject) {
        SharedPreferences preferences = context.getSharedPreferences("share_data",
                Context.MODE_PRIVATE);

        // The default's type alone picks the getter, so reading a key stored as another type, e.g.
        // an Integer default for a String entry, makes the preferences getter throw
        // ClassCastException.
        if (defaultObject instanceof String) {
            return preferences.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return preferences.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return preferences.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return preferences.getLong(key, (Long) defaultObject);
        }
        // Reached for a null default or an unsupported default type such as Double, regardless of
        // what is stored.
        return null;
    }

    /**
     * 说明：适配低版本的apply方法， 如果当前版本已经支持，则使用apply，否则使用commit
     */
    static class EditorCompat {
        /**
         * Resolved once when the class is initialized; null here means apply was not found and
         * every edit uses commit.
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * 提交页面编辑的修改
         */
        public static void applyEditor(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            // Reached only when applyMethod is null or the reflective call threw, so each edit is
            // saved by exactly one of apply or commit.
            editor.commit();
        }
    }
}
