/*
 * Deletes a file, or a directory tree depth-first, because a directory can only be removed once it
 * is empty.
 */
package www.haimeng.com.greedyghost.utils.localpicture;

import java.io.File;

/**
 * 文件操作
 */
public class FileManager {

    /**
     * 删除文件，或递归删除目录及其内容
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        // Child results are ignored. The return value only says whether this top-level entry was
        // removed.
        return file.delete();
    }
}
