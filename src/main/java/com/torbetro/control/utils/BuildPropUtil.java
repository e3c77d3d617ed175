/*
 * Reads and rewrites a build.prop file through root shell commands. The directory path is held in
 * static fields shared by every method, so setBuildPropPath changes the target for all later
 * calls. A rewrite first remounts and opens permissions, then builds an edited copy in the app's
 * external cache. It then removes the original, copies the edit into place and restores 755/644
 * permissions. Reads parse the file directly and fall back to "0".
 */
package com.torbetro.control.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class BuildPropUtil {
    private static final String buildPropName = "build.prop";
    private static String system = "/system";
    private static String buildPropPath = system + "/" + buildPropName;
    private static final String TAG = "BuildPropUtil";

    /**
     * The argument is the directory, not the file: "/vendor" makes the target
     * "/vendor/build.prop".
     */
    public static void setBuildPropPath(String path) {
        system = path;
        buildPropPath = system + "/" + buildPropName;
    }

    /**
     * Each command runs in its own su process, so shell state such as the working directory does
     * not carry over to the next call.
     */
    public static boolean execCmd(String command) {

        Process process = null;
        DataOutputStream os = null;
        try {
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(command + "\n");
            os.writeBytes("exit\n");
            os.flush();

            // The return value is true whenever su started and accepted the input; the command's
            // exit code is only logged, so a failed command still returns true.
            Log.d(TAG, command + " command write success" + " waitFor:" + process.waitFor());
            return true;
        } catch (Exception e) {
            Log.e(TAG, command + " command write error:", e);
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (process != null) {
                    process.destroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, command + " command write error1:", e);
            }
        }
    }

    /*
     * 使用root权限修改build.prop文件
     * 过程为首先拷贝到可执行盘，执行modifyBuildProp方法修改备份文件,
     * rm原文件，将修改后的文件cp到原位置，最后再rm临时文件
     */
    public static void modifyBuildProp(Context context, String key, String value) {
        // Both remount forms are attempted, since each execCmd is independent and a failing one
        // does not stop the sequence.
        execCmd("mount -o rw,remount " + system);
        execCmd("remount " + system);
        execCmd("chmod 777 " + system);
        execCmd("chmod 777 " + buildPropPath);
        // The edited copy is built in the app's external cache because the app can write there
        // without root.
        File buildPropFile = new File(context.getExternalCacheDir(), buildPropName);
        String filePath = buildPropFile.getAbsolutePath();
        // The original is removed only after the edited copy is fully written; if the copy fails,
        // the original file is left untouched.
        if (copyBuildPropFileContent(buildPropFile, key, value)) {
            execCmd("rm " + buildPropPath);
            execCmd("chmod 777 " + system);
            execCmd("cp " + filePath + " " + buildPropPath);
            execCmd("rm " + filePath);
        }
        // Restores the usual permissions, 755 for the directory and 644 for the file, whether or
        // not the copy was made.
        execCmd("chmod 755 " + system);
        execCmd("chmod 644 " + buildPropPath);
    }

    /*
     * 将build.prop拷贝到可执行盘,并修改key的值
     */
    private static boolean copyBuildPropFileContent(File writeFile
            , String key, String replaceValue) {
        try {
            // Any stale copy is deleted and a fresh empty file created, so no content from an
            // earlier edit survives.
            if (writeFile.exists()) {
                writeFile.delete();
            }
            writeFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        File readFile = new File(buildPropPath);
        // A directory at the target path aborts the edit before anything is read.
        if (readFile.isDirectory()) {
            Log.d(TAG, "isDirectory.");
            return false;
        }
        try (FileWriter fileWriter = new FileWriter(writeFile);
             InputStream instream = new FileInputStream(readFile)) {
            InputStreamReader inputreader = new InputStreamReader(instream, "UTF-8");
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line;
            while ((line = buffreader.readLine()) != null) {
                if (!line.equals("")) {
                    // A line matches when it begins with key and is replaced whole by key=value.
                    // All other lines, including blank ones, are copied as they are, and each ends
                    // with a newline.
                    if (line.startsWith(key)) {
                        line = key + "=" + replaceValue;
                    }
                }
                line += "\n";
                fileWriter.write(line);
            }
            Log.d(TAG, "write build.prop complete");
            return true;
        } catch (FileNotFoundException e) {
            Log.d(TAG, "The File doesn't not exist.");
            return false;
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
            return false;
        }
    }

    /**
     * 获取属性值
     *
     * @param key 属性名称
     * @return 属性值
     */
    public static String getKeyValue(String key) {
        // Returns "0" when the path is a directory, cannot be opened, or has no matching line.
        File readFile = new File(buildPropPath);
        if (readFile.isDirectory()) {
            return "0";
        }
        String value = "0";
        try (InputStream instream = new FileInputStream(readFile)) {
            InputStreamReader inputreader = new InputStreamReader(instream, "UTF-8");
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line;
            while ((line = buffreader.readLine()) != null) {
                if (!line.equals("")) {
                    if (line.startsWith(key)) {
                        // Every matching line overwrites value, so the last match in the file
                        // wins; "ro.a=5" with key "ro.a" yields "5".
                        value = line.replace(key + "=", "");
                    }
                }
            }
            Log.d(TAG, "write build.prop complete " + value);
            return value;
        } catch (FileNotFoundException e) {
            Log.d(TAG, "The File doesn't not exist.");
            return value;
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
            return value;
        }
    }
}
