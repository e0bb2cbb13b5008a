/*
 * Runs the record screen the way a device launches it, through the manifest's launcher activity,
 * with Device supplying a back camera profile and firing the preview surface callbacks. Recording
 * state is read from ShadowMediaRecorder, and button art from the resource id a background was
 * made from. The save's progress is read from the saving message, which the background save hides
 * when done. The tests follow one take through start, stop, save and media scan. They also check
 * what leaving, pausing, going to the gallery and coming back do to the take, its file and the
 * recorder.
 */
package com.peldero.fastrecordpro.videorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.daltelin.fastrecordpro.vista.expandable.VideoGallery;
import com.peldero.fastrecordpro.Device;
import com.peldero.fastrecordpro.R;
import com.peldero.fastrecordpro.utils.VideoApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AndroidVideoCaptureTest {
	/**
	 * The folder the takes are written to, under external storage; it is absent until the screen
	 * opens.
	 */
	private final File folder = new File(Environment.getExternalStorageDirectory(), "FastRecord");
	private ActivityController<AndroidVideoCapture> controller;
	private AndroidVideoCapture screen;

	@Before
	public void setUp() {
		// The static flag is cleared so the screen records on surface creation unless a test sets
		// the flag itself.
		AndroidVideoCapture.back = false;
		// Camera 0 becomes the back camera with a 1920-wide high-quality profile, that is 1920 ×
		// 1080, since the height is width × 9 / 16.
		Device.giveCamera(0, 1920);
	}

	@SuppressWarnings("unchecked")
	private AndroidVideoCapture open(boolean withSurface) throws Exception {
		// launch() returns a wildcard controller, hence the unchecked cast; the launcher activity
		// is the record screen.
		controller = (ActivityController<AndroidVideoCapture>) Device.launch();
		screen = controller.get();
		// The take starts from the surface callbacks, so tests that read the recorder pass true.
		if (withSurface) Device.createSurface(screen);
		return screen;
	}

	private ShadowMediaRecorder recorder() {
		// Always the current recorder; tests that check a recorder after it is replaced keep its
		// shadow in a variable first.
		return shadowOf(screen.mediaRecorder);
	}

	private int art(int viewId) {
		// The resource id a background drawable was created from tells which button image is
		// shown.
		return shadowOf(screen.findViewById(viewId).getBackground()).getCreatedFromResId();
	}

	private TextView message() {
		return (TextView) screen.findViewById(R.id.mensaje_salvando);
	}

	/** Runs the main looper until the background save thread has hidden the message. */
	private void settle() throws InterruptedException {
		// Up to 500 rounds of 10 ms, about 5 s: the sleep lets the save thread run, and idling
		// runs what it posts to the main thread, such as hiding the message.
		for (int i = 0; i < 500 && message().getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test if the save did not finish within that time.
		assertEquals(View.INVISIBLE, message().getVisibility());
	}

	private boolean scanned(File file) {
		// Searches every broadcast the application has sent so far for a media scan request whose
		// data is the file's uri.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && Uri.fromFile(file).equals(i.getData())) return true;
		}
		return false;
	}

	@Test
	public void startLoadsFontsPreferencesAndPlayerCheck() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric builds the application class named in the manifest and runs its onCreate, so
		// the fonts are already loaded.
		assertTrue(app instanceof VideoApplication);
		assertNotNull(VideoApplication.tf_light);
		assertNotNull(VideoApplication.tf_regular);
		// getPreferences hands back the very object of the private preferences named "FastRecord".
		assertSame(app.getSharedPreferences("FastRecord", Context.MODE_PRIVATE), VideoApplication.getPreferences());
		// No app takes ACTION_VIEW on video/mp4 yet, so the flag stays false until onCreate runs
		// again after the install.
		assertFalse(VideoApplication.watch_intent_available);

		Device.install("org.example.player", Intent.ACTION_VIEW);
		app.onCreate();
		assertTrue(VideoApplication.watch_intent_available);
		assertTrue(open(false) instanceof AndroidVideoCapture);
	}

	@Test
	public void screenOpensFullScreenWithFolderAndArt() throws Exception {
		assertFalse(folder.exists());
		open(false);
		assertTrue(folder.isDirectory());
		assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// The stop image shows from the start, even before any surface exists.
		assertEquals(R.drawable.boton_stop, art(R.id.mybutton));
		assertEquals(R.drawable.boton_galeria, art(R.id.boton_galeria));
		assertEquals(View.INVISIBLE, message().getVisibility());
	}

	@Test
	public void surfaceStartsRecordingNewFileWithHighQualityProfile() throws Exception {
		open(true);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
		assertEquals(1920, recorder().getVideoWidth());
		File take = new File(recorder().getOutputPath());
		assertEquals(folder, take.getParentFile());
		// The name must be video_, eight digits, an underscore, six digits and .mp4; it is given
		// as the assertion message so a failure shows it.
		assertTrue(take.getName(), take.getName().matches("video_\\d{8}_\\d{6}\\.mp4"));
		assertEquals(R.drawable.boton_stop, art(R.id.mybutton));

		// A default camera without a high-quality profile: camera 1's is taken.
		ShadowCamera.clearCameraInfo();
		Device.giveCamera(1, 1280);
		open(true);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
		assertEquals(1280, recorder().getVideoWidth());
	}

	@Test
	public void recordButtonStopsScansAndRecordsAgain() throws Exception {
		open(true);
		File take = new File(recorder().getOutputPath());
		screen.myButton.performClick();
		// While the take is saved, the message shows and both buttons are disabled, so neither can
		// start another action mid-save.
		assertEquals(View.VISIBLE, message().getVisibility());
		assertEquals(screen.getString(R.string.saving_mesage), message().getText().toString());
		assertFalse(screen.myButton.isEnabled());
		assertFalse(screen.findViewById(R.id.boton_galeria).isEnabled());
		settle();
		assertTrue(screen.myButton.isEnabled());
		assertTrue(screen.findViewById(R.id.boton_galeria).isEnabled());
		assertFalse(screen.recording);
		// The finished take is handed to the media scanner by its file uri.
		assertTrue(scanned(take));
		// Checks every broadcast: no mount broadcast is sent.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) assertFalse(Intent.ACTION_MEDIA_MOUNTED.equals(i.getAction()));
		// After the save the recorder is prepared again for the next take, and the button shows
		// the record image.
		assertEquals(ShadowMediaRecorder.STATE_PREPARED, recorder().getState());
		assertEquals(R.drawable.boton_record, art(R.id.mybutton));

		screen.myButton.performClick();
		assertTrue(screen.recording);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
		assertEquals(R.drawable.boton_stop, art(R.id.mybutton));

		// Leaving while the take is saved: the save is done before the recorder is released.
		screen.myButton.performClick();
		controller.pause();
		// Pausing releases the recorder at once, while the save may still be running.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder().getState());
		settle();
		// After the save finishes, the recorder stays released; it is not prepared again.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder().getState());
	}

	@Test
	public void galleryButtonKeepsTakeOrDropsEmptyFile() throws Exception {
		// Not recording: the prepared file holds no take and is deleted.
		AndroidVideoCapture.back = true;
		open(true);
		File prepared = new File(recorder().getOutputPath());
		// The shadow recorder writes nothing, so the empty file is made here to be the prepared
		// output.
		assertTrue(prepared.createNewFile());
		screen.findViewById(R.id.boton_galeria).performClick();
		assertFalse(prepared.exists());
		// Even with no take, the gallery is started.
		assertEquals(VideoGallery.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// Recording: the take is stopped, scanned and kept.
		open(true);
		File take = new File(recorder().getOutputPath());
		assertTrue(take.createNewFile());
		screen.findViewById(R.id.boton_galeria).performClick();
		// The loading message shows and all three controls are hidden while the gallery opens.
		assertEquals(screen.getString(R.string.loading_gallery), message().getText().toString());
		for (int id : new int[] {R.id.mybutton, R.id.boton_galeria, R.id.fondo_botones}) {
			assertEquals(View.INVISIBLE, screen.findViewById(id).getVisibility());
		}
		assertFalse(screen.recording);
		// The gallery opens at once; the save goes on behind it, and settle waits for it.
		assertEquals(VideoGallery.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		settle();
		assertTrue(scanned(take));
		// Pausing and stopping after going to the gallery keeps the take.
		controller.pause().stop();
		assertTrue(take.exists());
	}

	@Test
	public void leavingStopsTakeOrDropsEmptyFileAndRecorderIsRemade() throws Exception {
		open(true);
		File take = new File(recorder().getOutputPath());
		ShadowMediaRecorder first = recorder();
		// Pausing while recording stops the take, hands it to the scanner and releases the first
		// recorder.
		controller.pause();
		assertFalse(screen.recording);
		assertTrue(scanned(take));
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, first.getState());
		controller.stop();
		// Stopping drops the recorder entirely.
		assertNull(screen.mediaRecorder);
		controller.restart().resume();
		// Back in the foreground, a new surface starts a new take.
		Device.createSurface(screen);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());

		// A pause without a stop keeps the surface: resume makes and prepares a new recorder.
		ShadowMediaRecorder paused = recorder();
		controller.pause().resume();
		// The recorder that was recording is released, and a new one is prepared in its place and
		// waits for the button.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, paused.getState());
		assertEquals(ShadowMediaRecorder.STATE_PREPARED, recorder().getState());
		assertEquals(R.drawable.boton_record, art(R.id.mybutton));
		screen.myButton.performClick();
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());

		// Not recording, and not gone to the gallery: the empty prepared file is deleted.
		AndroidVideoCapture.back = true;
		open(true);
		File prepared = new File(recorder().getOutputPath());
		assertTrue(prepared.createNewFile());
		controller.pause();
		assertFalse(prepared.exists());
	}

	@Test
	public void backFromGalleryShowsControlsAndWaits() throws Exception {
		open(true);
		screen.findViewById(R.id.boton_galeria).performClick();
		// The gallery covers the screen: the save is awaited, then pause and stop follow as the
		// system would send them.
		settle();
		controller.pause().stop();
		// Set as the gallery does when left with back or up.
		AndroidVideoCapture.back = true;
		controller.restart().resume();
		Device.createSurface(screen);
		assertFalse(screen.recording);
		// The flag is consumed on return, so it affects only this one return.
		assertFalse(AndroidVideoCapture.back);
		// Prepared but not recording: the controls show, the message is hidden, the button shows
		// the record image, and the take waits for it.
		assertEquals(ShadowMediaRecorder.STATE_PREPARED, recorder().getState());
		for (int id : new int[] {R.id.mybutton, R.id.boton_galeria, R.id.fondo_botones}) {
			assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
		}
		assertEquals(View.INVISIBLE, message().getVisibility());
		assertEquals(R.drawable.boton_record, art(R.id.mybutton));

		screen.myButton.performClick();
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
	}
}
