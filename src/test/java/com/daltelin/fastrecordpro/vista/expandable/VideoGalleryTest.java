/*
 * Drives the gallery screen under Robolectric over two empty .mp4 files placed in the app folder
 * with distinct modification times, so the row order is known in advance. Each test opens the
 * screen, taps a row open and then one of its action buttons through the expandable list. It then
 * checks the result in the file system, the media provider, the started intents, the latest toast
 * and the shown titles. The main looper is idled after each tap because the list redraws its rows
 * on it, so the action buttons only show after that.
 */
package com.daltelin.fastrecordpro.vista.expandable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.greenwireapss.fastrecordpro.entities.Video;
import com.peldero.fastrecordpro.Device;
import com.peldero.fastrecordpro.R;
import com.peldero.fastrecordpro.facebook.FacebookShare;
import com.peldero.fastrecordpro.utils.DrawableManager;
import com.peldero.fastrecordpro.utils.Utils;
import com.peldero.fastrecordpro.videorecorder.AndroidVideoCapture;
import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoGalleryTest {
	/**
	 * The same folder the record screen writes its takes to; the gallery lists the files in it.
	 */
	private final File folder = new File(Environment.getExternalStorageDirectory(), "FastRecord");
	private File older;
	private File newer;
	private VideoGallery gallery;
	private ActionSlideExpandableListView list;

	@Before
	public void setUp() throws Exception {
		// back is a static flag of the record screen that this screen also sets, so it is cleared
		// first to let the last test see it set by the gallery alone.
		AndroidVideoCapture.back = false;
		folder.mkdirs();
		// The newer file gets 2,000,000 ms against 1,000,000 ms, so with newest first it is row 0
		// and the older one is row 1.
		older = take("video_20260101_100000.mp4", 1000000L);
		newer = take("video_20260102_100000.mp4", 2000000L);
	}

	private File take(String name, long modified) throws Exception {
		File f = new File(folder, name);
		// Fails the setup if a file of that name is left over, so the test does not run on stale
		// files.
		assertTrue(f.createNewFile());
		// Sets the time that the gallery's newest-first order is checked against.
		f.setLastModified(modified);
		return f;
	}

	private void open() {
		// setup() takes the activity through create, start and resume, so the list is filled
		// before it is read.
		gallery = Robolectric.buildActivity(VideoGallery.class).setup().get();
		list = (ActionSlideExpandableListView) gallery.findViewById(R.id.list);
		// Runs work the activity posted while opening, so the rows exist as children of the list.
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String title(int position) {
		// Child index equals adapter position here because the list is never scrolled, so its
		// first child is row 0.
		return ((TextView) list.getChildAt(position).findViewById(R.id.FilePath)).getText().toString();
	}

	/** Taps the row open, then taps its action button. */
	private void tap(int position, int buttonId) {
		// The row's click listener marks it as the open row and invalidates the list; the action
		// buttons of that row are shown only after the looper runs.
		list.getChildAt(position).performClick();
		idle();
		View button = list.getChildAt(position).findViewById(buttonId);
		// Guards that the row really opened, since buttons of closed rows are GONE and
		// performClick would still fire on a hidden button.
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		idle();
	}

	private AlertDialog dialog() {
		// The last dialog shown, which is the one the tapped action opened.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void listShowsFilesNewestFirstWithThumbnailsAndUp() throws Exception {
		open();
		assertEquals(2, list.getCount());
		assertEquals(newer.getName(), title(0));
		assertEquals(older.getName(), title(1));
		// Home-as-up is on, the option that gives the action bar its up arrow.
		assertTrue((gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

		// A row shows the placeholder until its thumbnail arrives.
		View row = list.getAdapter().getView(0, null, list);
		// getView with a null convertView builds a fresh row, which still holds the placeholder
		// because no thumbnail has reached it yet.
		ImageView thumbnail = (ImageView) row.findViewById(R.id.Thumbnail);
		assertEquals(R.drawable.fondo_video_vacio_fila,
				shadowOf(((BitmapDrawable) thumbnail.getDrawable()).getBitmap()).getCreatedFromResId());

		// Thumbnails: a failed one is tried again, a made one is kept.
		DrawableManager manager = Utils.getManager();
		String path = older.getAbsolutePath();
		// The files are empty, so the retriever has no metadata and no thumbnail can be made; the
		// null result is not kept, as the next call shows.
		assertNull(manager.fetchDrawable(path));
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
		// Width and height are 64 and the duration is 2000 ms; the frame is registered at
		// 1,000,000 µs, which is 1 s into that duration.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		ShadowMediaMetadataRetriever.addFrame(path, 1000000L, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
		Bitmap made = manager.fetchDrawable(path);
		assertNotNull(made);
		// With the shadow data cleared the retriever could no longer make a frame, so getting the
		// same Bitmap back proves it came from the manager's cache.
		ShadowMediaMetadataRetriever.reset();
		assertSame(made, manager.fetchDrawable(path));

		// No folder: an empty list.
		older.delete();
		newer.delete();
		// Deleting the folder itself and reopening checks that a missing folder gives zero rows
		// rather than an error.
		folder.delete();
		open();
		assertEquals(0, list.getCount());
	}

	@Test
	public void viewOpensPlayerOrSaysThereIsNone() throws Exception {
		open();
		tap(0, R.id.AccionVerVideo);
		// Without any app that takes ACTION_VIEW on video/mp4, the gallery starts nothing and
		// shows a toast instead.
		assertNull(shadowOf(gallery).getNextStartedActivity());
		assertEquals(gallery.getString(R.string.no_watch_intent_available), ShadowToast.getTextOfLatestToast());

		Device.install("org.example.player", Intent.ACTION_VIEW);
		// The player check is made in the application's onCreate, so it is run again after the
		// install to refresh the flag the gallery reads.
		RuntimeEnvironment.getApplication().onCreate();
		tap(0, R.id.AccionVerVideo);
		Intent view = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("video/mp4", view.getType());
		// Row 0 is the newer file, so its file uri is the intent's data.
		assertEquals(Uri.fromFile(newer), view.getData());
	}

	@Test
	public void renameMovesFileToNewNameOrRefusesEmptyName() throws Exception {
		open();
		tap(0, R.id.AccionRenombrarVideo);
		EditText input = (EditText) shadowOf(dialog()).getView();
		// The dialog offers the current name without its .mp4 extension.
		assertEquals("video_20260102_100000", input.getText().toString());
		input.setText("clip");
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(newer.exists());
		assertTrue(new File(folder, "clip.mp4").exists());
		// The renamed file stays the first row and shows the new name with the extension added
		// back.
		assertEquals("clip.mp4", title(0));
		assertEquals(gallery.getString(R.string.renamed_message), ShadowToast.getTextOfLatestToast());

		// Both names are refused on the older row: an empty one, and one that would collide with
		// the clip.mp4 just made. Each leaves both files and both titles as they were and toasts
		// the error.
		for (String name : new String[] {"", "clip"}) {
			tap(1, R.id.AccionRenombrarVideo);
			((EditText) shadowOf(dialog()).getView()).setText(name);
			dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertTrue(older.exists());
			assertTrue(new File(folder, "clip.mp4").exists());
			assertEquals(older.getName(), title(1));
			assertEquals("clip.mp4", title(0));
			assertEquals(gallery.getString(R.string.renamed_error), ShadowToast.getTextOfLatestToast());
		}
	}

	/** The media scanner's part: a video row for the file. */
	private Uri index(File file) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, file.getName());
		// The row's own uri is returned so a test can later check whether that entry is gone.
		Uri row = gallery.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		values.clear();
		values.put(MediaStore.Video.VideoColumns.DATA, file.getAbsolutePath());
		gallery.getContentResolver().update(row, values, null, null);
		return row;
	}

	private int rows(Uri uri) {
		Cursor c = gallery.getContentResolver().query(uri, null, null, null, null);
		// A count of 0 means the entry at that uri was removed.
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void deleteRemovesFileRowAndMediaEntriesOrKeepsThemOnFailure() throws Exception {
		// The fake media provider is registered under the MediaStore authority before the screen
		// opens, so the gallery's media deletes reach it.
		Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
		open();
		Uri newerRow = index(newer);
		Uri olderRow = index(older);
		// Row 0 is the newer file; the positive button confirms the deletion.
		tap(0, R.id.AccionBorrarVideo);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(newer.exists());
		assertEquals(0, rows(newerRow));
		// Only the entry of the deleted file goes; the older file's entry stays.
		assertEquals(1, rows(olderRow));
		assertEquals(1, list.getCount());
		assertEquals(older.getName(), title(0));
		assertEquals(gallery.getString(R.string.deleted_message), ShadowToast.getTextOfLatestToast());
		// After a deletion the list is collapsed, so no row is left open.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.AccionBorrarVideo).getVisibility());

		// A folder with content in the app folder cannot be deleted.
		File stuck = new File(folder, "stuck.mp4");
		// A directory named like a video and holding a file cannot be removed by a plain delete,
		// which makes this deletion fail.
		stuck.mkdir();
		new File(stuck, "inside").createNewFile();
		// Newest of all at 3,000,000 ms, so it is row 0 and is the one tapped.
		stuck.setLastModified(3000000L);
		open();
		tap(0, R.id.AccionBorrarVideo);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(stuck.exists());
		assertEquals(2, list.getCount());
		// Two rows remain, the directory and the older file; the failure toast reuses the rename
		// error text.
		assertEquals(gallery.getString(R.string.renamed_error), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.AccionBorrarVideo).getVisibility());
	}

	@Test
	public void shareHandsVideoToFacebookAppOrSaysItIsMissing() throws Exception {
		open();
		// Row 1 is the older file; the button with this id opens FacebookShare, carrying the Video
		// in the extra "video".
		tap(1, R.id.AccionYouTubeVideo);
		Intent started = shadowOf(gallery).getNextStartedActivity();
		assertEquals(FacebookShare.class.getName(), started.getComponent().getClassName());
		assertEquals(older.getAbsolutePath(), ((Video) started.getSerializableExtra("video")).getUri());

		// The activity is built from the exact intent the gallery started, as the system would
		// start it.
		FacebookShare share = Robolectric.buildActivity(FacebookShare.class, started).setup().get();
		assertTrue(share.isFinishing());
		assertNull(shadowOf(share).getNextStartedActivity());
		// With no Facebook app, nothing is started, the toast is shown, and the activity still
		// finishes in onCreate.
		assertEquals(share.getString(R.string.facebook_not_installed), ShadowToast.getTextOfLatestToast());

		// Unlike the player check, no application onCreate is needed here, since FacebookShare
		// checks for the app each time it is created.
		Device.install(FacebookShare.FACEBOOK_PACKAGE, Intent.ACTION_SEND);
		share = Robolectric.buildActivity(FacebookShare.class, started).setup().get();
		Intent send = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("video/mp4", send.getType());
		assertEquals(FacebookShare.FACEBOOK_PACKAGE, send.getPackage());
		// The stream is the file uri of the older file, the row that was tapped.
		assertEquals(Uri.fromFile(older), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(share.isFinishing());
	}

	@Test
	public void backKeyAndUpCloseGalleryForRecordScreenToWait() {
		open();
		// The back key goes straight to onKeyDown, as on a real key press.
		gallery.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(gallery.isFinishing());
		// The flag tells the record screen, when it shows again, to show its controls and wait
		// instead of recording.
		assertTrue(AndroidVideoCapture.back);

		// Cleared so that the second check proves the up item sets it too.
		AndroidVideoCapture.back = false;
		open();
		// android.R.id.home is the up arrow of the action bar.
		shadowOf(gallery).clickMenuItem(android.R.id.home);
		assertTrue(gallery.isFinishing());
		assertTrue(AndroidVideoCapture.back);
	}

	@Test
	public void scrollStateSetsParado() {
		open();
		// parado is false while the user drags and while the list flings, and true only once it is
		// idle again; each call changes the state from the one before.
		scroll(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		assertFalse(VideoGallery.parado);
		scroll(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(VideoGallery.parado);
		scroll(AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		assertFalse(VideoGallery.parado);
	}

	/** The list reports a new scroll state to its scroll listener. */
	private void scroll(int state) {
		// reportScrollStateChange is not public, so it is reached by reflection; it passes the new
		// state to the scroll listener the gallery set on the list.
		ReflectionHelpers.callInstanceMethod(AbsListView.class, list, "reportScrollStateChange", ClassParameter.from(int.class, state));
	}
}
