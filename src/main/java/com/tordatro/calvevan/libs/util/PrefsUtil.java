/*
 * Reads and writes single values in one private preferences file named by PREFERENCE_NAME,
 * choosing the typed getter or putter from the runtime type of the value or default passed in.
 * Every write goes through EditorCompat, which calls the editor's apply method when reflection
 * finds it and falls back to commit otherwise.
 */
package com.tordatro.calvevan.libs.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * SharePreferences工具类,提供常用类型数据的存取,其他类型请借助于Json统一存取
 * 以及Set相关方法的处理(commit or apply)
 */
public class PrefsUtil {

    public static final String PREFERENCE_NAME = "share_data";

    /**
     * 存储整型、字符串等 Key-Value
     */
    public static void putValue(Context context,String key,Object object){

        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE).edit();

        if( object instanceof String){

            editor.putString(key,(String)object);

        }else if( object instanceof  Integer){

            editor.putInt(key,(Integer)object);

        }else if( object instanceof Boolean){

            editor.putBoolean(key,(Boolean)object);

        }else if( object instanceof Float){

            editor.putFloat(key,(Float)object);

        }else if( object instanceof Long){

            editor.putLong(key,(Long)object);

        }else {

            // Any other type is stored as its toString text, so a Double written here reads back
            // only through a String default; a null object reaches toString and throws
            // NullPointerException.
            editor.putString(key,object.toString());

        }

        EditorCompat.apply(editor);

    }

    /**
     * 读取存储的值
     */
    public static Object getValue(Context context,String key,Object defaultValue){

        SharedPreferences sharePrefs = context.getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE);

        // The default value picks the getter, so its type must match the stored type; a null
        // default, or any type besides these five, returns null without reading.
        if( defaultValue instanceof String){

            return sharePrefs.getString(key,(String)defaultValue);

        }else if( defaultValue instanceof  Integer){

            return sharePrefs.getInt(key,(Integer)defaultValue);

        }else if( defaultValue instanceof Boolean){

            return sharePrefs.getBoolean(key,(Boolean)defaultValue);

        }else if( defaultValue instanceof Float){

            return sharePrefs.getFloat(key,(Float)defaultValue);

        }else if( defaultValue instanceof Long){

            return sharePrefs.getLong(key,(Long)defaultValue);
        }


        return  null;
    }


    /**
     * 移除SP指定键值的键值对
     */
    public static void remove(Context context,String key){

        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE).edit();

        editor.remove(key);

        EditorCompat.apply(editor);
    }

    /**
     * 清理SP所有键值对
     */
    public static void clear(Context context){
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE).edit();

        editor.clear();

        EditorCompat.apply(editor);
    }


    /**
     * 查询某个Key是否已经存在
     */
    public static boolean contains(Context context,String key){
        return  context.getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE).contains(key);

    }

    /**
     * 返回所有的键值对
     */
    public static Map<String,?> getAll(Context context){

        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getAll();
    }

    /**
     * Editor 兼容类
     */
    private static class EditorCompat{

        /**
         * Looked up once when EditorCompat is first used; it stays null when the Editor class has
         * no public apply method.
         */
        private static final Method APPLY_METHOD = loadApplyMethod();

        private static Method loadApplyMethod(){
            try{
                return SharedPreferences.Editor.class.getMethod("apply");
            }catch (NoSuchMethodException e){

            }
            return null;
        }

        public static void apply(SharedPreferences.Editor editor){
            try {
                if(APPLY_METHOD!= null){
                    // Any of the three caught reflection failures falls through to commit, so the
                    // change is still written, synchronously, when apply cannot be invoked.
                    APPLY_METHOD.invoke(editor);
                    return;
                }
            }catch (IllegalArgumentException e){

            }catch (IllegalAccessException e){

            }catch (InvocationTargetException e){

            }

            editor.commit();

        }


    }

}
