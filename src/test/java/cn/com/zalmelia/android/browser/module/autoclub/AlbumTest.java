/*
 * Covers the club album screens through ClubHost helpers, adding rows to StubServer's "photos" and
 * "albums" tables and checking what the screens show and what the server stored. albumsOfMyClub
 * logs alice in and opens her club's album tab until an album row shows. takePhoto plays both
 * camera and crop by answering the intents the upload screen starts for result with JPEG files
 * written by ClubDetailTest.jpeg. The night-mode test sets the saved setting and clears it in
 * finally, so later tests run in day mode.
 */
package cn.com.zalmelia.android.browser.module.autoclub;

import static cn.com.zalmelia.android.browser.module.autoclub.ClubHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.module.autoclub.album.PhotoListGridActivity;
import cn.com.zalmelia.android.browser.module.autoclub.album.PhotosAllColumnsActivity;
import cn.com.zalmelia.android.browser.module.autoclub.album.UploadPhotoActivity;
import cn.com.zalmelia.android.browser.module.common.ImageShowActivity;
import cn.com.zalmelia.android.browser.module.main.AutoClubMainTabActivity;
import cn.com.zalmelia.android.browser.utils.SettingSaveUtil;
import cn.com.zalmelia.android.common.widget.refreshlist.PullToRefreshListView;
import stubs.server.StubServer;

/** A club's albums, one album's photos over two pages, a photo opens big; a member uploads a camera photo (cropped) to a new album. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

	@Test
	public void albumsPhotosAndUploadToNewAlbum() throws Exception {
		AutoClubMainTabActivity main = start();
		// Adds 20 copies of the first photo row with ids 101 to 120 and urls more1 to more20; with
		// the album's own 3 photos that makes 23, shown as 20 on the first page and 3 more after
		// loading.
		for (int i = 1; i <= 20; i++) {
			Map<String, Object> p = new LinkedHashMap<String, Object>(StubServer.table("photos").get(0));
			p.put("photoId", 100 + i);
			p.put("urlbig", "http://upc.motorhub.example/img/more" + i + ".jpg");
			StubServer.table("photos").add(p);
		}
		PhotosAllColumnsActivity albums = albumsOfMyClub(main);
		ListView rows = (ListView) albums.findViewById(R.id.photos_allcolumns_listview);
		assertShows(rows, "年度聚餐");
		GridView some = (GridView) row(rows, "白云山活动").findViewById(R.id.photos_allcolms_gridview);
		// Position 1 is the album row's second thumbnail, so the big view must open at p2.jpg.
		some.performItemClick(some.getChildAt(1), 1, 1);
		waitFor(() -> true);
		Intent big = started(albums, ImageShowActivity.class);
		// The opened image is the entry of the "images" list at the "pos" extra; -1 as default
		// would fail on a missing extra.
		assertEquals("http://upc.motorhub.example/img/p2.jpg", big.getStringArrayListExtra("images").get(big.getIntExtra("pos", -1)));

		click(row(rows, "白云山活动").findViewById(R.id.photos_allcolms_checkall_layout));
		PhotoListGridActivity album = next(albums, PhotoListGridActivity.class);
		GridView grid = (GridView) album.findViewById(R.id.photos_gridview);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 20);
		// The list is laid out so the grid in its header creates its child views, one per photo.
		layout(album.findViewById(R.id.photos_list));
		assertEquals(20, grid.getChildCount()); // all rows of the grid show in the list header
		loadMore((ListView) album.findViewById(R.id.photos_list));
		waitFor(() -> grid.getAdapter().getCount() == 23);
		// Index 22 is the last of 23: the 3 original photos fill indexes 0 to 2 and the copies
		// start at 3, so index 22 is more20.
		grid.performItemClick(null, 22, 22);
		big = started(album, ImageShowActivity.class);
		assertEquals("http://upc.motorhub.example/img/more20.jpg", big.getStringArrayListExtra("images").get(22));
		back(album);

		click(albums, R.id.top_banner_right_bt);
		UploadPhotoActivity upload = next(albums, UploadPhotoActivity.class);
		((EditText) upload.findViewById(R.id.uploadphotos_create_floderbtn)).setText("春游");
		AdapterView<?> photos = takePhoto(upload);
		// Confirm becomes enabled once a photo has been added.
		assertTrue(upload.findViewById(R.id.top_banner_right_bt).isEnabled());
		layout(photos);
		// 72dp in pixels for the current density, e.g. 144 at density 2.0.
		assertEquals(Math.round(72 * upload.getResources().getDisplayMetrics().density), photos.getChildAt(0).getHeight()); // the thumbnail keeps its 72dp

		click(upload, R.id.top_banner_right_bt);
		waitFor(() -> upload.getString(R.string.uploading_photos_success).equals(toast()));
		Map<String, Object> spring = StubServer.table("albums").get(StubServer.table("albums").size() - 1);
		assertEquals("春游", spring.get("albumName"));
		Map<String, Object> last = StubServer.table("photos").get(StubServer.table("photos").size() - 1);
		// Both ids are compared as strings so a number and its text form still match.
		assertEquals(String.valueOf(spring.get("albumId")), String.valueOf(last.get("albumId")));
		assertTrue(String.valueOf(last.get("urlbig")).startsWith("http://upload.example/"));
		// The album upload request must have reached StubServer over TLS.
		assertTrue(StubServer.overTls("/album/updateSaveAlbum.do"));
	}
	/** The settings' night mode kept from an earlier run: the albums still show their photos. */
	@Test
	public void nightModeAlbumsShowTheirPhotos() throws Exception {
		// The setting is saved before the screens start, as if kept from an earlier run.
		SettingSaveUtil.setNightModeState(RuntimeEnvironment.getApplication(), true);
		try {
			ListView rows = (ListView) albumsOfMyClub(start()).findViewById(R.id.photos_allcolumns_listview);
			GridView some = (GridView) row(rows, "白云山活动").findViewById(R.id.photos_allcolms_gridview);
			layout(some);
			// Night mode must still give the album row's grid at least one photo cell.
			assertTrue(some.getChildCount() > 0);
		} finally {
			SettingSaveUtil.setNightModeState(RuntimeEnvironment.getApplication(), false);
		}
	}

	/** All of an album's photos are shown; a photo added later shows after a pull to refresh. */
	@Test
	public void refreshAfterAllPhotosShowsANewOne() throws Exception {
		PhotosAllColumnsActivity albums = albumsOfMyClub(start());
		ListView rows = (ListView) albums.findViewById(R.id.photos_allcolumns_listview);
		click(row(rows, "白云山活动").findViewById(R.id.photos_allcolms_checkall_layout));
		PhotoListGridActivity album = next(albums, PhotoListGridActivity.class);
		GridView grid = (GridView) album.findViewById(R.id.photos_gridview);
		// The album has 3 photos before one more is added on the server.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		Map<String, Object> p = new LinkedHashMap<String, Object>(StubServer.table("photos").get(0));
		p.put("photoId", 200);
		p.put("urlbig", "http://upc.motorhub.example/img/new.jpg");
		StubServer.table("photos").add(p);
		((PullToRefreshListView) album.findViewById(R.id.photos_list)).refresh();
		waitFor(() -> grid.getAdapter().getCount() == 4);
	}

	/** A club with no album yet: a photo is taken and confirm tapped without an album name; the upload screen stays. */
	@Test
	public void uploadWithNoAlbumAndNoNameStays() throws Exception {
		AutoClubMainTabActivity main = start();
		// Removes every album of club 1, comparing clubId as text so numeric and string ids both
		// match.
		StubServer.table("albums").removeIf(a -> "1".equals(String.valueOf(a.get("clubId"))));
		login(main, "alice", "alice123");
		ClubInfoAndNewsActivity page = openMyClub(main, "广州奥迪A4L车友会");
		click(page, R.id.tab_album_txt_layout);
		PhotosAllColumnsActivity albums = next(page, PhotosAllColumnsActivity.class);
		waitFor(() -> albums.findViewById(R.id.top_banner_right_bt).isEnabled());
		click(albums, R.id.top_banner_right_bt);
		UploadPhotoActivity upload = next(albums, UploadPhotoActivity.class);
		takePhoto(upload);
		int before = StubServer.table("photos").size();
		click(upload, R.id.top_banner_right_bt);
		// Runs the services the confirm tap started, so an upload would have reached the server
		// before the checks.
		runServices();
		assertFalse(upload.isFinishing());
		assertEquals(before, StubServer.table("photos").size());
	}

	/** Eight photos fill the upload grid: no add cell is left over. */
	@Test
	public void eightPhotosFillTheUploadGrid() throws Exception {
		PhotosAllColumnsActivity albums = albumsOfMyClub(start());
		click(albums, R.id.top_banner_right_bt);
		UploadPhotoActivity upload = next(albums, UploadPhotoActivity.class);
		AdapterView<?> photos = null;
		// Each call taps the grid's last cell, which stays the add cell while fewer than eight
		// photos are in it.
		for (int i = 0; i < 8; i++) {
			photos = takePhoto(upload);
		}
		assertEquals(8, photos.getCount()); // the count the grid took when told of the eighth
	}

	/** Alice opens her club's albums from its page, and they arrive from the server. */
	static PhotosAllColumnsActivity albumsOfMyClub(AutoClubMainTabActivity main) throws Exception {
		login(main, "alice", "alice123");
		ClubInfoAndNewsActivity page = openMyClub(main, "广州奥迪A4L车友会");
		click(page, R.id.tab_album_txt_layout);
		PhotosAllColumnsActivity albums = next(page, PhotosAllColumnsActivity.class);
		ListView rows = (ListView) albums.findViewById(R.id.photos_allcolumns_listview);
		waitFor(() -> shows(rows, "白云山活动"));
		return albums;
	}

	/** Taps the upload grid's last (add) cell, takes a photo with the camera and crops it; returns the grid. */
	static AdapterView<?> takePhoto(UploadPhotoActivity upload) throws Exception {
		AdapterView<?> photos = (AdapterView<?>) upload.findViewById(R.id.uploadphotos_gridview);
		// The last position is the add cell; tapping it opens the choice dialog.
		photos.performItemClick(null, photos.getCount() - 1, 0);
		// Item 0 must be the camera, as the action check on the next started intent confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(upload).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The photo file is written where the camera intent's EXTRA_OUTPUT points, with the name
		// passed without ".jpg".
		File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ClubDetailTest.jpeg(shot.getParentFile(), shot.getName().replace(".jpg", ""));
		// The result carries no data, so the screen must read the shot from the file it named
		// itself.
		shadowOf(upload).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(upload).getNextStartedActivityForResult();
		// The crop intent names a folder ("path") and a file name ("name"); a JPEG is written
		// there and its Uri returned as "crop_image_uri".
		File cropped = ClubDetailTest.jpeg(new File(crop.intent.getStringExtra("path")), crop.intent.getStringExtra("name"));
		shadowOf(upload).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("crop_image_uri", Uri.fromFile(cropped)));
		return photos;
	}
}
