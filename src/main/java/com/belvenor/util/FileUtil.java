package com.belvenor.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Date;

/**
 * Functions to facilitate dealing with files.
 */
public class FileUtil {

	/**
	 * Return constant local external directory to store photos etc.
	 * @return
	 */
    public static File getPhotoFile(Context context) {
    	// The double slash gives an empty path part, which File normalizes away.
    	return new File(Environment.getExternalStorageDirectory(), context.getPackageName() + "//Camera");
    }
    
	/**
	 * Return an a temp file pointer with constant local directory.
	 * @return
	 */
    public static File getTempFile(Context context, String fileName) {
        File path = getPhotoFile(context);
        if (!path.exists()) {
        	// mkdirs also creates the package folder when it is not there yet.
        	path.mkdirs();
        }
        return new File(path, fileName);
    }

    /**
     * Return date based jpeg file to use for linking to each File saved.
     * @return
     */
    public static String getJpegFileName() {
        Date date = new Date();
        // Seconds since the epoch, so two calls within the same second give the same name; the int
        // cast overflows after 2^31 seconds.
        String fileStr = Integer.toString((int)(date.getTime() / 1000));
        return fileStr + ".jpg";
    }
    
}
