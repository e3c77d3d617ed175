/*
 * Manual GPIO exercise: a background thread drives the four listed pins through BtsjDrv.setGpio,
 * all to open (0) for two seconds, then all to close (1) for two seconds, repeating until
 * stopTestGpio interrupts it.
 */
package com.torbetro.control;

import com.torbetro.drv.BtsjDrv;

public class Test {
    private static byte close = 1;
    private static byte open = 0;
    private static int maxPinNum = 4;
    private static String[] pins = {"GPIO8A6", "GPIO8A7", "GPIO8B0", "GPIO8B1"};

    private static TestGpioThread openThread;

    /**
     * Each call starts a new thread and keeps a reference only to the latest one.
     */
    public static void testGpio() {
        openThread = new TestGpioThread();
        openThread.start();
    }

    public static void stopTestGpio() {
        if (openThread != null) {
            openThread.interrupt();
        }
    }

    private static class TestGpioThread extends Thread {
        @Override
        public void run() {
            try {
                // The loop has no exit condition; an interrupt during either sleep throws
                // InterruptedException, which the catch below turns into the end of the thread.
                while (true) {
                    for (String pin : pins) {
                        BtsjDrv.setGpio(pin, open);
                    }
                    Thread.sleep(2000);
                    for (String pin : pins) {
                        BtsjDrv.setGpio(pin, close);
                    }
                    Thread.sleep(2000);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
