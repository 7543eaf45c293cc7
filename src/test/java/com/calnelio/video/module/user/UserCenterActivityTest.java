/*
 * Checks the avatar change on the profile screen: picking from the album, cropping, uploading and
 * showing the result. The test plays both outside apps by reading each started-for-result intent
 * and feeding an answer back with receiveResult. This fixes the order of steps: the album answer
 * comes first, then the crop request it causes. Native graphics mode gives real pixels, which both
 * the decode of the uploaded bytes and the on-screen pixel checks rely on.
 */
package com.calnelio.video.module.user;

import static com.calnelio.video.TestServer.waitFor;
import static com.calnelio.video.module.user.UserScreens.openFromMine;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelio.video.TestServer;
import com.calnelio.video.lib.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserCenterActivityTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void uploadsAnAlbumImageAfterTheCrop() throws Exception {
        UserCenterActivity profile = openFromMine(R.id.row_user, UserCenterActivity.class);
        assertEquals("未绑定", ((TextView) profile.findViewById(R.id.tv_phone)).getText().toString());
        ImageView avatar = profile.findViewById(R.id.iv_avator);
        // Read before any change. The expected value below is built with Color.rgb from the red
        // channel alone, so it has equal channels and alpha 255; the check therefore proves the
        // placeholder is both grey and opaque.
        int placeholder = centre(avatar);
        // The layout's placeholder: an opaque grey disc.
        assertEquals(Color.rgb(Color.red(placeholder), Color.red(placeholder), Color.red(placeholder)), placeholder);

        profile.findViewById(R.id.rl_avator).performClick();
        // Item 1 of the chooser is the one that starts the album pick checked next.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity screen = shadowOf(profile);
        ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
        // The album pick uses request code 901; the crop checked below uses 903.
        assertEquals(901, pick.requestCode);
        // The album app answers with the Uri of the chosen image.
        Uri chosen = Uri.fromFile(new File(profile.getCacheDir(), "chosen.jpg"));
        // receiveResult hands the answer to the profile's onActivityResult, which in turn starts
        // the crop.
        screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(chosen));

        ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
        assertEquals(903, crop.requestCode);
        // The crop is asked to work on the very Uri the album returned.
        assertEquals(chosen, crop.intent.getData());
        // The crop app answers with the cropped square inline (Robolectric's MediaStore.getBitmap
        // would not decode a Uri answer).
        Bitmap cropped = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.RED);
        screen.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        // The avatar bytes appear on the server only once the upload lands, hence the wait.
        waitFor(() -> server.get().getAvatar() != null);
        Bitmap uploaded = BitmapFactory.decodeByteArray(server.get().getAvatar(), 0, server.get().getAvatar().length);
        // A width of 120 shows the cropped square was sent at its own size.
        assertEquals(120, uploaded.getWidth());
        // near() absorbs the JPEG drift: for example, 250, 4, 3 becomes 255, 0, 0, which equals
        // Color.RED.
        assertEquals(Color.RED, near(uploaded.getPixel(60, 60)));
        waitFor(() -> "上传头像成功".equals(ShadowToast.getTextOfLatestToast()));
        // Glide shows the saved file; the cross-fade starts at the next frame drawn.
        waitFor(() -> avatar.getDrawable() instanceof TransitionDrawable);
        // This draw only starts the fade, and its result is ignored.
        centre(avatar);
        // Running a second of queued frames lets the fade finish, so only the new image remains.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Color.RED, near(centre(avatar)));
    }

    /** The pixel in the middle of the view as drawn. */
    private static int centre(ImageView view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /** JPEG shifts colours a little: rounds each channel to 0 or 255. */
    private static int near(int color) {
        // Integer division sends channel values 0 to 127 to 0 and 128 to 255 to 255; alpha is kept
        // as it is.
        return Color.argb(Color.alpha(color), Color.red(color) / 128 * 255, Color.green(color) / 128 * 255,
                Color.blue(color) / 128 * 255);
    }
}
