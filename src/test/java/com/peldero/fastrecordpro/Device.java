package com.peldero.fastrecordpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;

/** The device's and the launcher's part, played on Robolectric's shadows. */
public class Device {

	/**
	 * A high-quality camcorder profile of the given width for the camera. Camera 0 is made the back
	 * camera, the one CamcorderProfile.get(quality) asks.
	 */
	public static void giveCamera(int cameraId, int width) {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		if (cameraId == 0) ShadowCamera.addCameraInfo(0, back);
		ShadowCamcorderProfile.addProfile(cameraId, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
				30, CamcorderProfile.QUALITY_HIGH, 2, 2, 12000000, 30, width, width * 9 / 16, 3, 96000, 48000, 2));
	}

	/** The preview surface comes into being. */
	public static void createSurface(Activity activity) {
		FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.videoview)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
	}

	/** Opens the activity that the manifest names as launcher, as the home screen does. */
	public static ActivityController<? extends Activity> launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, launcher).setup();
	}

	/** Installs an app whose activity takes the action on video/mp4. */
	public static void install(String packageName, String action) throws Exception {
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName activity = new ComponentName(packageName, packageName + ".Main");
		packages.addActivityIfNotPresent(activity);
		IntentFilter filter = new IntentFilter(action, "video/mp4");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		packages.addIntentFilterForActivity(activity, filter);
	}
}
