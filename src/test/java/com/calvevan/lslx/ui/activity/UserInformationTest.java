/*
 * Tests the profile-editing screen opened by tapping the avatar on the Mine tab: avatar from the
 * album or the camera, cropping and a 120×120 upload, then nickname, gender and company, each
 * checked against the backend's stored profile. Robolectric plays the outside apps: Gallery
 * answers media-store queries, crop writes the crop screen's output, and receiveResult hands each
 * result back in the order the screen started them. mountStorage runs before each test so file and
 * FileProvider URIs lead to real files on the host, and fileOf maps those URIs back to files.
 * After each change the tests poll profile() until the backend returns the new value.
 */
package com.calvevan.lslx.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.calvevan.lslx.AppTest;
import com.calvevan.lslx.R;
import com.calvevan.lslx.image.BitmapUtils;
import com.calvevan.lslx.model.JoinedUser;
import com.calvevan.lslx.ui.BaseActionBarActivity;
import com.tordatro.calvevan.libs.session.Session;
import com.tordatro.calvevan.photselector.ui.PhotoSelectorActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J62–J65: the avatar (album or camera, crop, 120×120 upload), nickname, gender and company. */
public class UserInformationTest extends AppTest {

    private MainActivity main;

    /** The device's media store: the pictures put on the device, as the photo selector queries them. */
    public static class Gallery extends android.content.ContentProvider {
        /**
         * Static, so a test registers the provider and then adds paths that every later query
         * returns.
         */
        static final java.util.List<String> pictures = new java.util.ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Writes change nothing: insert returns null and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One DATA column with one file path per row, whatever projection, selection or order
            // is asked for.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : pictures) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }
    }

    /**
     * A device's storage: mounted, with the app's external files under the storage root (where
     * Robolectric keeps them apart), and the FileProvider's roots read afresh for this test.
     */
    @org.junit.Before
    public void mountStorage() throws Exception {
        // The storage root becomes the parent of the public Pictures directory, so pictures,
        // camera output and the app's external files all sit under one mounted root.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // FileProvider caches the path roots per authority in the static sCache; emptying it by
        // reflection makes the next URI use this test's directories instead of an earlier test's.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** Logs in a new user, opens the Mine tab and taps the avatar, as the user does. */
    private UserInformationActivity openProfile() throws Exception {
        loginNewUser();
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("item", MainActivity.TAB_MINE)).setup().get();
        TextView name = (TextView) main.findViewById(R.id.user_name);
        // Waits for the tab to show the user before the avatar tap, then clears earlier starts so
        // nextStarted returns the profile-screen Intent.
        waitFor(() -> name.getText().toString().contains("ID:"));
        shadowOf(main).clearNextStartedActivities();
        click(main.findViewById(R.id.user_icon));
        Intent intent = nextStarted(main);
        assertEquals(UserInformationActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UserInformationActivity.class, intent).setup().get();
    }

    private static JSONObject profile() throws Exception {
        // Reads the current user's record from the backend and unwraps its data object; the tests
        // compare against this, not against the screen.
        return new JSONObject(call("GET", "/users/" + Session.getInstance().userId, null)).getJSONObject("data");
    }

    /** The file behind a file: URI or a FileProvider URI (roots "external" and "external_files" of res/xml/file_paths). */
    private static File fileOf(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        assertEquals("com.calvevan.lslx.FileProvider", uri.getAuthority());
        // The first path segment names the root; any authority other than the app's FileProvider
        // fails the assertion above.
        String root = uri.getPathSegments().get(0);
        // Drops the root and the slashes around it: for /external_files/a.jpg the root has 14
        // characters, so substring(16) gives a.jpg, placed under the app's external files
        // directory.
        String rest = uri.getPath().substring(root.length() + 2);
        return new File("external".equals(root) ? Environment.getExternalStorageDirectory()
                : RuntimeEnvironment.getApplication().getExternalFilesDir(null), rest);
    }

    /** Waits until the backend has the profile field. */
    private static void stored(String key, String value) {
        waitFor(() -> {
            try {
                // A value that differs returns false and the poll goes on; a fetch or JSON error
                // is rethrown as an unchecked AssertionError.
                return value.equals(profile().getString(key));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    private static void writeJpeg(OutputStream out, int width, int height) throws Exception {
        // A solid blue picture of the given size written as JPEG at quality 90; out is closed
        // here, so callers pass a fresh stream.
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /**
     * Plays the system's crop screen for the request the profile screen started: reads the source,
     * writes a square 300×300 picture to the "output" URI and returns RESULT_OK.
     */
    private static void crop(UserInformationActivity info) throws Exception {
        Intent crop = nextStarted(info);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop source must decode to a real picture before any output is written.
        assertTrue(BitmapFactory.decodeFile(fileOf(crop.getData()).getPath()).getWidth() > 0);
        // 300×300 is larger than the 120×120 the upload is checked for, so the scaling step is
        // exercised.
        writeJpeg(new FileOutputStream(fileOf(crop.getParcelableExtra("output"))), 300, 300);
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    /** Waits for the upload's progress dialog to close; returns the stored avatar key, checked as a 120×120 picture. */
    private static String uploadedAvatar() throws Exception {
        // The latest dialog is taken as the upload's progress; its closing marks the upload as
        // done.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        JSONObject user = profile();
        String key = user.getString("qiniuKey");
        // The key must be 36 characters of hex digits and dashes, the UUID text form, and the
        // avatar URL must be /files/ plus that key.
        assertTrue(key, key.matches("[0-9a-f-]{36}"));
        assertEquals(server.baseUrl() + "/files/" + key, user.getString("avater"));
        byte[] bytes;
        // The stored file is fetched over HTTP and read with ImageIO on the JVM, so the size comes
        // from the real uploaded bytes.
        try (InputStream in = new URL(user.getString("avater")).openStream()) {
            bytes = in.readAllBytes();
        }
        java.awt.image.BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        assertEquals(120, image.getWidth());
        assertEquals(120, image.getHeight());
        return key;
    }

    /** Back returns the reloaded user to the Mine tab. */
    private JoinedUser back(UserInformationActivity info) {
        info.onBackPressed();
        // onBackPressed sets the result; its extra_user carries the reloaded user that the Mine
        // tab would get.
        JoinedUser user = (JoinedUser) shadowOf(info).getResultIntent().getSerializableExtra("extra_user");
        return user;
    }

    @Test
    public void avatarFromTheAlbumIsCroppedScaledAndUploaded() throws Exception {
        // A 640×480 picture in Pictures, listed by the Gallery provider registered under the
        // MediaStore authority.
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "beach.jpg");
        picture.getParentFile().mkdirs();
        writeJpeg(new FileOutputStream(picture), 640, 480);
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Gallery.pictures.add(picture.getPath());

        UserInformationActivity info = openProfile();
        click(info.findViewById(R.id.layout_icon));
        assertEquals("从手机相册里选择", ((TextView) info.findViewById(R.id.item_two)).getText().toString());
        click(info.findViewById(R.id.item_two));
        Intent pick = nextStarted(info);
        // key_max 1 limits the selector to a single picture.
        assertEquals(1, pick.getIntExtra("key_max", 0));
        PhotoSelectorActivity selector = Robolectric.buildActivity(PhotoSelectorActivity.class, pick).setup().get();
        // The grid and the confirm button are reached by position: the grid is the second child of
        // the content root, and the button is the second child of the root's first child.
        GridView grid = (GridView) ((android.view.ViewGroup) ((android.view.ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        grid.performItemClick(null, 0, 0);
        ((android.view.ViewGroup) ((android.view.ViewGroup) ((android.view.ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getChildAt(1).performClick();
        // The selector's result code and Intent go back to the profile screen as the reply to its
        // pick request.
        shadowOf(info).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());

        crop(info);
        String key = uploadedAvatar();
        // The user returned on back must carry the avatar URL of the key just uploaded.
        assertEquals(server.baseUrl() + "/files/" + key, back(info).getAvatar());
    }

    @Test
    public void avatarFromTheCameraIsCroppedScaledAndUploaded() throws Exception {
        UserInformationActivity info = openProfile();
        click(info.findViewById(R.id.layout_icon));
        click(info.findViewById(R.id.item_one));
        Intent camera = nextStarted(info);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test writes an 800×600 picture to the file behind the requested output URI and
        // answers with an empty Intent, as a camera that honours EXTRA_OUTPUT does.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(new FileOutputStream(fileOf(output)), 800, 600);
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, new Intent());

        crop(info);
        uploadedAvatar();

        // an upload that gets no answer closes its progress dialog and says so
        backendGone();
        // Earlier toasts are cleared so the final wait only counts a toast from the upload that
        // got no answer.
        ShadowToast.reset();
        click(info.findViewById(R.id.layout_icon));
        click(info.findViewById(R.id.item_one));
        camera = nextStarted(info);
        writeJpeg(new FileOutputStream(fileOf(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))), 800, 600);
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, new Intent());
        crop(info);
        Dialog progress = ShadowDialog.getLatestDialog();
        // Without a backend the upload must still close its progress dialog and show a toast.
        waitFor(() -> !progress.isShowing() && toast() != null);
    }

    @Test
    public void cameraAnsweringWithItsOwnUriAndAThumbnailShowsTheThumbnail() throws Exception {
        UserInformationActivity info = openProfile();
        click(info.findViewById(R.id.layout_icon));
        click(info.findViewById(R.id.item_one));
        Intent camera = nextStarted(info);
        // The camera leaves the output file empty and answers with its own content URI (no data
        // column) and a thumbnail.
        File shot = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "shot.jpg");
        writeJpeg(new FileOutputStream(shot), 80, 60);
        Uri uri = android.support.v4.content.FileProvider.getUriForFile(info, "com.calvevan.lslx.FileProvider", shot);
        Bitmap thumbnail = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(uri).putExtra("data", thumbnail));

        assertNull(toast());
        // The file at the path getZoomImagePath derives from the requested output path must get
        // content, even though the camera left that output empty.
        File shown = new File(BitmapUtils.getZoomImagePath(fileOf(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        waitFor(() -> shown.length() > 0);
    }

    /**
     * Taps the entry, types the text into the screen it opens (nickname or company) and taps save;
     * a result is passed back to the profile screen.
     */
    private static Activity edit(UserInformationActivity info, int entry, String text) {
        click(info.findViewById(entry));
        Intent intent = nextStarted(info);
        boolean nick = entry == R.id.user_nick;
        // The nickname screen saves through bar_sort, the company screen through bar_right.
        Class<? extends BaseActionBarActivity> type = nick ? UserNickActivity.class : EditCompanyActivity.class;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        BaseActionBarActivity screen = Robolectric.buildActivity(type, intent).setup().get();
        ((EditText) screen.findViewById(nick ? R.id.edit_nick : R.id.edit_company)).setText(text);
        click(screen.getSupportActionBar().getCustomView().findViewById(nick ? R.id.bar_sort : R.id.bar_right));
        // Only a finished screen passes a result back; a rejected input leaves it open and nothing
        // reaches the profile screen, and the screen is returned so callers can check it.
        if (screen.isFinishing()) {
            shadowOf(info).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
        return screen;
    }

    @Test
    public void nicknameIsSavedAndReloaded() throws Exception {
        UserInformationActivity info = openProfile();
        edit(info, R.id.user_nick, "周五桌游队长");
        // The result updates nick_edit on the profile screen at once, and stored then polls until
        // the backend holds the same nickname.
        assertEquals("周五桌游队长", ((TextView) info.findViewById(R.id.nick_edit)).getText().toString());
        stored("nickName", "周五桌游队长");

        // a save that gets no answer says so
        backendGone();
        ShadowToast.reset();
        edit(info, R.id.user_nick, "夜跑队长");
        waitFor(() -> toast() != null);
    }

    @Test
    public void genderIsChosenSavedAndReloaded() throws Exception {
        UserInformationActivity info = openProfile();
        click(info.findViewById(R.id.layout_sex));
        assertEquals("男", ((TextView) info.findViewById(R.id.item_one)).getText().toString());
        // The gender sheet reuses item_one and item_two; picking the second shows the female label
        // and stores gender F.
        click(info.findViewById(R.id.item_two));
        assertEquals("女", ((TextView) info.findViewById(R.id.sex)).getText().toString());
        stored("gender", "F");
    }

    @Test
    public void companyIsSavedAndReloaded() throws Exception {
        UserInformationActivity info = openProfile();
        edit(info, R.id.layout_company, "星河咨询");
        assertEquals("星河咨询", ((TextView) info.findViewById(R.id.edit_company)).getText().toString());
        stored("companyName", "星河咨询");
    }

    @Test
    public void nicknameAndCompanyChecks() throws Exception {
        UserInformationActivity info = openProfile();
        assertFalse(edit(info, R.id.user_nick, "").isFinishing());
        assertEquals("昵称不能为空喔~", toast());
        // Eleven characters are rejected with a toast; the ten-character name below is accepted,
        // so the limit counts characters.
        Activity tooLong = edit(info, R.id.user_nick, "十一个字的昵称太长了吧");
        assertFalse(tooLong.isFinishing());
        assertEquals("昵称不能超过10个字符", toast());
        // a tap at the field's start puts the caret there
        EditText field = (EditText) tooLong.findViewById(R.id.edit_nick);
        field.setSelection(field.length());
        // With the caret at the end, a tap at (2, 5) near the field's start must move it to index
        // 0.
        JoinTheBuildingTest.tap(field, new Point(2, 5));
        assertEquals(0, field.getSelectionStart());
        // Ten characters save and close the screen.
        assertTrue(edit(info, R.id.user_nick, "十个字的昵称刚刚好呀").isFinishing());
        // An empty company is rejected with its own toast, and the backend keeps the last accepted
        // nickname.
        assertFalse(edit(info, R.id.layout_company, "").isFinishing());
        assertEquals("请填写公司名称喔~", toast());
        stored("nickName", "十个字的昵称刚刚好呀");
    }
}
