/*
 * Sets images on views straight from the shared ImageCache and loads only the uncached ones in a
 * background MyImageLoadTask. A manager with unfinished tasks sits in the static executed set.
 * While that set is non-empty, the process default uncaught exception handler is replaced by one
 * shared handler. When that handler sees an OutOfMemoryError as a cause, it sets a shared flag and
 * cancels the tasks of every executing manager. The flag makes canContinue false and stops execute
 * from starting anything. Once the last task of the last manager finishes or is cancelled, the
 * flag is cleared and the earlier default handler is put back.
 */
package com.belvenor.rurubu.domain;

import android.graphics.drawable.Drawable;
import android.util.TimingLogger;
import android.view.View;
import android.widget.ImageView;

import com.belvenor.data.PhotoLoadParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * ImageLoadTaskの管理用.<br>
 * オブジェクトの生成から、非同期処理実行、キャンセルを行う.
 * キャッシュにあるデータの更新も行う.
 */
public final class ImageLoadTaskManager {

	/* イメージロード用ハンドラ */
	private static final CustomizedExceptionHandler exceptionHandler = new CustomizedExceptionHandler();
	/**
	 * Default handler that was in place before exceptionHandler was installed. It is kept so other
	 * exceptions can be passed on and so it can be restored; it is null once restored.
	 */
	private static Thread.UncaughtExceptionHandler defaultExceptionHandler;

	/* 実行中の当クラスのインスタンス保持 */
	private static final Set<ImageLoadTaskManager> executed = new HashSet<ImageLoadTaskManager>();

	/**
	 * Tasks this manager started that have not yet finished or been cancelled; when it becomes
	 * empty, the manager leaves executed.
	 */
	private final Set<MyImageLoadTask> imageLoadTasks = new HashSet<MyImageLoadTask>();

	/**
	 * 非同期処理でのOOMを監視するクラス.
	 */
	private static final class CustomizedExceptionHandler implements Thread.UncaughtExceptionHandler {
		/**
		 * Reached through the static exceptionHandler, so one memory shortage stops the tasks of
		 * every manager until resetHandler runs.
		 */
		private boolean isMemoryShortage;
		boolean isMemoryShortage() {
			return isMemoryShortage;
		}
		void resetMemoryShortage() {
			isMemoryShortage = false;
		}
		/* (non-Javadoc)
		 * @see java.lang.Thread.UncaughtExceptionHandler#uncaughtException(java.lang.Thread, java.lang.Throwable)
		 */
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			Throwable cause = ex.getCause();
			// Only an OutOfMemoryError that arrives as the cause of the thrown exception is
			// recognised. A bare OutOfMemoryError, or any other exception, is passed on to
			// defaultExceptionHandler.
			if (cause != null && cause instanceof OutOfMemoryError) {
				// 発生するExceptionは、例外発生スレッドのcauseに格納される.(executorを使っているものは)
				this.isMemoryShortage = true;
				/* ここで、executedの全ランチャーの実行を削除 */
				for (ImageLoadTaskManager manager : executed) {
					// cancel(false) in cancelTask asks each task to stop without interrupting its
					// worker thread.
					manager.cancelTask();
				}
			} else if (defaultExceptionHandler != null) {
				// If no earlier handler was saved, a non-OOM exception ends here with no further
				// handling.
				defaultExceptionHandler.uncaughtException(thread, ex);
			}
		}
	}

	/**
	 * AsyncTask子.<br>
	   * 実行前後にマネージャのインスタンスのとの関係を構築・削除する.
	 */
	final class MyImageLoadTask extends ImageLoadTask {
		/**
	     * 後処理.<br>
	     * マネージャから自分を削除する.
	     */
	    private void postProcess() {
	        // 実行終了時にのみ、マネージャの保持から自分を削除する
	        ImageLoadTaskManager.this.removeTask(this);
	    }
	    /* (非 Javadoc)
	     * @see android.os.AsyncTask#onCancelled()
	     */
	    @Override
	    protected void onCancelled() {
	    	// Completion and cancellation both go through postProcess, so a task leaves
	    	// imageLoadTasks on either path.
	    	postProcess();
	    }
		/* (非 Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(Boolean)
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			postProcess();
		}

		/* (non-Javadoc)
		 * @see ImageLoadTask#canContinue()
		 */
		@Override
		protected boolean canContinue() {
			return exceptionHandler.isMemoryShortage() == false;
		}
	}
	/**
	 * ハンドラの初期化.<br>
	 * 実行中のインスタンスがなくなった時に呼び出される.
	 * メモリ不足フラグを戻し、元のDefaultUncaughtExceptionHandlerを戻す.
	 */
	static private void resetHandler() {
		assert executed.size() == 0;
		exceptionHandler.resetMemoryShortage();
		// Restores only if the shared handler is still the default; if other code has replaced it,
		// both that handler and the saved reference are left alone.
		if (exceptionHandler == Thread.getDefaultUncaughtExceptionHandler()) {
			Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
			defaultExceptionHandler = null;
		}
	}
	/**
	 * メモリ不足で中断された処理があるかどうか.
	 * @return メモリ不足で中断された処理があるかどうか
	 */
	public boolean isMemoryShortage() {
		return exceptionHandler.isMemoryShortage();
	}

	/**
	 * ロード処理の起動.<br>
	 * キャッシュにある画像はすぐにviewにセットし、キャッシュにないものだけを非同期にロードする.<br>
	 * 非同期実行の途上で発生したException(主にOOM)を受け取ることが出来る.
	 * そのため、アプリ実行中のDefaultExceptionHandlerとは、この内部クラスのUncaughtExceptionHandlerが管理を代行する.
	 *
	 * @param isPhotoList 画像一覧か、それ以外か
	 * @param params xmlから得られた呼び出しに渡す引数情報の配列
	 * @see PhotoLoadParam
	 */
	public void execute(boolean isPhotoList, PhotoLoadParam... params) {
		TimingLogger logger = new TimingLogger("TAG_TEST1", "imageloadTask");
		// A null array throws; an empty one returns without touching the cache, the tasks or the
		// handler.
		if (params == null) throw new NullPointerException();
		if (params.length == 0) return;

		// キャッシュにない場合のみ動かす.
		params = pickUpNotLoadedParam(params);

		// 起動しても何もしない場合除去
		if (params.length > 0 && exceptionHandler.isMemoryShortage() == false) {

			// Only the first manager to start installs the shared handler. Example: executed is
			// empty and the default is H, so H is saved and exceptionHandler installed; a second
			// manager finds executed non-empty and changes nothing.
			if (executed.size() == 0 && Thread.getDefaultUncaughtExceptionHandler() != exceptionHandler) {
				defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
				Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
			}

			logger.addSplit("startload");
			MyImageLoadTask loadTask = new MyImageLoadTask();
			loadTask.setPhotoList(isPhotoList);
			// Recorded before it starts, so cancelTask can reach it and removeTask can find it
			// when it ends.
			imageLoadTasks.add(loadTask);
			loadTask.execute(params);
			// executed is a set, so repeated execute calls on one manager keep a single entry.
			executed.add(this);
			logger.addSplit("endload");
		}
		logger.dumpToLog();
	}

	/**
	 * ロード処理のキャンセル.<br>
	 * 実行中のタスクをすべて取り除く.
	 */
	public void cancel() {
		// cancelTask empties the task set first, so reset removes this manager from executed at
		// once instead of waiting for the onCancelled callbacks.
		cancelTask();
		reset();
	}

	/**
	 * キャッシュから画像読み込みができる場合はメインスレッドで即時ビューにセットし、引数を返す.
	 * @param params 画像Viewあり
	 * @return 画像読み込みが必要なパラメータ一式
	 */
	private PhotoLoadParam[] pickUpNotLoadedParam(PhotoLoadParam[] params) {
		ImageCache cache = ImageCache.Instance;
		List<PhotoLoadParam> paramList = new ArrayList<PhotoLoadParam>(Arrays.asList(params));
		// Holding cache.syncHandler makes each lookup and view update atomic against other code
		// that locks the same object.
		synchronized (cache.syncHandler) {
			// i advances only when an element is kept, because remove shifts the next one into
			// slot i. Example: [A cached, B, C cached] removes A, keeps B at 0, then removes C,
			// leaving [B].
			for (int i = 0; i < paramList.size();) {
				PhotoLoadParam param = paramList.get(i);
				Drawable image = cache.getImage(param.url);
				if (image != null) { // キャッシュにあったらセットして削除
					ImageView imgView = param.view;
					// A missing view is skipped, but the cached param is still dropped from the
					// list.
					if (imgView != null) {
						imgView.setImageDrawable(image);
						imgView.setVisibility(View.VISIBLE);
					}
					ImageView imgSubView = param.viewSub;
					if (imgSubView != null) {
						imgSubView.setImageDrawable(image);
						imgSubView.setVisibility(View.VISIBLE);
					}
					paramList.remove(i);
				} else { // キャッシュになければ次の要素にアクセス
					i++;
				}
			}
		}
		return paramList.toArray(new PhotoLoadParam[0]);
	}

	/**
	 * タスクを一括して中断.<br>
	 */
	private void cancelTask() {
		// Tasks already cancelled are skipped; the set is cleared either way.
		for (MyImageLoadTask task : imageLoadTasks) {
			if (task.isCancelled() == false) {
				task.cancel(false);
			}
		}
		imageLoadTasks.clear();
	}
	/**
	 * タスク集合から該当タスクを除去.
	 * @param task 除去タスク
	 */
	private void removeTask(ImageLoadTask task) {
		assert task != null;
		imageLoadTasks.remove(task);
		// When the last task of this manager leaves, the manager leaves executed as well.
		if (imageLoadTasks.size() == 0) {
			reset();
		}
	}
	private void reset() {
		/* 全体からは取り除くとともに、処理を行う.
		 * executedが空になったら、AsyncTaskに割り当てられているスレッドもなくなっているはずなので、static処理も行う.
		 */
		executed.remove(this);
		// The shared handler is reset only after every manager is done.
		if (executed.size() == 0) {
			resetHandler();
		}
	}

}
