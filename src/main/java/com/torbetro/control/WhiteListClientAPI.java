/*
 * Wraps the system binder service registered as white_list_manager, reaching it through
 * ServiceManager by reflection and exchanging raw Parcels with it. Each call looks the binder up
 * afresh, writes the interface token, sends a fixed transaction code, optionally with a package
 * name, and reads the reply after readException. The three package-name calls trim their input and
 * share callBooleanMethod, which turns a nonzero int reply into true. A missing service or a
 * RemoteException yields false, an empty array or no effect, rather than an exception.
 */
package com.torbetro.control;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.lang.reflect.Method;

public class WhiteListClientAPI {
    // 服务名称
    private static final String WHITE_LIST_SERVICE = "white_list_manager";
    private static final String TAG = "WhiteListClientAPI";
    /**
     * These codes must match the numbering in the remote service's onTransact; a mismatch runs a
     * different operation on the other side.
     */
    private static final int TRANSACTION_addToWhiteList = 1;
    private static final int TRANSACTION_removeFromWhiteList = 2;
    private static final int TRANSACTION_isInWhiteList = 3;
    private static final int TRANSACTION_getWhiteList = 4;
    private static final int TRANSACTION_clearWhiteList = 5;
    private static final int TRANSACTION_addAuthorizedApp = 6;

    /**
     * 添加包名到白名单
     *
     * @param packageName 要添加的包名
     * @return 是否添加成功
     */
    public static boolean addToWhiteList(String packageName) {
        // Null or blank names are rejected here without any binder call; for example, "   "
        // returns false.
        if (packageName == null || packageName.trim().isEmpty()) {
            Log.e(TAG, "Package name is null or empty");
            return false;
        }
        // The trimmed name is sent, so " com.x " and "com.x" reach the service as the same entry.
        return callBooleanMethod(TRANSACTION_addToWhiteList, packageName.trim());
    }

    /**
     * 从白名单移除包名
     *
     * @param packageName 要移除的包名
     * @return 是否移除成功
     */
    public static boolean removeFromWhiteList(String packageName) {
        if (packageName == null || packageName.trim().isEmpty()) {
            Log.e(TAG, "Package name is null or empty");
            return false;
        }
        return callBooleanMethod(TRANSACTION_removeFromWhiteList, packageName.trim());
    }

    /**
     * 检查包名是否在白名单中
     *
     * @param packageName 要检查的包名
     * @return 是否在白名单中
     */
    public static boolean isInWhiteList(String packageName) {
        if (packageName == null || packageName.trim().isEmpty()) {
            Log.e(TAG, "Package name is null or empty");
            return false;
        }
        return callBooleanMethod(TRANSACTION_isInWhiteList, packageName.trim());
    }

    /**
     * 获取白名单列表
     *
     * @return 白名单包名数组
     */
    public static String[] getWhiteList() {
        // If the service is absent, this returns an empty array, never null, so callers can
        // iterate the result directly.
        IBinder service = getServiceBinder();
        if (service == null) {
            return new String[0];
        }

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.server.whiteList.IWhiteListManager");
            service.transact(TRANSACTION_getWhiteList, data, reply, 0);
            // readException rethrows any exception the service wrote into the reply; only
            // RemoteException is caught here, so other types reach the caller.
            reply.readException();
            return reply.createStringArray();
        } catch (RemoteException e) {
            Log.e(TAG, "Remote exception in getWhiteList", e);
            return new String[0];
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * 清空白名单
     */
    public static void clearWhiteList() {
        IBinder service = getServiceBinder();
        if (service == null) {
            return;
        }

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.server.whiteList.IWhiteListManager");
            service.transact(TRANSACTION_clearWhiteList, data, reply, 0);
            reply.readException();
        } catch (RemoteException e) {
            Log.e(TAG, "Remote exception in clearWhiteList", e);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * 通用方法来调用返回boolean的方法
     */
    private static boolean callBooleanMethod(int transactionCode, String packageName) {
        // With no service this returns false, which is the same value as a negative answer, so
        // callers cannot tell the two cases apart.
        IBinder service = getServiceBinder();
        if (service == null) {
            return false;
        }

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result = false;

        try {
            data.writeInterfaceToken("com.android.server.whiteList.IWhiteListManager");
            data.writeString(packageName);
            service.transact(transactionCode, data, reply, 0);
            reply.readException();
            // The reply body after the exception header is one int; any nonzero value counts as
            // true.
            result = reply.readInt() != 0;
        } catch (RemoteException e) {
            Log.e(TAG, "Remote exception in transaction " + transactionCode, e);
        } finally {
            // Both Parcels are returned to the pool on every path, including after a caught
            // exception.
            data.recycle();
            reply.recycle();
        }

        return result;
    }

    /**
     * 通过反射获取服务的Binder对象
     */
    private static IBinder getServiceBinder() {
        try {
            // ServiceManager is a hidden platform class, so it is reached by reflection; any
            // lookup or invoke failure is logged and becomes null, as does a name with no
            // registered service.
            Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
            Method getServiceMethod = serviceManagerClass.getMethod("getService", String.class);
            return (IBinder) getServiceMethod.invoke(null, WHITE_LIST_SERVICE);
        } catch (Exception e) {
            Log.e(TAG, "Error getting service binder", e);
            return null;
        }
    }

    /**
     * 检查服务是否可用
     */
    public static boolean isServiceAvailable() {
        // Each call does a full lookup; the binder is never cached.
        return getServiceBinder() != null;
    }
}
