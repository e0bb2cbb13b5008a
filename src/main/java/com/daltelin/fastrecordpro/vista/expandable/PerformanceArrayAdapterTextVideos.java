/*
 * Supplies one list row per Video, showing the video's title and a thumbnail fetched from the
 * video's URI over a placeholder drawable. The adapter keeps the same List object it was given, so
 * the caller's list, getCount and getView all read one shared collection. refresh and delete edit
 * that list in place, and the caller must then call notifyDataSetChanged to redraw. Rows are
 * recycled, with their child views cached in a ViewHolder stored as the view's tag.
 */
package com.daltelin.fastrecordpro.vista.expandable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.greenwireapss.fastrecordpro.entities.Video;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.peldero.fastrecordpro.R;
import com.peldero.fastrecordpro.utils.AnimateFirstDisplayListener;
import com.peldero.fastrecordpro.utils.Utils;
import com.peldero.fastrecordpro.utils.VideoApplication;

import java.util.List;

public class PerformanceArrayAdapterTextVideos extends ArrayAdapter<Video> 
{
	private final Context context;
	/**
	 * This is the same List reference the caller passed in, not a copy, so the activity's own
	 * edits to its list show up here too.
	 */
	private List<Video> list; 
	private LayoutInflater inflator;
	private ImageLoader loader;
	protected DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_stub)
			.showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error).cacheInMemory().cacheOnDisc()
			.displayer(new RoundedBitmapDisplayer(20)).build();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Field initializers run after the super constructor returns, so getContext already holds the
	 * context here; this one drawable is shared by every row.
	 */
	private Drawable fondo_video_vacio = this.getContext().getResources().getDrawable(R.drawable.fondo_video_vacio_fila);


	public PerformanceArrayAdapterTextVideos(Context context, List<Video> videos, LayoutInflater inflater) 
	{
		super(context, R.layout.single_expandable_list, videos);
		this.context = context;
		this.inflator = inflater;
		this.list = videos;
		this.loader = Utils.getLoader();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		
		View view = convertView;
		ViewHolder viewHolder = null;
		
		// A null convertView means there is no row to recycle: inflate a new one and cache its
		// child views in a holder tag, so that later reuse skips the findViewById lookups.
		if (convertView == null)
		{
			view = inflator.inflate(R.layout.expandable_list_item, null);
			viewHolder = new ViewHolder();
			
			viewHolder.titulo_video = view.findViewById(R.id.FilePath);
			viewHolder.titulo_video.setTypeface(VideoApplication.tf_regular);
			viewHolder.thumbnail_video = view.findViewById(R.id.Thumbnail);
			viewHolder.boton_ver = view.findViewById(R.id.AccionVerVideo);
			viewHolder.boton_renombrar = view.findViewById(R.id.AccionRenombrarVideo);
			viewHolder.boton_borrar = view.findViewById(R.id.AccionBorrarVideo);
			viewHolder.boton_youtube = view.findViewById(R.id.AccionYouTubeVideo);
			
			view.setTag(viewHolder);
		}

		else viewHolder = (ViewHolder) view.getTag();

    	// Reset to the placeholder first, so a recycled row does not keep showing the previous
    	// video's thumbnail until the new one arrives.
    	viewHolder.thumbnail_video.setImageDrawable(fondo_video_vacio);
    	Utils.getManager().fetchDrawableOnThread(list.get(position).getUri(), viewHolder.thumbnail_video);		
    	viewHolder.titulo_video.setText(list.get(position).getTitulo());

		return view;
	}

	static class ViewHolder
	{
		protected TextView titulo_video;
		protected ImageView thumbnail_video;
		protected Button boton_ver;
		protected Button boton_renombrar;
		protected Button boton_borrar;
		protected Button boton_youtube;
	}

	public int getCount()
	{
		return list.size();
	}

	/**
	 * Replaces the element at pos; nothing is redrawn until the caller calls notifyDataSetChanged.
	 */
	public void refresh(Video video, int pos) {
		list.set(pos, video);
	}
	
	public void delete(int pos) {
		list.remove(pos);
	}
	
}
