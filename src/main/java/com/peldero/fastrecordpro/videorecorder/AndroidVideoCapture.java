package com.peldero.fastrecordpro.videorecorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldero.fastrecordpro.R;
import com.peldero.fastrecordpro.utils.VideoApplication;
import com.daltelin.fastrecordpro.vista.expandable.VideoGallery;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Starts recording as soon as the preview surface exists. One button toggles record and stop,
 * another opens the gallery. Files go to a folder named after the app on external storage.
 */
public class AndroidVideoCapture extends Activity implements SurfaceHolder.Callback {

	MediaRecorder mediaRecorder ;
	SurfaceHolder surfaceHolder;
	boolean recording = false;
	private File storagePath;
	private final String MP4_FILE_PREFIX = "video";
	private final String MP4_FILE_SUFFIX = ".mp4";
	private Drawable record;
	private Drawable stop;	
	private Drawable galeria;
	/**
	 * When true, surfaceCreated shows the controls and waits instead of starting to record. It is
	 * reset there after use.
	 */
	public static boolean back = false;
	/**
	 * Tells onPause to keep the current file after a gallery visit instead of deleting it.
	 */
	public static boolean galeria_boton = false;
	private TextView mensaje;
	private Button boton_galeria;
	Button myButton;
	private SurfaceView myVideoView;
	private RelativeLayout fondo_botones;

	private File videoFile;
	/** The thread that stops, scans and re-prepares after the record button's stop. */
	private Thread saving;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature below must stay before setContentView, or Android throws.
		super.onCreate(savedInstanceState);

		// Remover barra de estado (Pantalla completa)
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, 
				LayoutParams.FLAG_FULLSCREEN);

		// Remover barra de titulo
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		//Directorio donde se guardara el video
		storagePath = new File(Environment.getExternalStorageDirectory()+"/"+getString(R.string.app_name));

		// Crear el directorio si no existe
		if(! storagePath.exists()){
			storagePath.mkdirs();
		}

		//Recursos graficos de los botones
		record = getResources().getDrawable(R.drawable.boton_record);
		stop = getResources().getDrawable(R.drawable.boton_stop);
		galeria = getResources().getDrawable(R.drawable.boton_galeria);
		
		//Inicializar mediarecorder
		mediaRecorder = new MediaRecorder();

		//Layout y superficie de reproduccion de video
		setContentView(R.layout.main);
		myVideoView = findViewById(R.id.videoview);
		surfaceHolder = myVideoView.getHolder();
		surfaceHolder.addCallback(this);
		// Required for camera preview surfaces on older Android releases; newer ones ignore it.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		myButton = findViewById(R.id.mybutton);
		myButton.setOnClickListener(myButtonOnClickListener);
		
		// Determinar si se hizo click al boton de galeria
		galeria_boton = false;
		// Poner el drawable correspondiente al botom de parar
		myButton.setBackgroundDrawable(stop);		
		
		// Texto "guardando video"

		mensaje = findViewById(R.id.mensaje_salvando);
		mensaje.setVisibility(View.INVISIBLE);
		mensaje.setTypeface(VideoApplication.tf_regular);

		fondo_botones = findViewById(R.id.fondo_botones);

		
		//Referencia al boton de galeria
		boton_galeria = findViewById(R.id.boton_galeria);
		boton_galeria.setBackgroundDrawable(galeria);


		// Boton de galeria
		boton_galeria.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				//Mostrar mensaje galeria
				mensaje.setVisibility(View.VISIBLE);
				mensaje.setText(R.string.loading_gallery);
				//Quitar los botones	
				myButton.setVisibility(View.INVISIBLE);
				boton_galeria.setVisibility(View.INVISIBLE);
				fondo_botones.setVisibility(View.INVISIBLE);
				//Si se hace click en la galeria esperar a que guarde el video
				if(recording){
					//Parar video
					mediaRecorder.stop();
					recording = false;
					Thread t = new Thread(){
						@Override
						public void run() {
							updateGallery();
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// Cambiar icono boton
									myButton.setBackgroundDrawable(record);									
									//Quitar el mensaje
									mensaje.setVisibility(View.INVISIBLE);
								}
							});
							
						}
					};
					t.start();				
					// The file was just stopped with content, so onPause must not delete it.
					galeria_boton = true;
				}else{
					//Sino elimine el video (si existe)
					if(videoFile != null && videoFile.exists()){
						// Not recording means the file was only prepared and holds no take, so it
						// is discarded.
						videoFile.delete();							
					}
					
				}
				//Action para la galeria de videos
				Intent gal = new Intent(AndroidVideoCapture.this, VideoGallery.class);
				// A negative request code makes this act like startActivity, so onActivityResult
				// is not called.
				startActivityForResult(gal, -1);
			}
		});

	}


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		System.out.println("out");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// onStop nulls the recorder, so a surface recreated after returning needs a new one.
		if(mediaRecorder == null){
			mediaRecorder = new MediaRecorder();
		}

		//Inicializar el recorder
		initMediaRecorder();
		// This runs on every surface creation because the recorder is released on pause. Each call
		// creates a new timestamped target file.
		prepareMediaRecorder();
		//Cambiar el parametro de galeria a falso
		galeria_boton = false;
		//Si se regreso de la exibicion del video, no iniciar de una vez la grabacion
		if(!back){
			if(!recording){
				//Inicio la grabacion y cambio el boton por el de stop
				try {
					mediaRecorder.start();
				} catch (IllegalStateException e) {
					// prepare failed, so the recorder can't start: show record, not stop.
					e.printStackTrace();
					myButton.setBackgroundDrawable(record);
					return;
				}
				myButton.setBackgroundDrawable(stop);
				recording = true;
			}
			
		}else{
			//Si regreso de la exhibicion del video, mostrar los botones
			mensaje.setVisibility(View.INVISIBLE);
			mensaje.setText(getString(R.string.saving_mesage));
			myButton.setVisibility(View.VISIBLE);
			boton_galeria.setVisibility(View.VISIBLE);
			fondo_botones.setVisibility(View.VISIBLE);
			
			// Cambiar icono boton
			myButton.setBackgroundDrawable(record);

			recording = false;
			back = false;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(recording){
			mediaRecorder.stop();
			recording = false;
			//Refrescar la galeria para que se vea el video grabado
			updateGallery();
		}
		if(mediaRecorder != null) 
			mediaRecorder.release();
	}

	@Override
	public void onPause(){
		super.onPause();
		// The save thread must be done with the recorder before it is stopped or released here.
		if(saving != null){
			try {
				saving.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		if (recording) {
			// Stop before release so the recorded file is finalized.
			mediaRecorder.stop();
			recording = false;			
			//Refrescar la galeria para que se vea el video grabado
			updateGallery();
		}else{
			// Si no se esta grabando, eliminar el archivo de video preparado
			// (salvo que se haya ido a la galeria)
			if(!galeria_boton && videoFile != null && videoFile.exists()){				
				// Removes the empty prepared file unless the user went to the gallery.
				videoFile.delete();
			}
		}			
		//Liberar el MediaRecorder
		mediaRecorder.release();

		
	}

	@Override
	public void onResume(){
		super.onResume();
		// After a pause without a stop, such as a partial overlay, the surface stays and
		// surfaceCreated does not run again, so the recorder that onPause released is made anew
		// here. A first start has no file yet, and a stop nulls the recorder: surfaceCreated
		// prepares those.
		if(mediaRecorder != null && videoFile != null){
			mediaRecorder = new MediaRecorder();
			initMediaRecorder();
			prepareMediaRecorder();
			myButton.setBackgroundDrawable(record);
		}
	}

	@Override
	public void onStop(){
		super.onStop();
		//Liberar los recursos utilizados de mediaRecorder y asignar a null
		mediaRecorder.release();
		// Set to null so surfaceCreated builds a fresh recorder.
		mediaRecorder = null;
	}

	private void initMediaRecorder() {

		// ASignar los atributos del mediaRecorder
		CamcorderProfile camcorderProfile_HQ = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
		//Si no se encuentra el perfil HQ, pedirlo para la camara 1
		if (camcorderProfile_HQ == null){ 
			// Fallback queries camera id 1 for its high-quality profile.
			camcorderProfile_HQ = CamcorderProfile.get(1,CamcorderProfile.QUALITY_HIGH);
		}
		// Order is required by MediaRecorder: sources before setProfile, which sets format and
		// encoders, and the output file before prepare.
		mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
		
		mediaRecorder.setProfile(camcorderProfile_HQ);
		
		//Asignar path al mediaRecorder
		mediaRecorder.setOutputFile(createVideoFile().getAbsolutePath());

	}

	private void prepareMediaRecorder(){

		//PREPARAR
		try {
			// Errors are only printed, and the recorder then stays unprepared.
			mediaRecorder.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	//CREACION DE ARCHIVO		
	public File createVideoFile() {
        // Names follow video_yyyyMMdd_HHmmss.mp4. A file made within the same second as an existing
        // one, such as the take just stopped, gets _1, _2 and so on, so preparing never overwrites it.
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String videoFileName = MP4_FILE_PREFIX+"_" + timeStamp + MP4_FILE_SUFFIX;            
        File file = new File(storagePath.getAbsoluteFile() + "/" + videoFileName);
        for (int i = 1; file.exists(); i++)
            file = new File(storagePath.getAbsoluteFile() + "/" + MP4_FILE_PREFIX + "_" + timeStamp + "_" + i + MP4_FILE_SUFFIX);
        // Stored so updateGallery and the delete paths act on the latest file.
        videoFile = file;
        return file;
    }

	//Refrescar galeria
	private void updateGallery() {
		//Broadcast ("se ha montado la sd card!")
		
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		// Asks the media scanner to index videoFile so gallery apps list it.
		Uri contentUri = Uri.fromFile(videoFile);
		mediaScanIntent.setData(contentUri);
		sendBroadcast(mediaScanIntent);
		// Android 4.4 and later let only the system send this one, and throw for anyone else.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, contentUri));
                 	
	}

	//Listener del boton de grabar/parar
	private Button.OnClickListener myButtonOnClickListener
	= new Button.OnClickListener(){

		@Override
		public void onClick(final View view) {

			//Si se esta grabando
			if(recording){
				//Mostrar mensaje guardando video
				mensaje.setVisibility(View.VISIBLE);
				mensaje.setText(getString(R.string.saving_mesage));
				// Stop, scan and re-prepare run off the UI thread. Only the button and message
				// changes go back through runOnUiThread.
				Thread t = new Thread(){
					@Override
					public void run() {
						mediaRecorder.stop();
						recording = false;
						//Refrescar galeria para que se vea el video grabado
						updateGallery();		
						//Preparar nuevamente para grabar
						initMediaRecorder();
						prepareMediaRecorder();
						//Cambiar el layout
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Cambiar icono boton
								myButton.setBackgroundDrawable(record);
								myButton.setEnabled(true);
								boton_galeria.setEnabled(true);

								//Quitar el mensaje
								mensaje.setVisibility(View.INVISIBLE);
							}
						});


					}
				};
				// No tap may reach the recorder until the thread is done with it.
				myButton.setEnabled(false);
				boton_galeria.setEnabled(false);
				saving = t;
				t.start();

			}else{
				if(!recording){
					//Empezar a grabar
					try {
						mediaRecorder.start();
					} catch (IllegalStateException e) {
						// prepare failed, so the recorder can't start.
						e.printStackTrace();
						return;
					}
					//Cambiar icono boton
					recording = true;
					myButton.setBackgroundDrawable(stop);
				}
			}


		}};


		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			System.out.println("asdas");
		}
}
