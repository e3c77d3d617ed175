/*
 * Finds a MAC address, trying eth0 before wlan0. For each interface it reads
 * /sys/class/net/<iface>/address first through a root cat and then by a plain file read. cleanMac
 * accepts a value only if it is 17 characters after trimming, and uppercases it. Null is returned
 * when no source gives a valid value.
 */
package com.torbetro.control.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;

public class MacAddressUtil {

    /**
     * 获取MAC地址（优先eth0，其次wlan0）
     */
    public static String getMacAddress() {
        // eth0 wins whenever it gives a valid value; wlan0 is consulted only after both eth0 reads
        // fail.
        String eth0Mac = getEth0MacAddress();
        if (!TextUtils.isEmpty(eth0Mac)) {
            return eth0Mac;
        }
        String wlan0Mac = getWlan0MacAddress();
        if (!TextUtils.isEmpty(wlan0Mac)) {
            return wlan0Mac;
        }
        return null;
    }

    /**
     * 获取eth0 MAC地址
     */
    public static String getEth0MacAddress() {
        String mac = readMacByRoot("eth0");
        if (!TextUtils.isEmpty(mac)) return mac;
        mac = readMacByFile("/sys/class/net/eth0/address");
        if (!TextUtils.isEmpty(mac)) return mac;
        return null;
    }

    /**
     * 获取wlan0 MAC地址
     */
    public static String getWlan0MacAddress() {
        String mac = readMacByRoot("wlan0");
        if (!TextUtils.isEmpty(mac)) return mac;
        mac = readMacByFile("/sys/class/net/wlan0/address");
        if (!TextUtils.isEmpty(mac)) return mac;
        return null;
    }

    // 通过 root 命令读取 MAC 地址
    private static String readMacByRoot(String iface) {
        try {
            // The command output is trimmed by cleanMac, so a trailing newline does not affect the
            // 17-character check.
            String result = RootCmdUtil.execRootCmd("cat /sys/class/net/" + iface + "/address");
            if (!TextUtils.isEmpty(result)) {
                return cleanMac(result);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    // 通过读取系统文件获取 MAC 地址
    private static String readMacByFile(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String mac = reader.readLine();
            return cleanMac(mac);
        } catch (Exception ignored) {
        }
        return null;
    }

    // 清理 MAC 地址格式（去除首尾空白，长度不为17则无效，转大写）
    private static String cleanMac(String mac) {
        if (mac == null) return null;
        mac = mac.trim();
        // Values of any other length, such as empty or multi-line output, are rejected as null
        // rather than returned partially.
        if (mac.length() == 17) {
            return mac.toUpperCase();
        }
        return null;
    }
}
