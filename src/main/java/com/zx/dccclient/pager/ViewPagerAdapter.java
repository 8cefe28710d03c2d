/*
 * Drives a six-page image carousel in which each page shows a locally stored JPEG, a cached bitmap
 * or a placeholder banner. When a page has no image, a background task downloads the missing
 * files, saves them, records each in the database, caches the bitmaps and posts a refresh that
 * rebuilds every page. A Timer moves to the next page every five seconds unless the pager is being
 * touched, posting the page index through the handler so the change runs on the handler's thread.
 * Tapping a page requests a link for that image and opens it. onClose stops the timer and both
 * tasks and releases the cached data, after which the handler ignores messages.
 */
package com.zx.dccclient.pager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zx.clcwclient.api.ApiManager;
import com.zx.dccclient.R;
import com.zx.dccclient.database.DatabaseManager;
import com.zx.dccclient.utils.FileHelper;
import com.zx.dccclient.utils.NetWorkHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ViewPagerAdapter extends PagerAdapter{
	
	private Context mContext;

	private DatabaseManager mDatabaseManager = null;
	
	private MyViewPager myViewPager;
	
	/**
	 * Keyed by the position as a decimal string; destroyItem looks up the view to remove here.
	 */
	private Map<String, View> views;
	
	/**
	 * Same string keys; synchronized because the download task writes it off the UI thread.
	 */
	private Map<String, Bitmap> maps;

	private ViewPagerAsyncTask mViewPagerAsyncTask;
	
	private ADAsyncTask mADAsyncTask;
	
	private FileHelper fileHelper;
	
	private List<String> imgs;
	
	private int width;
	
	private Timer timer;
	
	private Bitmap bitmap;
	
	/**
	 * Each download appends the image name plus ".jpg" to this base.
	 */
	private final String AD_URL = "http://ads.example:10011/ad/";
	
	private final String TAG = MyViewPager.class.getName();
	
	/**
	 * The timer and the download task post here instead of touching the pager from their own
	 * threads.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			// After onClose the pages' data is released, so pending messages are dropped.
			if(imgs == null)
				return;
			// 100 is reserved for "data changed"; any other value is a page index from the timer.
			if(msg.what == 100)
				//通知刷新适配器数据
				notifyDataSetChanged();
			else
				myViewPager.setCurrentItem(msg.what);
		}
		
	};
	
	/**
	 * The timer's first tick comes five seconds later, after the remaining fields below are set.
	 */
	public ViewPagerAdapter(Context context, MyViewPager myViewPager, List<String> imgs) {
		
		mContext = context;
		this.myViewPager = myViewPager;
		this.imgs = imgs;
		
		initTimer();
		
		maps = Collections.synchronizedMap(new HashMap<String, Bitmap>());
		views = new HashMap<String, View>();
		
		fileHelper = new FileHelper(FileHelper.FILE_LOCATION);
		
		// Screen width in pixels serves as decodeFile's size limit.
		width = context.getResources().getDisplayMetrics().widthPixels;
		mDatabaseManager = new DatabaseManager(mContext);
	}

	@Override
	public int getCount() {
		
		// Fixed at six regardless of imgs; instantiateItem reads imgs.get(position), so imgs needs
		// at least six entries.
		return 6;
	}
	
	@Override
	public Object instantiateItem(View container, int position) {
		
		// Returns null when the file is missing or cannot be decoded.
		Bitmap bitmap = decodeFile(FileHelper.FILE_LOCATION + imgs.get(position) + ".jpg", width);
		
		View view = null;
		
		if(bitmap != null) {
			
			// A fresh decode replaces any bitmap already cached for this position.
			maps.put(String.valueOf(position), bitmap);
		
			Drawable drawable = new BitmapDrawable(mContext.getResources(), maps.get(String.valueOf(position)));
			
			view = new View(mContext);
			view.setBackgroundDrawable(drawable);
			
			view.setOnClickListener(new ViewPagerOnClickListener(position));
			
		} else if(maps.containsKey(String.valueOf(position))) {
			
			Drawable drawable = new BitmapDrawable(mContext.getResources(), maps.get(String.valueOf(position)));
			
			view = new View(mContext);
			view.setBackgroundDrawable(drawable);
			
			view.setOnClickListener(new ViewPagerOnClickListener(position));
			
		} else {
			
			// No image available: show the banner and start a download unless one is already
			// running.
			view = new View(mContext);
			view.setBackgroundResource(R.drawable.banner);
			
			getViewPagerAsyncTask();
		}
		
		((ViewPager) container).addView(view);
		
		// Remember this exact view so destroyItem removes the same instance.
		views.put(String.valueOf(position), view);
		
		return view;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		
		return view == object;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// notifyDataSetChanged rebuilds every page, so a downloaded picture replaces the placeholder.
		return POSITION_NONE;
	}
	
	/**
	 * Removes the view recorded for the position; the object argument is not used.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		
		((ViewPager) container).removeView(views.get(String.valueOf(position)));
	}
	
	/**
	 * 描述: 获取图片的缩略图
	 */
	public static Bitmap decodeFile(String imgfile, int IMAGE_MAX_SIZE) {
		
		Bitmap b = null;
		
		if( ( imgfile != null ) && ( imgfile.length() > 0 ) ) {
			
			File fileSource = new File(imgfile);
			
			if(!fileSource.exists()) {
				return null;
			}
			
			try {
				//BitmapFactory方法的附加功能类
				BitmapFactory.Options option = new BitmapFactory.Options();
				// First pass reads only the dimensions without allocating pixels.
				option.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imgfile, option);
				
				//这一段的作用是得到缩放的倍数
				double ratio = 1.0, max = 0;
				// Example: a 2000x1500 image with limit 720 gives log(0.36)/log(0.5) ≈ 1.47,
				// rounded to 1, so the ratio is 2 and the image decodes at 1000x750. Rounding can
				// leave the result larger than the limit.
				if (option.outHeight > IMAGE_MAX_SIZE || option.outWidth > IMAGE_MAX_SIZE){
					max = Math.max(option.outHeight, option.outWidth);
					//按2的幂缩小
					ratio = Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / max) / Math.log(0.5)));
				}
				
				option.inJustDecodeBounds = false;
				option.inSampleSize = (int) ratio;
				FileInputStream fis = new FileInputStream(fileSource);
				
				//生成缩放后的图片
				b = BitmapFactory.decodeStream(fis, null, option);
				if (fis != null)
					fis.close();
				
				// If decodeStream returned null, getWidth throws and the catch below returns null.
				@SuppressWarnings("unused")
				int w = b.getWidth();
				@SuppressWarnings("unused")
				int h = b.getHeight();
				
			} catch (FileNotFoundException e) {
				return null;
			} catch (Exception e) {
				return null;
			} catch (java.lang.OutOfMemoryError e) {
				
				// Out-of-memory is also turned into a null result instead of propagating.
				e.printStackTrace();
				return null;
			}
			
			return b;
		}
		
		return null;
	}
	
	/**
	 * 描述: 通过文件路径获取本地图片
	 */
	private Bitmap getFileBitmap(String path) {
		
		// Full-size decode with no sampling, unlike decodeFile.
		return BitmapFactory.decodeFile(path);
	}
	
	/**
	 * Captures the page position so each page requests its own link.
	 */
	private class ViewPagerOnClickListener implements View.OnClickListener {
		
		private int position;
		
		public ViewPagerOnClickListener(int position) {
			
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			
			getADTask(position);
		}
		
	}
	
	/**
	 * 描述: 初始化定时器
	 */
	private void initTimer() {
		
		if(timer == null) {
			
			timer = new Timer();
			
			// Runs on the Timer's thread, so it only computes the index and posts it.
			TimerTask timerTask = new TimerTask() {
				
				private int index;
				
				@Override
				public void run() {
					
					if(!myViewPager.is_onTouch()) {
						
						// Wraps after the last image; with six names, current page 5 gives 6,
						// which resets to 0.
						index = myViewPager.getCurrentItem() + 1;
						
						if(index >= imgs.size())
							index = 0;
						
						handler.sendEmptyMessage(index);
					}
				}
			};
			
			// First move after 5 s, then every 5 s.
			timer.schedule(timerTask, 5000L, 5000L);
		}
	}
	
	/**
	 * 描述: 回收
	 */
	public void onClose() {
		
		// Stop the timer and tasks before clearing imgs and maps, because they read both.
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
		
		if(mViewPagerAsyncTask != null) {
			mViewPagerAsyncTask.cancel(true);
			mViewPagerAsyncTask = null;
		}
		
		cancelADTask();
		
		if(imgs != null) {
			imgs.clear();
			imgs = null;
		}
		
		if(maps != null) {
			int i;
			// Recycles the cached bitmaps under keys "0" up to size-1, then drops the map.
			for(i=0; i<maps.size(); i++) {
				Bitmap bitmap = maps.get(String.valueOf(i));
				if(bitmap != null) {
					maps.remove(bitmap);
					bitmap.recycle();
					Log.d(TAG, "位图资源释放成功:" + i);
				}
			}
			maps = null;
		}
		
		if(views != null) {
			for(int i=0; i<views.size(); i++) {	
				View view = views.get(String.valueOf(i));
			}
			views.clear();
			views = null;
		}
		
		fileHelper = null;
		
		System.gc();
	}

	/**
	 * Walks the image names in order and downloads each one not yet cached, stopping early once
	 * cancelled.
	 */
	private class ViewPagerAsyncTask extends AsyncTask<Void, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(Void... params) {
			
			for(int i=0; !isCancelled() && i<imgs.size(); i++) {
				if(!maps.containsKey(String.valueOf(i))) {
					String name = imgs.get(i) + ".jpg";
					NetWorkHelper netWorkHelper = new NetWorkHelper();
					InputStream is = netWorkHelper.getNetWorkInputStream(AD_URL + name);
					if(is != null) {
						try {
							fileHelper.onWriteFile(is, FileHelper.FILE_LOCATION + name);
							// Names have the form "a_b"; the two parts key the database row, and
							// delete-then-insert leaves one row per pair stamped with the current
							// time.
							String[] temp = imgs.get(i).split("_");
							Calendar cal = Calendar.getInstance();
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
							mDatabaseManager.delete_ad(temp[0], temp[1]);
							mDatabaseManager.insert_ad(temp[0], temp[1], sdf.format(cal.getTime()));
						} catch (Exception e) {
							Log.e(TAG, "广告切图写入SD卡失败:" + e);
						}
						// Reads the bitmap back from the saved file and caches it; message 100
						// then rebuilds all pages through getItemPosition.
						Bitmap bitmap = getFileBitmap(FileHelper.FILE_LOCATION + name);
						maps.put(String.valueOf(i), bitmap);
						handler.sendEmptyMessage(100);
						try {
							is.close();
						} catch (Exception e) {
							Log.e(TAG, "广告切图输入流关闭失败:" + e);
						}
					}
				}
			}
			
			return null;
		}	
	}
	
	/**
	 * Starts a new download only when none exists or the previous one has finished, so at most one
	 * runs at a time.
	 */
	private void getViewPagerAsyncTask() {
		
		if(mViewPagerAsyncTask == null || mViewPagerAsyncTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
			mViewPagerAsyncTask = new ViewPagerAsyncTask();
			mViewPagerAsyncTask.execute();
		}
	}
	
	//广告链接
	private class ADAsyncTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			Toast.makeText(mContext, "正在加载链接...", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected String doInBackground(String... params) {
			
			// Requests the link using the two underscore-separated parts of the image name.
			String url = ApiManager.getInstance().getGalleryWeb(params[0], params[1]);
			
			return url;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			try {
				if(result != null) {
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setData(Uri.parse(result));
					mContext.startActivity(intent);
				} else {
					Toast.makeText(mContext, "链接请求失败，请重新尝试", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(mContext, "打开链接异常", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void getADTask(int position) {
		
		// Cancelling first sets the field to null, so the check below always passes and only the
		// latest tap's request stays active.
		cancelADTask();
		
		if(mADAsyncTask == null || mADAsyncTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
			mADAsyncTask = new ADAsyncTask();
			String[] temp = imgs.get(position).split("_");
			mADAsyncTask.execute(temp[0], temp[1]);
		}
	}
	
	private void cancelADTask() {
		
		if(mADAsyncTask != null) {
			mADAsyncTask.cancel(true);
			mADAsyncTask = null;
		}
	}
	
}
