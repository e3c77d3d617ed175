/*
 * Two static file helpers: one makes sure a directory exists, the other reads a whole file into a
 * byte array and returns null on any I/O failure.
 */
package com.torbetro.control.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    /**
     * 目录不存在时创建
     *
     * @return 目录存在或创建成功
     */
    public static boolean createOrExistsDir(File file) {
        // An existing plain file at the path yields false and is left in place; mkdirs also
        // creates any missing parent folders.
        return file != null && (file.exists() ? file.isDirectory() : file.mkdirs());
    }

    /**
     * 读取文件的全部字节
     *
     * @return 文件内容，读取失败时返回null
     */
    public static byte[] getBytesByFile(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies chunks of up to 8192 bytes into the growing buffer until read returns -1 at
            // end of stream.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
