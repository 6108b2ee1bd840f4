/*
 * Checks the profile editor against the stub server. Renaming, choosing a gender and uploading a
 * cropped avatar must each reach the server's user record and also refresh the header of the mine
 * tab opened beforehand. openMine logs a user in by registering a token on the server and storing
 * it, then hosts MineFragment in a plain FragmentActivity and waits for its header. The edit
 * screen opened after that reads the same UserManager state. The avatar test walks through the
 * picker and crop activities by hand, passing each result back up the chain.
 */
package com.nornedex.comics.mine.setting.ui;

import static com.nornedex.comics.browser.ReaderTests.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelio.account.TokenStore;
import com.jalmelio.photopickerlib.crop.CropActivity;
import com.jalmelio.photopickerlib.view.ImageSelectorActivity;
import com.nornedex.comics.R;
import com.nornedex.comics.mine.MineFragment;
import com.nornedex.comics.mine.UserManager;
import com.nornedex.comics.mine.view.GenderSelectDialog;
import com.nornedex.comics.mine.view.RenameDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stub.server.MineApi;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MineEditActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        // Observers left on the UserManager singleton by earlier screens are removed, so only this
        // test's header and editor react to changes.
        UserManager.getInstance().deleteObservers();
    }

    /** Logs the user in and opens the mine tab, whose header loads the profile. */
    private FragmentActivity openMine(String userId) throws Exception {
        // Token "token-3201" maps to user "3201" on the server. The header is then awaited with
        // the nickname a fresh user has, the id behind a fixed prefix.
        server.tokens.put("token-" + userId, userId);
        TokenStore.saveToken("token-" + userId);
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its header views exist before the wait
        // starts.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MineFragment.newInstance()).commitNow();
        waitUntil(() -> ("漫友" + userId).equals(text(home, R.id.mxtools_comics_mine_header_name_tv)));
        return home;
    }

    /**
     * Reads the text of a TextView by id; it fails with an exception if the id is missing from
     * this activity or is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void renameAndGenderShowOnTheHeaderAndReachTheStandIn() throws Exception {
        FragmentActivity home = openMine("3201");
        // Opened after openMine, the editor shows the nickname already loaded for the user.
        MineEditActivity edit = Robolectric.buildActivity(MineEditActivity.class).setup().get();
        assertEquals("漫友3201", text(edit, R.id.mxtools_comics_mine_edit_name_text));

        edit.findViewById(R.id.mxtools_comics_mine_user_name_layout).performClick();
        // The click shows the rename dialog, and the test uses the dialog's fields directly.
        RenameDialog rename = (RenameDialog) ShadowDialog.getLatestDialog();
        rename.nameEdit.setText("夜读人");
        rename.sureText.performClick();
        // After the editor shows the new name, both the server's record and the header that is
        // already open must show it too.
        waitUntil(() -> "夜读人".equals(text(edit, R.id.mxtools_comics_mine_edit_name_text)));
        assertEquals("夜读人", MineApi.user("3201").get("nickname"));
        assertEquals("夜读人", text(home, R.id.mxtools_comics_mine_header_name_tv));

        edit.findViewById(R.id.mxtools_comics_mine_user_sex_layout).performClick();
        GenderSelectDialog gender = (GenderSelectDialog) ShadowDialog.getLatestDialog();
        // The woman icon picks the gender, and the choice still takes effect even though the
        // dialog is then closed with its cancel text; the server records 2 for it.
        gender.womanIcon.performClick();
        gender.cancelText.performClick();
        waitUntil(() -> "女".equals(text(edit, R.id.mxtools_comics_mine_edit_sex_textview)));
        assertEquals(2, MineApi.user("3201").get("gender"));
        ImageView headerGender = (ImageView) home.findViewById(R.id.mxtools_comics_mine_header_sex_iv);
        assertEquals(View.VISIBLE, headerGender.getVisibility());
        // The header's gender icon must become visible and be built from the female drawable.
        assertEquals(R.drawable.mine_main_header_icon_gender_female, shadowOf(headerGender.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anEmptyNameIsRefusedAndKeepsTheDialog() throws Exception {
        openMine("3202");
        MineEditActivity edit = Robolectric.buildActivity(MineEditActivity.class).setup().get();
        edit.findViewById(R.id.mxtools_comics_mine_user_name_layout).performClick();
        RenameDialog rename = (RenameDialog) ShadowDialog.getLatestDialog();
        // A whitespace-only name is refused: the dialog stays open and the server keeps the
        // default nickname.
        rename.nameEdit.setText("   ");
        rename.sureText.performClick();
        assertTrue(rename.isShowing());
        assertEquals("漫友3202", MineApi.user("3202").get("nickname"));
    }

    @Test
    public void aPickedAndCroppedAvatarUploadsAndShows() throws Exception {
        FragmentActivity home = openMine("3203");
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg");
        photo.getParentFile().mkdirs();
        // A 400x300 red bitmap is saved as a JPEG in DCIM, so the picker has a real file to crop.
        Bitmap source = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            source.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MineEditActivity edit = Robolectric.buildActivity(MineEditActivity.class).setup().get();
        // Storage permissions are granted before the avatar row is tapped, because the picker and
        // crop screens read and write files in external storage.
        shadowOf(edit.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        // the avatar row opens the picker; the photo picked there goes to the crop screen
        edit.findViewById(R.id.mxtools_comics_mine_edit_avatar_layout).performClick();
        ShadowActivity.IntentForResult toPicker = shadowOf(edit).getNextStartedActivityForResult();
        // The edit screen must start the picker for a result with request code 0x42.
        assertEquals(0x42, toPicker.requestCode);
        ImageSelectorActivity picker = Robolectric.buildActivity(ImageSelectorActivity.class, toPicker.intent).setup().get();
        // cropImage opens the crop screen for the given path, skipping the gallery grid.
        picker.cropImage(photo.getPath());
        Intent toCrop = shadowOf(picker).getNextStartedActivityForResult().intent;
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, toCrop).setup().get();
        // Idling the main looper runs the work the crop screen has posted, both before save is
        // tapped and after it, so the result is set before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        crop.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The crop result carries the cropped file's path under "photo_path"; that file is kept to
        // compare with what the server serves.
        File cropped = new File(shadowOf(crop).getResultIntent().getStringExtra("photo_path"));
        // Results go back innermost first: from crop to picker, then from picker to the edit
        // screen, each matched to the intent that started it.
        shadowOf(picker).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        shadowOf(edit).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        ImageView avatar = (ImageView) edit.findViewById(R.id.mxtools_comics_mine_edit_civ_avatar);
        waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable);
        // The expected width 300 equals the height of the 400x300 source, its shorter side.
        assertEquals(300, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
        ImageView header = (ImageView) home.findViewById(R.id.mxtools_comics_mine_header_avatar_iv);
        // The header of the mine tab must show a bitmap equal to the editor's.
        assertEquals(((BitmapDrawable) avatar.getDrawable()).getBitmap(), ((BitmapDrawable) header.getDrawable()).getBitmap());
        // the stand-in keeps the cropped picture and serves it back at the user's avatar address
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        // The avatar address stored in the server's record is fetched directly, and its bytes must
        // match the cropped file exactly.
        try (InputStream in = new URL((String) MineApi.user("3203").get("avatar")).openStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                served.write(buffer, 0, n);
            }
        }
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), served.toByteArray());
    }
}
