/*
 * Decodes a bitmap from a file on external storage on the task's worker thread and reports the
 * result through a listener. The caller sets the ImageTask and the listener before starting the
 * thread. taskExecuteCode then either stores the bitmap on the ImageTask and calls
 * onNotifyBitmapComplete, or calls onNotifyBitmapNull when the card is not mounted or decoding
 * fails. Both callbacks run on the worker thread.
 */
package com.zx.clcwclient.asynctask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zx.dccclient.utils.AndroidSystemStatus;
import com.zx.dccclient.utils.ImageTask;

public class BaseSDAsyncTask extends BaseAsyncTask {
	private ImageTask mImageTask;
	private OnNotifyBitmapCompleteListener mOnNotifyBitmapCompleteListener;

	public interface OnNotifyBitmapCompleteListener {
		public void onNotifyBitmapComplete(ImageTask imageTask);
		public void onNotifyBitmapNull(ImageTask imageTask);
	}
	
	public OnNotifyBitmapCompleteListener getOnNotifyBitmapCompleteListener() {
		return mOnNotifyBitmapCompleteListener;
	}

	public void setOnNotifyBitmapCompleteListener(
			OnNotifyBitmapCompleteListener onNotifyBitmapCompleteListener) {
		this.mOnNotifyBitmapCompleteListener = onNotifyBitmapCompleteListener;
	}

	@Override
	protected void taskExecuteCode() {
		if ((mImageTask != null)) {
			// If the card is not mounted, the file is not read at all and the null callback is
			// used.
			if (AndroidSystemStatus.isSDCardMounted()) {
				// decodeFile returns null when the file is missing or is not a decodable image.
				Bitmap bm = BitmapFactory.decodeFile(mImageTask.getFileName());
				if(bm != null){
					mImageTask.setBitmap(bm);
					// The listener is optional; without one, the bitmap is still stored on the
					// ImageTask.
					if (mOnNotifyBitmapCompleteListener != null) {
						mOnNotifyBitmapCompleteListener.onNotifyBitmapComplete(mImageTask);
					}
				}else{
					if (mOnNotifyBitmapCompleteListener != null && mImageTask != null) {
						mOnNotifyBitmapCompleteListener.onNotifyBitmapNull(mImageTask);
					}
				}
			}else{
				if (mOnNotifyBitmapCompleteListener != null && mImageTask != null) {
					mOnNotifyBitmapCompleteListener.onNotifyBitmapNull(mImageTask);
				}
			}
		} else {
			if (mOnNotifyBitmapCompleteListener != null && mImageTask != null) {
				mOnNotifyBitmapCompleteListener.onNotifyBitmapNull(mImageTask);
			}
		}
	}

	public ImageTask getImageTask() {
		return mImageTask;
	}

	public void setImageTask(ImageTask imageTask) {
		// Set this before start(), because taskExecuteCode reads it on the worker thread.
		this.mImageTask = imageTask;
	}
}
