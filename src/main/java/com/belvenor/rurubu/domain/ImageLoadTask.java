/*
 * Downloads the images for a batch of PhotoLoadParam entries in the background, keeps them in the
 * shared ImageCache, and shows each one on its ImageViews from the UI thread. The background loop
 * publishes each entry after its download or cache hit. onProgressUpdate then reads the drawable
 * back from the cache, so the image appears only if the cache still holds it. Both threads lock
 * ImageCache.Instance.syncHandler around cache access.
 */
package com.belvenor.rurubu.domain;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.TimingLogger;
import android.view.View;
import android.widget.ImageView;

import com.belvenor.data.PhotoLoadParam;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

class ImageLoadTask extends AsyncTask<PhotoLoadParam, PhotoLoadParam, Boolean> {
	public static int PHOTO_SET_NUM_ONE = 1;
	public static int PHOTO_SET_NUM_TWO = 2;
	
	
	public void setPhotoList(boolean isPhotoList) {
	}

	private void getImages(PhotoLoadParam[] photos) throws IOException, InterruptedException {
		assert photos != null && photos.length > 0;

		ImageCache cache = ImageCache.Instance;

		TimingLogger logger = new TimingLogger("TAG_TEST", "testTimingLogger");
		logger.addSplit("getImages start");
		
		for (PhotoLoadParam photo : photos) {
			// canContinue is always true here, and a subclass may override it to end the loop
			// early.
			if ( !canContinue() ) break;

			Drawable drawImage = null;
			boolean isLoaded;
			// Only the cache check and the store are locked; the download runs unlocked so that
			// the UI thread never waits for it.
			synchronized (cache.syncHandler) {
				logger.addSplit("checkBerofe");
				isLoaded = cache.isLoaded(photo.url);
			}
			// ImageCacheに存在しない場合のみImageCacheに登録
			if( !isLoaded ) {
				try {
					InputStream is = (InputStream) new URL(photo.url).getContent();
					try {
						drawImage = Drawable.createFromStream(is, "src");
					} finally {
						is.close();
					}
					logger.addSplit("after image;" + photo.url);
					if (drawImage != null) {
						synchronized (cache.syncHandler) {
							cache.setImage(photo.url, drawImage);
						}
					}
				} catch (Exception e) {
				}
			}
			publishProgress(photo);
			// Waits 150 ms between entries; an interrupt raises InterruptedException, which
			// doInBackground turns into false.
			Thread.sleep( 150L );
		}

		logger.addSplit("getImages end");
		logger.dumpToLog();
	}

	protected boolean canContinue() {
		return true;
	}

	@Override
	protected Boolean doInBackground(PhotoLoadParam... params) {
		TimingLogger logger = new TimingLogger("TAG_TEST", "testTimingLogger");
		logger.addSplit("doInBackground start");
		// An empty batch counts as success.
		if (params.length == 0) {
			return true;
		} else {
			boolean ret = true;

			try {
				getImages( params );
			} catch (MalformedURLException e) {
				ret = false;
			} catch (IOException e) {
				ret = false;
			} catch (Exception e) {
				ret = false;
			}

			logger.addSplit("doInBackground end");
			logger.dumpToLog();

			return ret;
		}
	}

	
	@Override
	protected void onProgressUpdate(PhotoLoadParam... params) {
		if ( this.isCancelled() || !canContinue() ) return ;

		Drawable drawImage = null;
		synchronized ( ImageCache.Instance.syncHandler ) {
			// publishProgress passes one entry at a time, so only params[0] is read.
			drawImage = ImageCache.Instance.getImage( params[0].url );
		}
		if(drawImage != null){
			ImageView view = params[0].view;
			if (view != null) {
		        view.setImageDrawable(drawImage);
		        view.setVisibility(View.VISIBLE);
			}
			// The optional second view gets the same drawable.
			ImageView imgSubView = params[0].viewSub;
			   if ( imgSubView != null ) {
					imgSubView.setImageDrawable(drawImage);
					imgSubView.setVisibility(View.VISIBLE);
			   }
			}
	}
}
