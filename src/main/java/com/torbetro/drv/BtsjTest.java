/*
 * Declares one native UART test call backed by library BtsjTest.
 */
package com.torbetro.drv;

public class BtsjTest {
    static {
        System.loadLibrary("BtsjTest");
    }

    private int maxPinNum = 4;
    public static native int TestUart(String devname,int open);
}
