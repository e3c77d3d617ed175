/*
 * Thin static facade over BtsjDrv: each method forwards to the BtsjDrv method of the same name and
 * returns its String result unchanged.
 */
package com.torbetro.control;

import com.torbetro.drv.BtsjDrv;

public class CPU {
    /**
     * 创建自定义线程活动CPU
     */
    public static String createThreads(){
        return BtsjDrv.createThreads();
    }

    /**
     * 线程高低变换设置CPU使用率
     */
    public static String setCpuPercent(int percent){
        return BtsjDrv.setCpuPercent(percent);
    }

    /**
     * 销毁自定义线程
     */
    public static String destroyThreads(){
        return BtsjDrv.destroyThreads();
    }
}
