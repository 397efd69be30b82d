package plus.folder.app;

import java.io.File;
import java.util.Arrays;

/**
 * Filesystem helper for listing a directory.
 */
public class Commander {

    public Commander() {

    }

    /**
     * Returns the entries sorted in File's natural order, which is by pathname. A missing path, or
     * one listFiles can't read (a plain file gives null), raises CommanderException.
     */
    public File[] getDirectory(String dirName) throws CommanderException {
        File dir = new File(dirName);
        if (!dir.exists()) {
            throw (new CommanderException("Directory not exists"));
        }
        File[] result = dir.listFiles();
        if (result == null) {
            throw (new CommanderException("Directory not readable"));
        }
        Arrays.sort(result);
        return result;
    }

    public void searchInDirectory() {

    }

    public String welcomeMessage() {
        return "Hello";
    }
}
