/*
 * Shows the files in the app's folder on external storage, newest first, in a slide-expandable
 * list whose row buttons play, rename, delete or share a video. The activity builds the Video list
 * once in onCreate and hands that same list to the adapter, so rename and delete update
 * lista_elementos and then call notifyDataSetChanged. Rename moves the file inside the app folder;
 * delete removes the file and then its MediaStore entries by path. Back and the home button set
 * AndroidVideoCapture.back before finishing, and the static parado flag tracks whether the list is
 * scrolling.
 */
package com.daltelin.fastrecordpro.vista.expandable;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.VideoColumns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.greenwireapss.fastrecordpro.entities.Video;
import com.peldero.fastrecordpro.facebook.FacebookShare;
import com.peldero.fastrecordpro.utils.VideoApplication;
import com.peldero.fastrecordpro.videorecorder.AndroidVideoCapture;
import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class VideoGallery extends SherlockActivity implements AbsListView.OnScrollListener
{
	// Boleano para saber si esta parado o no
	public static boolean parado = false;	

	// Adapter, lista y lista de elementos para mostrar en la lista expandible
	private PerformanceArrayAdapterTextVideos adapter;
	/**
	 * lista_elementos is the very list object the adapter holds, so an edit through either one
	 * shows in both once notifyDataSetChanged is called.
	 */
	private ActionSlideExpandableListView list;
	private List<Video> lista_elementos;

	// Cuando se crea la actividad
	public void onCreate(Bundle salvar_estado) 
	{
		// The theme is set before super.onCreate so that it is in force when the views are
		// created.
		setTheme(R.style.Theme_Sherlock_Light);
		super.onCreate(salvar_estado);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(com.peldero.fastrecordpro.R.layout.single_expandable_list);
		list = (ActionSlideExpandableListView) this.findViewById(com.peldero.fastrecordpro.R.id.list);
		lista_elementos = getVideos();
		adapter = new PerformanceArrayAdapterTextVideos(this, lista_elementos, LayoutInflater.from(this));
		list.setAdapter(adapter);
		list.setOnScrollListener(this);

		// The listener only gets clicks from the four button IDs passed after it, and position is
		// the row's index in lista_elementos.
		list.setItemActionListener(new ActionSlideExpandableListView.OnActionClickListener() {
			@Override
			public void onClick(View listView, View buttonview, int position) 
			{
				switch (buttonview.getId()) 
				{
					case com.peldero.fastrecordpro.R.id.AccionVerVideo:
					{
						if(VideoApplication.watch_intent_available)
						{
							// getUri holds a plain file path, which is wrapped as a file Uri; the
							// MIME type is always video/mp4, whatever the file really is.
							Uri intentUri = Uri.fromFile(new File(lista_elementos.get(position).getUri()));
							Intent intent = new Intent();
							intent.setAction(android.content.Intent.ACTION_VIEW);
							intent.setDataAndType(intentUri,"video/mp4");
							VideoGallery.this.startActivity(intent);
						}
						else Toast.makeText(VideoGallery.this, getResources().getString(com.peldero.fastrecordpro.R.string.no_watch_intent_available), Toast.LENGTH_SHORT).show();
						break;
					}
					case com.peldero.fastrecordpro.R.id.AccionRenombrarVideo:
					{
						AlertDialog.Builder editalert = new AlertDialog.Builder(VideoGallery.this);
						editalert.setTitle(getResources().getString(com.peldero.fastrecordpro.R.string.rename));
						editalert.setMessage(getResources().getString(com.peldero.fastrecordpro.R.string.newName));
						final EditText input = new EditText(VideoGallery.this);
						// The extension is stripped for editing, so "clip.mp4" shows as "clip";
						// replace removes every ".mp4" in the title, not only the trailing one.
						String s = lista_elementos.get(position).getTitulo().replace(".mp4", "");
						input.setText(s);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						   LinearLayout.LayoutParams.MATCH_PARENT,
						   LinearLayout.LayoutParams.MATCH_PARENT);
						input.setLayoutParams(lp);
						editalert.setView(input);
						editalert.setPositiveButton(getResources().getString(com.peldero.fastrecordpro.R.string.rename), new DialogInterface.OnClickListener() 
						{
						public void onClick(DialogInterface dialog, int whichButton) 
						{
							String texto = input.getText().toString();
							// Empty input, a name another file has, or a rename the file system refuses:
							// each keeps the old name and only shows the error toast.
							if(texto != null && texto.length() > 0)
							{
								// The extension is added back when missing, so "holiday" becomes
								// "holiday.mp4", while "holiday.mp4" stays as it is.
								if(!texto.endsWith(".mp4"))
								{
									texto = texto + ".mp4";
								}
								File from      = new File(lista_elementos.get(position).getUri());
						    	// The target always sits directly in the app folder, the same
						    	// folder getVideos lists.
						    	File to        = new File(Environment.getExternalStorageDirectory() + "/" + getString(com.peldero.fastrecordpro.R.string.app_name) + "/" + texto);
						    	// Saving under the unchanged name is allowed through
						    	// to.equals(from); any other existing target is rejected so no
						    	// file is overwritten, and renameTo only runs once that check
						    	// passes.
						    	if((to.equals(from) || !to.exists()) && from.renameTo(to))
						    	{
						    		// The Video is changed in place, and refresh puts that same
						    		// object back at the same position.
						    		Video v = lista_elementos.get(position);
						    		v.setTitulo(texto);
						    		v.setUri(to.getAbsolutePath());
						    		adapter.refresh(v,position);
						    		adapter.notifyDataSetChanged();
						    		Toast.makeText(VideoGallery.this, getResources().getString(com.peldero.fastrecordpro.R.string.renamed_message), Toast.LENGTH_SHORT).show();
						    	}
						    	else Toast.makeText(VideoGallery.this, getResources().getString(com.peldero.fastrecordpro.R.string.renamed_error), Toast.LENGTH_SHORT).show();
							}
							else
							{
								Toast.makeText(VideoGallery.this, getResources().getString(com.peldero.fastrecordpro.R.string.renamed_error), Toast.LENGTH_SHORT).show();
							}
						  }
						});

						editalert.setNegativeButton(getResources().getString(com.peldero.fastrecordpro.R.string.cancel), new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog, int which) {
						  }
						});

						editalert.show();
						input.requestFocus();
						break;
					}
					case com.peldero.fastrecordpro.R.id.AccionBorrarVideo:
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(VideoGallery.this);
						builder.setMessage(com.peldero.fastrecordpro.R.string.delete_video)
						       .setTitle(com.peldero.fastrecordpro.R.string.delete)
						       .setPositiveButton(com.peldero.fastrecordpro.R.string.delete, new DialogInterface.OnClickListener() 
						       {
						           public void onClick(DialogInterface dialog, int id) 
						           {
						    		   File f = new File(lista_elementos.get(position).getUri());
						        	   // The MediaStore entries and the list row are removed only
						        	   // after the file itself is deleted; if the delete fails,
						        	   // the list is left as it was.
						        	   if(f.delete())
						        	   {
								    	   String[] paths = { f.getAbsolutePath() };
										   RemoveAllForPaths(paths, VideoGallery.this);
						        		   lista_elementos.remove(position);
						        		   adapter.notifyDataSetChanged();
										   Toast.makeText(VideoGallery.this, getResources().getString(com.peldero.fastrecordpro.R.string.deleted_message), Toast.LENGTH_SHORT).show();
						        	   }
						        	   else
						        	   {
										   // A failed delete shows the same error string as a
										   // failed rename.
										   Toast.makeText(VideoGallery.this, getResources().getString(com.peldero.fastrecordpro.R.string.renamed_error), Toast.LENGTH_SHORT).show();
						        	   }
						        	   // The expanded row is collapsed whether or not the delete
						        	   // succeeded.
						        	   list.collapse();
						           }
						       })
						       .setNegativeButton(com.peldero.fastrecordpro.R.string.cancel, new DialogInterface.OnClickListener() 
						       {
						           public void onClick(DialogInterface dialog, int id) 
						           {
						               // No
						           }
						       });
						builder.create().show();
						break;
					}
					case com.peldero.fastrecordpro.R.id.AccionYouTubeVideo:
					{
						Intent t = new Intent(VideoGallery.this,FacebookShare.class);
						// Video is Serializable, so it travels as the extra.
						t.putExtra("video", lista_elementos.get(position));
						VideoGallery.this.startActivityForResult(t, -1);
						break;
					}
				}
			}
		}, 
		   com.peldero.fastrecordpro.R.id.AccionVerVideo, 
		   com.peldero.fastrecordpro.R.id.AccionRenombrarVideo, 
		   com.peldero.fastrecordpro.R.id.AccionBorrarVideo,
		   com.peldero.fastrecordpro.R.id.AccionYouTubeVideo
		);
	}

	// Coger los objetos vídeo
	private List<Video> getVideos()
	{
		List<Video> lista_videos = new ArrayList<Video>();
		// This is the same folder path that rename builds for its target file.
		File storagePath = new File(Environment.getExternalStorageDirectory() + "/" + getString(com.peldero.fastrecordpro.R.string.app_name));
		// listFiles returns every entry in the folder, subfolders included, with no filter by
		// extension; each one becomes a Video.
		File[] lista = storagePath.listFiles();
		// La carpeta puede no existir o no ser legible
		if (lista == null)
		{
			return lista_videos;
		}
    	Arrays.sort( lista, new Comparator<File>()
        {
           public int compare( File f1, File f2 )
            {
               // Sorts newest first: with lastModified values of 2000 and 1000, f1 gets -1 and
               // goes ahead. Comparing the values avoids the overflow that casting a long
               // difference to int could cause.
               return (f1.lastModified() > f2.lastModified() )? -1 : ( f1.lastModified() < f2.lastModified() ) ? 1 : 0 ;
            } 
       } );
		for(File f : lista)
		{
    		lista_videos.add(new Video(f));
		}
		return lista_videos;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    // A repeat count of 0 means only the first press counts, not the repeats sent while the
	    // key is held; the event is still passed to super after finish.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) 
	    {
	    	AndroidVideoCapture.back = true;
	        finish();
	    }
	    return super.onKeyDown(keyCode, event);
	 }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    switch (item.getItemId()) 
	    {
	    	case android.R.id.home:
	    		// The home button sets the same flag and finishes, just as Back does.
	    		AndroidVideoCapture.back = true;
	    		finish();
	    		break;
	    	default:
	    		break;
		}
		// Returns false even when the home item was handled.
		return false;
	}
	

	/**
	 * Removes the MediaStore video rows whose file path equals any of the given paths, one delete
	 * per matching row id.
	 */
	public static void RemoveAllForPaths(String[] paths, Context context)
	{
		String[] FIELDS = {
			    BaseColumns._ID,
			    VideoColumns.DATA,
			    VideoColumns.TITLE
			};

			// With no paths there would be no WHERE clause to build, so the method returns without
			// querying.
			if (paths == null || paths.length == 0)
			{
			    return;
			}

			//WHERE con cláusulas OR para las RUTAS ABSOLUTAS
			String select = "";
			// Builds one "_data=?" term per path, joined by OR, so two paths give "_data=? OR
			// _data=?", and paths supplies the arguments in that order.
			for (String path : paths) {
			    if (!select.equals("")) {
			        select += " OR ";
			    }
			    select += VideoColumns.DATA + "=?";
			}

			Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			ContentResolver contentResolver = context.getContentResolver();

			Cursor ca = contentResolver.query(uri, FIELDS, select, paths, null);

			// On an empty cursor, isAfterLast is already true, so the loop body never runs.
			ca.moveToFirst();
			while (!ca.isAfterLast())
			{
			    //Obtener id de video
			    int id = ca.getInt(ca.getColumnIndex(BaseColumns._ID));

			    //Eliminar por id
			    uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
			    contentResolver.delete(uri, null, null);

			    //Mueve el cursor al siguiente
			    ca.moveToNext();
			}
			// Closing the cursor releases the query's resources once every matching row has been
			// deleted.
			ca.close();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		System.out.println("asdas");
	}


	/**
	 * Required by OnScrollListener; only changes of scroll state are used.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
	{
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		// parado is true only while the list is not scrolling.
		if(scrollState == SCROLL_STATE_IDLE) parado = true;
		else parado = false;
	}

}
