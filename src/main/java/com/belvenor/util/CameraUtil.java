/*
 * Deletes the files directly inside a photo directory. The directory is either given or read from
 * the Activity's private preferences.
 */
package com.belvenor.util;

import android.app.Activity;

import java.io.File;

/**
 * カメラの操作を共通化
 *
 */
public class CameraUtil {

	/**
	 * 作成ファイルを削除する
	 * @param	photoDir: 写真保存ディレクトリ（nullの場合は設定値を使用）
	 * @param	uiActivity: 設定値取得用のActivity
	 * @return
	 */
	public static boolean deleteFile(String photoDir,Activity uiActivity) {

		String photoDirPath = null;
		if ( photoDir != null) {
			photoDirPath = photoDir;
		}
		// With a null photoDir, the path comes from the "photoDir" preference, and the default is
		// "" when that preference is unset.
		if ( photoDir == null  && photoDirPath == null) {
			photoDirPath = uiActivity.getPreferences(Activity.MODE_PRIVATE).getString("photoDir","");
		}
        File		path			= new File(photoDirPath);
        return deleteTmpFile(path);
	}


    /**
     * Returns true whether or not the listing succeeds, and each delete result is ignored.
     * File.delete removes only empty directories, so a non-empty subdirectory stays in place.
     */
    private static boolean deleteTmpFile(File path) {
        //ディレクトリ内の画像を消す
        File[] objFiles = new File(path.getPath()).listFiles();
        if (objFiles != null) {
            for (int i=0; i<objFiles.length; i++) {
                objFiles[i].delete();
            }
            return true;
        }
        return true;
    }

    
	
	
}
