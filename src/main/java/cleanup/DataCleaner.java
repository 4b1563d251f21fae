package cleanup;

import android.content.Context;

import java.io.File;

/** Empties the app's cache directory. The account (a database) and preferences are not touched. */
public class DataCleaner {

    public static void clear(Context context) {
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
