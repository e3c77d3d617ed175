/*
 * Runs one command as root by starting su and writing the command, then exit, to its standard
 * input. It then reads standard output to end of stream, waits for the process, and closes the
 * streams and destroys the process in every case.
 */
package com.torbetro.control.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;

public class RootCmdUtil {
    private static final String TAG = "RootCmdUtil";

    /**
     * 以root权限执行命令
     *
     * @return 命令输出，各行直接拼接不含换行；失败时返回已读到的内容
     */
    public static String execRootCmd(String cmd) {
        StringBuilder result = new StringBuilder();
        Process process = null;
        DataOutputStream os = null;
        BufferedReader reader = null;
        try {
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            os.writeBytes(cmd + "\n");
            // Without exit the shell would keep waiting for more input, so readLine would never
            // see end of stream and the call would hang.
            os.writeBytes("exit\n");
            os.flush();
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            process.waitFor();
        } catch (InterruptedException e) {
            // The caller's thread keeps its interrupt, so a loop that runs commands can still stop.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            // Other failures, such as su not being startable, are only logged with the command
            // text, and the output read so far is still returned.
            Log.e(TAG, cmd + " command error:", e);
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (reader != null) {
                    reader.close();
                }
                if (process != null) {
                    process.destroy();
                }
            } catch (Exception e) {
                Log.e(TAG, cmd + " command close error:", e);
            }
        }
        return result.toString();
    }
}
