/*
 * Keeps one ImageLoader and one DrawableManager in static fields, created when the class loads, so
 * every caller shares them. getLoader takes the Context that VideoApplication stores in onCreate,
 * so it only works after the Application has been created.
 */
package com.peldero.fastrecordpro.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class Utils {
    protected static ImageLoader imageLoader = ImageLoader.getInstance();
    protected static DrawableManager manager = new DrawableManager();
    
    /** Lazy  image loader*/	
 	public static ImageLoader getLoader() {

 		File cacheDir = StorageUtils.getCacheDirectory(VideoApplication.getAppContext());

 		// Memory cache is capped at 2 * 1024 * 1024 = 2,097,152 bytes. The disc cache in the app
 		// cache directory allows 50 * 1024 * 1024 = 52,428,800 bytes or 100 files, named by hash
 		// code. Decoded images are limited to 480 by 800. Three worker threads run at
 		// NORM_PRIORITY - 1 = 4, and tasks are served first in, first out.
 		ImageLoaderConfiguration config = new ImageLoaderConfiguration
 				.Builder(VideoApplication.getAppContext())
 				.memoryCacheExtraOptions(480, 800)
 				.discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 75)
 				.threadPoolSize(3)
 				.threadPriority(Thread.NORM_PRIORITY - 1)
 				.denyCacheImageMultipleSizesInMemory()
 				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
 				.memoryCacheSize(2 * 1024 * 1024)
 				.discCache(new UnlimitedDiscCache(cacheDir))
 				.discCacheSize(50 * 1024 * 1024)
 				.discCacheFileCount(100)
 				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
 				.imageDownloader(new BaseImageDownloader(VideoApplication.getAppContext()))
 				.tasksProcessingOrder(QueueProcessingType.FIFO)
 				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
 				.enableLogging()
 				.build();
 		// Each call builds a new configuration and hands it to init before returning the shared
 		// instance.
 		imageLoader.init(config);
 		return imageLoader;
 	}
 	
 	public static DrawableManager getManager() {
 		return manager;
 	}
}
