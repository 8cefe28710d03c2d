/*
 * Loads an image for a URL into an ImageView while a loading view is shown, then writes an
 * update-time label. requestBitmapInfo tags the view with the URL and starts a
 * BaseImageHttpAsyncTask. That task's callbacks, and those of the BaseSDAsyncTask started after
 * it, only post messages to mHandler, so all view work runs on the handler's thread. The chain
 * goes from the HTTP task to BITMAP_DOWNLOAD, which starts the SD task. It ends either in
 * BITMAP_COMPLETE, which sets the image, or in BITMAP_ERR, which hides the loading view and shows
 * a toast.
 */
package com.zx.dccclient.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.clcwclient.asynctask.BaseImageHttpAsyncTask;
import com.zx.clcwclient.asynctask.BaseSDAsyncTask;
import com.zx.dccclient.R;

public class ImageManager {

    private Context mContext;
    // 标记配置相应URI 的图片类型
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_AVATAR = 2;
    public static final int TYPE_CHANNEL = 3;

    /**
     * There is one value for the whole manager: each request overwrites it and every later
     * completion reads it. A task that finishes after a newer request is therefore drawn with the
     * newer angle.
     */
    private int angle;// 用于传递图像 的旋转角度, 标注信息



    public ImageManager(Context mContext) {
        super();
        this.mContext = mContext;
    }

    /**
     * The HTTP task calls this through its download listener; it forwards the task as
     * BITMAP_DOWNLOAD so the SD stage starts on the handler thread.
     */
    private BaseImageHttpAsyncTask.OnNotifyBitmapDownloadListener mOnNotifyBitmapDownloadListener = new BaseImageHttpAsyncTask.OnNotifyBitmapDownloadListener() {

        @Override
        public void onNotifyBitmapDownload(ImageTask imageTask) {
            Message msg = new Message();
            msg.what = BITMAP_DOWNLOAD;
            msg.obj = imageTask;
            mHandler.sendMessage(msg);
        }
    };


    /**
     * A bitmap maps to BITMAP_COMPLETE; a null bitmap maps to BITMAP_NULL, which restarts the HTTP
     * task for the same ImageTask.
     */
    private BaseSDAsyncTask.OnNotifyBitmapCompleteListener mOnNotifyBitmapCompleteListener1 = new BaseSDAsyncTask.OnNotifyBitmapCompleteListener() {

        @Override
        public void onNotifyBitmapComplete(ImageTask task) {
            Message msg = new Message();
            msg.what = BITMAP_COMPLETE;
            msg.obj = task;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onNotifyBitmapNull(ImageTask task) {
            Message msg = new Message();
            msg.what = BITMAP_NULL;
            msg.obj = task;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * 在下载过程中 加载 显示 DialogView 获取不到图像
     */
    private BaseSDAsyncTask.OnNotifyBitmapCompleteListener mOnNotifyBitmapCompleteListener2 = new BaseSDAsyncTask.OnNotifyBitmapCompleteListener() {

        @Override
        public void onNotifyBitmapComplete(ImageTask task) {
            Message msg = new Message();
            msg.what = BITMAP_COMPLETE;
            msg.obj = task;
            mHandler.sendMessage(msg);
        }

        // Unlike the listener above, a null result here ends the chain with BITMAP_ERR instead of
        // another download.
        @Override
        public void onNotifyBitmapNull(ImageTask task) {
            Message msg = new Message();
            msg.what = BITMAP_ERR;
            msg.obj = task;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * The what codes the listeners above send to mHandler.
     */
    private static final int BITMAP_COMPLETE = 1; // 执行 图像设置

    private static final int BITMAP_NULL = 2; // 判断 Bitmap 是否为空;

    private static final int BITMAP_DOWNLOAD = 3; // Bitmap 下载完毕后 进行 本地缓存

    private static final int BITMAP_ERR = 4;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs ImageManager, so
     * that thread must have one; the listeners may fire on other threads.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BITMAP_COMPLETE:
                    ImageTask task = (ImageTask) msg.obj;
                    ImageView imageView = task.getImageView();
                    // The tag holds the URL of the latest request for this view. For example, if
                    // URL A is requested and then B on the same view, A's task arrives while the
                    // tag is B, so its bitmap is recycled, not shown.
                    if (imageView.getTag() != null && imageView.getTag().toString().equals(task.getUrl())) {
                        imageView.setImageBitmap(task.getBitmap(angle));
                        imageView.setVisibility(View.VISIBLE);
                        View view = task.getView();
                        view.setVisibility(View.INVISIBLE);
                        TextView textView = task.getTextView();
                        // The label is the city_map_update_time resource string with the current
                        // time from TimeUtils filled in.
                        String updateInfo =
                                mContext.getResources().getString(R.string.city_map_update_time, TimeUtils.getCurrentTime());
                        textView.setText(updateInfo);// 更新最新的 图像
                    } else {
                        if (task.getBitmap(angle) != null && !task.getBitmap(angle).isRecycled()) {
                            task.getBitmap(angle).recycle();// 回收图像资源;
                        }
                    }
                    break;
                case BITMAP_NULL:
                    task = (ImageTask) msg.obj;
                    BaseImageHttpAsyncTask asyncTask = new BaseImageHttpAsyncTask(mContext);
                    asyncTask.setImageTask(task);
                    asyncTask.setOnNotifyBitmapDownloadListener(mOnNotifyBitmapDownloadListener);
                    asyncTask.start();
                    break;
                case BITMAP_DOWNLOAD:
                    task = (ImageTask) msg.obj;
                    // The SD stage is given listener2, so a null result reports an error instead
                    // of looping back to a download.
                    BaseSDAsyncTask asyncTask2 = new BaseSDAsyncTask();
                    asyncTask2.setImageTask(task);
                    asyncTask2.setOnNotifyBitmapCompleteListener(mOnNotifyBitmapCompleteListener2);
                    asyncTask2.start();
                    break;
                case BITMAP_ERR:
                    task = (ImageTask) msg.obj;
                    // Only the loading view is hidden; the ImageView keeps whatever it showed
                    // before.
                    View view = task.getView();
                    view.setVisibility(View.INVISIBLE);
                    Toast.makeText(mContext, R.string.city_map_loading_err, 1000).show();
                    break;
            }
        }
    };

    /**
     * 请求图片信息
     *
     * @param url >> 请求 URI 路径
     * @param imageView >> 图片要显示在 ImageView
     * @param textView >> 显示更新时间的 TextView
     * @param view >> 加载中显示的 View
     * @param angle >> 图像的旋转角度
     */
    public void requestBitmapInfo(String url, final ImageView imageView, final TextView textView, View view, int angle) {
        // A null url does nothing: no tag, no task and no change of angle.
        if (url != null) {
            this.angle = angle;// 更新角度的数据
            // The tag is set before the task starts so the check in BITMAP_COMPLETE can drop
            // results of older requests for this view.
            imageView.setTag(url);// 存储上次请求的 URI
            ImageTask task = new ImageTask(url, imageView);
            task.setView(view);// 加载对话框信息
            task.setTextView(textView);// 更新 标注信息;
            BaseImageHttpAsyncTask asyncTask = new BaseImageHttpAsyncTask(mContext);
            asyncTask.setImageTask(task);
            asyncTask.setOnNotifyBitmapDownloadListener(mOnNotifyBitmapDownloadListener);
            asyncTask.start();
        }
    }

}
