package unnamed;

import android.os.Environment;

import java.io.File;

/**
 * The app's folder on external storage.
 */
public class AppFolders {

    /**
     * Resolved once, when the class is first loaded.
     */
    public static final File rootDir = new File(Environment.getExternalStorageDirectory(), "ImageEditor");
}
