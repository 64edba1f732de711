/*
 * Appends a byte range to a file, creating missing parent directories first. writePcmFile resolves
 * a name against a per-device folder under external storage and passes it to write. Errors are
 * printed and not rethrown, so callers get no failure signal.
 */
package drarivia.key.audio.sdk.log;

import android.os.Build;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LogFile {
    public static void write(File f, byte[] data, int pos, int len) {
        f.getParentFile().mkdirs();
        OutputStream os = null;
        try {
            // The true flag opens the file in append mode, so repeated calls add to existing
            // content instead of replacing it.
            os = new BufferedOutputStream(new FileOutputStream(f, true));
            os.write(data, pos, len);
            os.flush();
            os.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    
    /**
     * Set once when the class loads; the folder name joins the device manufacturer and model.
     */
    public static String LOG_DIR_EXTER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/0FT_"+Build.MANUFACTURER+"_"+Build.MODEL;
    
    public static void writePcmFile(String name, byte[] data, int pos, int len){
    	write(new File(LOG_DIR_EXTER, name), data, pos, len);
    }
}
