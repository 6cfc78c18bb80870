/*
 * Loads image files from the screenshot directory into ImageViews off the UI thread. DisplayImage
 * records which file each view should now show. It serves the bitmap straight from a ten-entry
 * least-recently-used memory cache, or shows the placeholder and submits a PhotosLoader to a
 * five-thread pool. The loader decodes the file downsampled, caches the result and posts a
 * BitmapDisplayer to the handler. Each step first checks imageViewReused, so a view reassigned to
 * another file meanwhile never gets a stale image. Construct it on the UI thread, since the
 * Handler binds to the constructing thread's looper and displays run there.
 */
package com.welroro.library.lazyload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	private Context m_Context;

	private Handler m_Handler = new Handler();

	// Read by the loader threads and written by the UI thread, so access is synchronized
	private Map<ImageView, String> m_ImageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	// Least recently used first; beyond 10 bitmaps the eldest is dropped
	private Map<String, Bitmap> cache = Collections
			.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true) {
				@Override
				protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
					return size() > 10;
				}
			});

	/**
	 * Cache of search image file and path
	 */
	private FileCache m_FileCache = new FileCache();

	/**
	 * Executer service to make working background thread for search image
	 * loading and displaying
	 */
	private ExecutorService m_ExecutorService = Executors.newFixedThreadPool(5);
	/**
	 * Holds the last placeholder passed to DisplayImage and is shared by all pending loads, so any
	 * failed load shows whichever placeholder was passed most recently.
	 */
	int defaultImage;

	@SuppressLint("NewApi")
	public void DisplayImage(String fileName, ImageView imageView,
			int defaultImage) {
		this.defaultImage = defaultImage;
		m_ImageViews.put(imageView, fileName);// store the image view with the
												// search image url to make
												// image loading in list

		Bitmap bitmap = cache.get(fileName);

		if (bitmap != null) {
			imageView.setImageDrawable(new BitmapDrawable(m_Context
					.getResources(), bitmap));
		} else {
			queuePhoto(fileName, imageView);
			imageView.setImageDrawable(m_Context.getResources().getDrawable(
					defaultImage));
		}

	}

	private void queuePhoto(String fileName, ImageView imageView) {
		PhotoToLoad p = new PhotoToLoad(fileName, imageView);
		m_ExecutorService.submit(new PhotosLoader(p));

	}

	private Bitmap getBitmap(String fileName) {
		Bitmap b = null;
		File m_ThumbnailFile = m_FileCache.getFile(fileName);

		// A missing or empty file yields null, which the displayer turns into the placeholder.
		if (m_ThumbnailFile != null && m_ThumbnailFile.length() > 0 && m_ThumbnailFile.exists())
			b = decodeImage(m_ThumbnailFile);

		return b;
	}

	/**
	 * Method for decoding image file
	 * */
	private Bitmap decodeImage(File f) {
		Bitmap b = null;
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the dimensions, without allocating pixels, so the sample
			// size can be chosen before the real decode.
			o.inJustDecodeBounds = true;

			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();

			int scale = 1;
			// The longer side decides the scale, using integer division. A 1600x1200 image gives
			// 1600 / 400 = 4 and is decoded at about 400x300, while any side under 400 gives 0,
			// which BitmapFactory treats like 1.
			if (o.outHeight > o.outWidth)
				scale = Math.round(o.outHeight / 400);
			else
				scale = Math.round(o.outWidth / 400);

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			// The second pass reopens the file because the first stream was read and closed.
			fis = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis, null, o2);
			fis.close();
		} catch (IOException e) {
		}

		return b;
	}

	/**
	 * 
	 * Task for the queue
	 * */
	private class PhotoToLoad {
		public String fileName;
		public ImageView iv_Thumbnail;

		public PhotoToLoad(String fileName, ImageView iv_Thumbnail) {
			this.fileName = fileName;
			this.iv_Thumbnail = iv_Thumbnail;
		}
	}

	/**
	 * 
	 * This class is used to provide image to their corresponding views
	 * */
	class PhotosLoader implements Runnable {
		PhotoToLoad photoToLoad;

		PhotosLoader(PhotoToLoad photoToLoad) {
			this.photoToLoad = photoToLoad;
		}

		@Override
		public void run() {
			try {
				// Checked before decoding to skip work for a view already reassigned, and checked
				// again afterwards because the view may be reassigned while decoding.
				if (imageViewReused(photoToLoad))
					return;

				Bitmap bmp = getBitmap(photoToLoad.fileName);
				cache.put(photoToLoad.fileName, bmp);

				if (imageViewReused(photoToLoad))
					return;

				BitmapDisplayer m_BitmapDisplayer = new BitmapDisplayer(bmp,
						photoToLoad);
				// Views may only be touched on the handler's thread, so the result is posted
				// rather than applied here.
				m_Handler.post(m_BitmapDisplayer);
			} catch (Throwable th) {
				// Any error, including OutOfMemoryError from decoding, is printed, and the view
				// keeps its placeholder.
				th.printStackTrace();
			}

		}
	}

	/**
	 * 
	 * Class for displays Images on Bitmap
	 * */
	class BitmapDisplayer implements Runnable {
		Bitmap m_Bitmap;
		PhotoToLoad m_PhotoToLoad;

		public BitmapDisplayer(Bitmap b, PhotoToLoad p) {
			m_Bitmap = b;
			m_PhotoToLoad = p;
		}

		@SuppressLint("NewApi")
		@Override
		public void run() {
			// Rechecked on the handler thread because the view may have been reassigned after the
			// post.
			if (imageViewReused(m_PhotoToLoad))
				return;

			if (m_Bitmap != null) {
				m_PhotoToLoad.iv_Thumbnail.setImageDrawable(new BitmapDrawable(m_Context.getResources(), m_Bitmap));
				m_PhotoToLoad.iv_Thumbnail.setVisibility(View.VISIBLE);
				System.out.println("finished loading  ");
			}

			else
				m_PhotoToLoad.iv_Thumbnail.setImageDrawable(m_Context
						.getResources().getDrawable(defaultImage));
		}
	}

	boolean imageViewReused(PhotoToLoad photoToLoad) {
		String fileName = m_ImageViews.get(photoToLoad.iv_Thumbnail);

		// A view missing from the map, or mapped to a different file, counts as reused. For
		// example, a view asked for a.png and then b.png now maps to b.png, so the a.png task
		// stops.
		return fileName == null || !fileName.equals(photoToLoad.fileName);
	}

	public ImageLoader(Context context) {
		// Holding the application context rather than the given one means the loader never keeps
		// an activity reachable.
		this.m_Context = context.getApplicationContext();
	}


}
