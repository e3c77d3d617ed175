/*
 * Reads and writes Android system properties by loading android.os.SystemProperties through the
 * given context's class loader and calling its static get, getInt, getLong, getBoolean or set
 * methods by reflection. Each method repeats the class and method lookup on every call and shares
 * no state apart from the log tag. IllegalArgumentException is rethrown. Every other exception is
 * caught, so the readers fall back to an empty string or the supplied default, and set does
 * nothing.
 */
package com.torbetro.control.utils;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class SystemProperties {
    /**
     * Log tag, used only by the one-argument get to log its failures.
     */
    private static String TAG = "SystemProperties";
    /**
     * 通过反射调用类android.os.SystemProperties的静态方法“get”，带1个参数
     */
    @SuppressWarnings("rawtypes")
    public static String get(Context context, String key)
            throws IllegalArgumentException {
        String ret = "";
        try {
            // A null context throws NullPointerException here, which the generic catch turns into
            // the empty-string result.
            ClassLoader cl = context.getClassLoader();
            Class systemProperties = cl.loadClass("android.os.SystemProperties");

            //参数类型
            Class[] typeArgs = new Class[1];
            typeArgs[0] = String.class;

            // getMethod needs the exact parameter types, and a single String parameter selects the
            // one-argument get overload.
            Method get = systemProperties.getMethod("get", typeArgs);

            //参数
            Object[] valueArgs = new Object[1];
            // A null key makes this String copy throw NullPointerException, so it also ends in the
            // empty-string fallback.
            valueArgs[0] = new String(key);
            // For a static method the receiver is ignored, so passing the Class object has no
            // effect, and the Object result is cast to String.
            ret = (String) get.invoke(systemProperties, valueArgs);


        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception e) {
            // Failures in class lookup, method lookup, access or invocation are logged at debug
            // level and reported as an empty string.
            Log.d(TAG, "get: " + e.getMessage());
            ret = "";
        }

        return ret;
    }



    /**
     * 通过反射调用类android.os.SystemProperties的静态方法“get”，带2个参数，失败时返回def
     */
    @SuppressWarnings("rawtypes")
    public static String get(Context context, String key, String def)
            throws IllegalArgumentException {
        // Seeding the result with def makes every failure path return the caller's default
        // unchanged.
        String ret = def;
        try {
            ClassLoader cl = context.getClassLoader();
            Class systemProperties = cl
                    .loadClass("android.os.SystemProperties");

            //参数类型
            Class[] typeArgs = new Class[2];
            typeArgs[0] = String.class;
            typeArgs[1] = String.class;


            Method get = systemProperties.getMethod("get", typeArgs);

            //参数
            Object[] valueArgs = new Object[2];
            valueArgs[0] = new String(key);
            // With a null def this copy throws, and the catch falls back to def, so the result is
            // null.
            valueArgs[1] = new String(def);

            ret = (String) get.invoke(systemProperties, valueArgs);


        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception e) {
            ret = def;
        }

        return ret;
    }


    /**
     * 通过反射调用类android.os.SystemProperties的静态方法“getInt”，带2个参数，失败时返回def
     */
    @SuppressWarnings("rawtypes")
    public static Integer getInt(Context context, String key, int def)
            throws IllegalArgumentException {
        Integer ret = def;
        try {
            ClassLoader cl = context.getClassLoader();
            Class systemProperties = cl
                    .loadClass("android.os.SystemProperties");

            //参数类型
            Class[] typeArgs = new Class[2];
            typeArgs[0] = String.class;
            // The primitive int.class is required because Integer.class would not match the getInt
            // signature, and invoke unboxes the boxed def to fit it.
            typeArgs[1] = int.class;


            Method get = systemProperties.getMethod("getInt", typeArgs);

            //参数
            Object[] valueArgs = new Object[2];
            valueArgs[0] = new String(key);
            valueArgs[1] = def;

            // invoke returns the primitive result boxed, so it is cast back to Integer.
            ret = (Integer) get.invoke(systemProperties, valueArgs);

        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception e) {
            ret = def;
        }

        return ret;
    }

    /**
     * 通过反射调用类android.os.SystemProperties的静态方法“getLong”，带2个参数，失败时返回def
     */
    @SuppressWarnings("rawtypes")
    public static Long getLong(Context context, String key, long def)
            throws IllegalArgumentException {
        Long ret = def;
        try {
            ClassLoader cl = context.getClassLoader();
            Class systemProperties = cl
                    .loadClass("android.os.SystemProperties");

            //参数类型
            Class[] typeArgs = new Class[2];
            typeArgs[0] = String.class;
            typeArgs[1] = long.class;


            Method get = systemProperties.getMethod("getLong", typeArgs);

            //参数
            Object[] valueArgs = new Object[2];
            valueArgs[0] = new String(key);
            valueArgs[1] = def;

            ret = (Long) get.invoke(systemProperties, valueArgs);

        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception e) {
            ret = def;
        }

        return ret;
    }

    /**
     * 通过反射调用类android.os.SystemProperties的静态方法“getBoolean”，带2个参数，失败时返回def
     */
    @SuppressWarnings("rawtypes")
    public static Boolean getBoolean(Context context, String key,
                                     boolean def) throws IllegalArgumentException {
        Boolean ret = def;

        try {
            ClassLoader cl = context.getClassLoader();
            Class systemProperties = cl
                    .loadClass("android.os.SystemProperties");

            //参数类型
            Class[] typeArgs = new Class[2];
            typeArgs[0] = String.class;
            typeArgs[1] = boolean.class;


            Method get = systemProperties
                    .getMethod("getBoolean", typeArgs);

            //参数
            Object[] valueArgs = new Object[2];
            valueArgs[0] = new String(key);
            valueArgs[1] = def;

            // The result comes back as a boxed Boolean, and any failure, including a null key,
            // leaves def.
            ret = (Boolean) get.invoke(systemProperties, valueArgs);

        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception e) {
            ret = def;
        }

        return ret;
    }


    /**
     * 通过反射调用类android.os.SystemProperties的静态方法“set”，带2个参数
     */
    @SuppressWarnings("rawtypes")
    public static void set(Context context, String key, String value)
            throws IllegalArgumentException {

        try {
            ClassLoader cl = context.getClassLoader();
            Class systemProperties = cl
                    .loadClass("android.os.SystemProperties");

            //参数类型
            Class[] typeArgs = new Class[2];
            typeArgs[0] = String.class;
            typeArgs[1] = String.class;


            Method set = systemProperties.getMethod("set", typeArgs);  //添加属性

            //参数数值
            Object[] valueArgs = new Object[2];
            valueArgs[0] = new String(key);
            // A null value makes this copy throw, so the write is skipped without notice.
            valueArgs[1] = new String(value);

            // Nothing is returned and errors other than bad arguments are dropped, so callers
            // cannot tell whether the property was written.
            set.invoke(systemProperties, valueArgs);


        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception e) {
            // failures other than bad arguments are ignored
        }

    }

}
