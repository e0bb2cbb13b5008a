package com.peldero.fastrecordpro.videorecorder;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.peldero.fastrecordpro.Device;
import com.peldero.fastrecordpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way a device does, under Robolectric: boots it from its manifest, launches
 * the launcher activity, plays the device's part (a back camera with a high-quality profile, the
 * preview surface) and prints what the record screen then shows. Run by the README's start
 * command, left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Device.giveCamera(0, 1920);
		AndroidVideoCapture screen = (AndroidVideoCapture) Device.launch().get();
		Device.createSurface(screen);
		System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
		System.out.println("Screen: " + screen.getClass().getName());
		System.out.println("Recording: " + screen.recording);
		System.out.println("Prepared file: " + shadowOf(screen.mediaRecorder).getOutputPath());
		for (int id : new int[] {R.id.mybutton, R.id.boton_galeria, R.id.fondo_botones, R.id.mensaje_salvando}) {
			View view = screen.findViewById(id);
			System.out.println(screen.getResources().getResourceEntryName(id) + ": "
					+ (view.getVisibility() == View.VISIBLE ? "visible" : "hidden"));
		}
	}
}
