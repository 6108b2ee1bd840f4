/*
 * Drives the photo picker library end to end under Robolectric with native graphics. A fake media
 * store provider serves rows for JPEGs that the test writes to external storage, and a caller
 * activity starts the picker. Each screen (picker grid, folder popup, crop, preview) is built from
 * the intent the previous screen started. Results are passed back by hand with receiveResult, from
 * crop or preview to the picker and then from the picker to the caller, whose outputList is
 * checked. A last test round-trips an image descriptor through a Parcel.
 */
package com.jalmelio.photopickerlib;

import static com.nornedex.comics.browser.ReaderTests.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalmelio.photopickerlib.crop.CropActivity;
import com.jalmelio.photopickerlib.image.UniversalImagePOJO;
import com.jalmelio.photopickerlib.image.UniversalImageView;
import com.jalmelio.photopickerlib.view.ImageSelectPreviewActivity;
import com.jalmelio.photopickerlib.view.ImageSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPickerTest {

    /** The device's media store: one row per picture written by the test. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static so that the provider instance Robolectric creates serves the cursor photos()
         * built. Every query returns these same rows, whatever the URI, projection or selection.
         */
        static MatrixCursor rows;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return rows; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Stands for the profile editor: starts the picker and keeps what comes back. */
    public static class CallerActivity extends Activity {
        /**
         * Set by onActivityResult. The data is kept only for RESULT_OK, so a cancelled pick leaves
         * it null.
         */
        int requestCode;
        Intent data;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.data = resultCode == RESULT_OK ? data : null;
        }
    }

    private static void idle() throws InterruptedException {
        // Thirty rounds of idling with 10 ms sleeps give about 300 ms for work posted from other
        // threads to reach the main looper.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Runs the main looper until the picker has its folders: its loader queries on a thread of its own. */
    private static void loaded(ImageSelectorActivity picker) throws InterruptedException {
        // The i == 0 term forces at least one idle pass, since the loader may not have started
        // when the check first runs. After that the loop stops once no loader is running, or after
        // 100 rounds.
        for (int i = 0; i < 100 && (i == 0 || picker.getSupportLoaderManager().hasRunningLoaders()); i++) {
            idle();
        }
    }

    /** Writes 1600x1200 JPEGs at these paths under external storage and puts them in the media store. */
    private static File[] photos(String... paths) throws Exception {
        // A new cursor on each call replaces any rows from an earlier test. Its columns are path,
        // display name and date added.
        MediaStoreProvider.rows = new MatrixCursor(new String[]{
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED});
        File[] files = new File[paths.length];
        for (int i = 0; i < paths.length; i++) {
            files[i] = new File(Environment.getExternalStorageDirectory(), paths[i]);
            files[i].getParentFile().mkdirs();
            Bitmap source = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
            source.eraseColor(Color.BLUE);
            try (FileOutputStream out = new FileOutputStream(files[i])) {
                source.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Dates added fall by one per path: 1000 for the first, 999 for the second, and so on.
            MediaStoreProvider.rows.addRow(new Object[]{files[i].getPath(), files[i].getName(), 1000L - i});
        }
        // Registering the provider under the media store authority makes the picker's queries
        // reach MediaStoreProvider.rows.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
        return files;
    }

    @Test
    public void aPhotoPickedFromItsFolderAndCroppedReachesTheCallerUnder0x42() throws Exception {
        File photo = photos("DCIM/Trip/a.jpg")[0];
        CallerActivity caller = Robolectric.setupActivity(CallerActivity.class);
        PhotoPicker.startPicker(caller, false, true, true, 80);
        // The picker is built from the intent the caller tried to start, so its result can later
        // be handed back to the caller.
        ShadowActivity.IntentForResult toPicker = shadowOf(caller).getNextStartedActivityForResult();
        ImageSelectorActivity picker = Robolectric.buildActivity(ImageSelectorActivity.class, toPicker.intent).setup().get();
        loaded(picker);

        // the folder list: all pictures, then the pictures' folder
        picker.findViewById(R.id.folder_layout).performClick();
        PopupWindow folders = shadowOf(picker.getApplication()).getLatestPopupWindow();
        RecyclerView folderList = (RecyclerView) folders.getContentView().findViewById(R.id.folder_list);
        assertEquals(2, folderList.getAdapter().getItemCount());
        idle();
        // Tapping row 1 chooses the Trip folder. The idle calls before and after let the popup lay
        // out its rows and the picker reload its grid.
        folderList.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals("Trip", ((TextView) picker.findViewById(R.id.folder_name)).getText().toString());

        // camera first, then the picture: a tap goes to the crop screen
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.folder_list);
        // Two grid items: the camera tile at 0 and the photo at 1. The tap on 1 asks for a crop of
        // that photo, whose path is passed as bmp_path.
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent toCrop = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(photo.getPath(), toCrop.getStringExtra("bmp_path"));

        CropActivity crop = Robolectric.buildActivity(CropActivity.class, toCrop).setup().get();
        idle();
        // Saving writes the cropped file and sets RESULT_OK with its path under photo_path. The
        // first two bytes, FF D8, are the JPEG start-of-image marker.
        crop.findViewById(R.id.save).performClick();
        idle();
        ShadowActivity cropResult = shadowOf(crop);
        assertEquals(Activity.RESULT_OK, cropResult.getResultCode());
        String cropped = cropResult.getResultIntent().getStringExtra("photo_path");
        byte[] jpeg = Files.readAllBytes(new File(cropped).toPath());
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(jpeg, 2));
        // the centred 1200 square of the picture, as the 1:1 crop box starts, scaled toward the 320 px crop size
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cropped, size);
        assertEquals(300, size.outWidth);
        assertEquals(300, size.outHeight);

        // The crop result goes to the picker first, which must finish and set its own result. That
        // result is then relayed to the caller, who must see request code 0x42 and the cropped
        // path as the only outputList entry.
        shadowOf(picker).receiveResult(toCrop, cropResult.getResultCode(), cropResult.getResultIntent());
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(0x42, caller.requestCode);
        assertEquals(new ArrayList<>(Arrays.asList(cropped)), caller.data.getStringArrayListExtra("outputList"));
    }

    @Test
    public void multiSelectReturnsTheCheckedPhotosLeftAfterPreview() throws Exception {
        File[] files = photos("DCIM/Trip/a.jpg", "Pictures/b.jpg");
        CallerActivity caller = Robolectric.setupActivity(CallerActivity.class);
        PhotoPicker.startPicker(caller, true, false, false, 100);
        ShadowActivity.IntentForResult toPicker = shadowOf(caller).getNextStartedActivityForResult();
        ImageSelectorActivity picker = Robolectric.buildActivity(ImageSelectorActivity.class, toPicker.intent).setup().get();
        loaded(picker);

        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.folder_list);
        // Both photos are checked through their check boxes, not the tiles, so no crop or preview
        // starts. The done text then counts two picks.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.photo_check).performClick();
        idle();
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.photo_check).performClick();
        assertEquals("完成(2/9)", ((TextView) picker.findViewById(R.id.done_text)).getText().toString());

        // the preview opens on the first checked photo; unchecking it there and finishing leaves the other
        picker.findViewById(R.id.preview_text).performClick();
        // The preview is built from the intent the picker started for a result, so the preview's
        // result can be fed back with receiveResult.
        Intent toPreview = shadowOf(picker).getNextStartedActivityForResult().intent;
        ImageSelectPreviewActivity preview = Robolectric.buildActivity(ImageSelectPreviewActivity.class, toPreview).setup().get();
        idle();
        // its title is the place among the pictures, and the picture shows fitted to the screen's width and centred
        assertEquals("1/2", ((Toolbar) preview.findViewById(R.id.toolbar)).getTitle().toString());
        UniversalImageView page = (UniversalImageView) preview.findViewById(R.id.preview_image);
        // Loading is asynchronous, so the test waits for the view's loaded flag before reading the
        // image matrix.
        waitUntil(page::getIsLoad);
        // Mapping the drawable's bounds through the image matrix gives where the picture lands in
        // the view. Its width must match the view's within 1 px, and its centre must sit at half
        // the view's height.
        RectF shown = new RectF(page.getDrawable().getBounds());
        page.getImageMatrix().mapRect(shown);
        assertEquals(page.getWidth(), shown.width(), 1);
        assertEquals(page.getHeight() / 2f, shown.centerY(), 1);
        // Unchecking here drops files[0]. Finishing the preview returns the rest, so the caller's
        // outputList holds only files[1]'s path.
        preview.findViewById(R.id.select_check).performClick();
        preview.findViewById(R.id.done_text).performClick();
        shadowOf(picker).receiveResult(toPreview, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());

        shadowOf(caller).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(new ArrayList<>(Arrays.asList(files[1].getPath())), caller.data.getStringArrayListExtra("outputList"));
    }

    @Test
    public void anImageDescriptorKeepsItsFormatAndAutoPlayThroughAParcel() {
        UniversalImagePOJO gif = new UniversalImagePOJO();
        gif.url = "file:///sdcard/a.gif";
        gif.format = "gif";
        gif.autoPlay = true;
        Parcel parcel = Parcel.obtain();
        gif.writeToParcel(parcel, 0);
        // Rewinding to position 0 lets CREATOR read from the start of what writeToParcel wrote.
        // Comparing toString covers whatever it prints.
        parcel.setDataPosition(0);
        UniversalImagePOJO read = UniversalImagePOJO.CREATOR.createFromParcel(parcel);
        assertEquals(gif.toString(), read.toString());
    }
}
