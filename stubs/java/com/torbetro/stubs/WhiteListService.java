package com.torbetro.stubs;

import android.os.Binder;
import android.os.Parcel;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the ROM's white_list_manager system service, for the tests only: a Binder that keeps
 * the white list in memory and answers the raw transactions of WhiteListClientAPI (1 add, 2 remove,
 * 3 is-in, 4 get, 5 clear).
 */
public class WhiteListService extends Binder {
    static final String DESCRIPTOR = "com.android.server.whiteList.IWhiteListManager";

    private final Set<String> packages = new LinkedHashSet<>();

    @Override
    protected synchronized boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        data.enforceInterface(DESCRIPTOR);
        switch (code) {
            case 1:
            case 2:
            case 3:
                String name = data.readString();
                boolean done = code == 1 ? packages.add(name) : code == 2 ? packages.remove(name) : packages.contains(name);
                reply.writeNoException();
                reply.writeInt(done ? 1 : 0);
                return true;
            case 4:
                reply.writeNoException();
                reply.writeStringArray(packages.toArray(new String[0]));
                return true;
            case 5:
                packages.clear();
                reply.writeNoException();
                return true;
            default:
                return false;
        }
    }
}
