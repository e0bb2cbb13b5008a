package com.peldero.fastrecordpro.videorecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.peldero.fastrecordpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;

/**
 * Starts the app the way a device does, under Robolectric: boots it from its manifest, launches
 * the launcher activity, plays the device's part (a back camera with a high-quality profile, the
 * preview surface) and prints what the record screen then shows. Run by the README's start
 * command, left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/** The device's part: one back camera with a high-quality camcorder profile. */
	static void giveCamera() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
				30, CamcorderProfile.QUALITY_HIGH, 2, 2, 12000000, 30, 1920, 1080, 3, 96000, 48000, 2));
	}

	/** The device's part: the preview surface comes into being. */
	static void createSurface(Activity activity) {
		FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.videoview)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
	}

	static AndroidVideoCapture launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		return (AndroidVideoCapture) Robolectric.buildActivity(screen, launcher).setup().get();
	}

	@Test
	public void start() throws Exception {
		giveCamera();
		AndroidVideoCapture screen = launch();
		createSurface(screen);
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
