package com.torbetro.stubs;

import android.os.IBinder;
import android.os.ServiceManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * Stand-in for the ROM's service registry, for the tests only: android.os.ServiceManager answers
 * "white_list_manager" with the WhiteListService stand-in, and every other name as Robolectric does.
 */
@Implements(value = ServiceManager.class, isInAndroidSdk = false)
public class ShadowWhiteListServiceManager extends ShadowServiceManager {
    private static final WhiteListService WHITE_LIST_SERVICE = new WhiteListService();

    @Implementation
    protected static IBinder getService(String name) {
        if ("white_list_manager".equals(name)) {
            return WHITE_LIST_SERVICE;
        }
        return ShadowServiceManager.getService(name);
    }
}
