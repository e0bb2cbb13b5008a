/*
 * Makes small video thumbnails from file paths and caches each successful one in a thread-shared
 * map keyed by that path. fetchDrawable does the blocking work of checking the map and decoding.
 * fetchDrawableOnThread runs it on a new thread and passes the bitmap back through a Handler,
 * which sets it on an ImageView.
 */
package com.peldero.fastrecordpro.utils;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Video.Thumbnails;
import android.util.Log;
import android.widget.ImageView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DrawableManager {   

    private final Map<String, Bitmap> drawableMap;   

    public DrawableManager() {   
        // Synchronized, as the fetch threads of several rows use it at once.
        drawableMap = Collections.synchronizedMap(new HashMap<String, Bitmap>());   
    }  

    public Bitmap fetchDrawable(String urlString) { 
    	Bitmap bmThumbnail ;
        if (drawableMap.containsKey(urlString)) {   
            return drawableMap.get(urlString);   
        }   

        Log.d(this.getClass().getSimpleName(), "image url:" + urlString);   
        // MICRO_KIND asks ThumbnailUtils for its smallest thumbnail size; the call returns null
        // when the file can't be decoded as video.
        bmThumbnail = ThumbnailUtils.createVideoThumbnail(urlString, Thumbnails.MICRO_KIND);
        // Only non-null thumbnails are stored, so a path that failed is tried again on the next
        // call instead of returning a cached failure.
        if(bmThumbnail != null){
        	drawableMap.put(urlString, bmThumbnail); 
        }else{
        	Log.w(this.getClass().getSimpleName(), "could not get thumbnail");
        }

        
        return bmThumbnail;  

            
    }

    /**
     * Call this on a thread with a Looper, usually the UI thread, because the no-argument Handler
     * binds to the caller's Looper and handleMessage runs there. A cached bitmap is shown at once,
     * yet the background fetch still runs and sets the view again. A null result clears the view.
     */
    public void fetchDrawableOnThread(final String urlString, final ImageView imageView) {   
    	// Si el thumbnail esta listo, pongalo en cualquier caso

        if (drawableMap.containsKey(urlString)) {   
            imageView.setImageBitmap(drawableMap.get(urlString));   
        }   
        //Obtener el thumbnail de manera asincronica
        final Handler handler = new Handler() {   
            @Override   
            public void handleMessage(Message message) {   
                imageView.setImageBitmap((Bitmap) message.obj);   
            }   
        };   

        Thread thread = new Thread() {   
            @Override   
            public void run() {   
                Bitmap drawable = fetchDrawable(urlString);   
                Message message = handler.obtainMessage(1, drawable);   
                handler.sendMessage(message);   
            }   
        };   
        thread.start();   
    }   

}
