/*
 * Drives the nickname screen end to end under Robolectric. Each test opens the profile from the
 * main screen's mine tab, taps the nickname row, and builds the edit page from the intent the
 * profile started, so extras pass through as they do in the app. Saves go through the title bar's
 * save text and then idle the main looper. Results are checked in three places: the latest toast,
 * the name the TestServer rule holds, and the profile's nickname text. The server's answer does
 * not arrive inside the click, so checks that depend on it use waitFor rather than asserting at
 * once.
 */
package com.calnelio.video.module.user;

import static com.calnelio.video.TestServer.waitFor;
import static com.calnelio.video.module.user.UserScreens.findText;
import static com.calnelio.video.module.user.UserScreens.openFromMine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.calnelio.video.TestServer;
import com.calnelio.video.lib.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NickNameModifyActivityTest {

    /**
     * The toast for a name of the wrong length. A hanzi counts as two, so plain letters may run
     * from 4 to 20 and hanzi from 2 to 10.
     */
    private static final String LENGTH_MESSAGE = "请输入4-20个字符，一个汉字为2个字符";

    /**
     * A new rule per test. Its get() gives the record that saves reach, and the name there starts
     * as null, as the first test checks.
     */
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void changesTheNickNameFromTheProfile() throws Exception {
        UserCenterActivity profile = openFromMine(R.id.row_user, UserCenterActivity.class);
        TextView shown = profile.findViewById(R.id.tv_nick_name);
        // With no name on the server, the profile shows its not-set text.
        assertEquals("未设置", shown.getText().toString());
        NickNameModifyActivity page = openNickName(profile);

        // An empty field gets its own prompt rather than the length message.
        save(page, "");
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        // abc counts 3, one below the minimum of 4, so the length message shows.
        save(page, "abc");
        assertEquals(LENGTH_MESSAGE, ShadowToast.getTextOfLatestToast());
        // Neither refused save reached the server, since the name there is still null.
        assertNull(server.get().getNickName());

        // Three hanzi count 6, which is inside 4 to 20, so this save is sent.
        save(page, "新名字");
        // The profile shows the new name only after the server has answered, hence the wait.
        waitFor(() -> "新名字".equals(shown.getText().toString()));
        assertEquals("新名字", server.get().getNickName());
        // A dialog confirms the save while the page is still open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(page.isFinishing());
        // Advancing the main looper's clock by 1.5 s runs the delayed close, which also dismisses
        // the dialog; the check above shows the page did not close before that.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(page.isFinishing());
        assertFalse(dialog.isShowing());

        // The profile passes the new name on; saved unchanged, the page closes at once, not after a request.
        NickNameModifyActivity again = openNickName(profile);
        // The field starts out holding the current name.
        assertEquals("新名字", ((EditText) again.findViewById(R.id.et_nickName)).getText().toString());
        save(again, "新名字");
        assertTrue(again.isFinishing());
    }

    /**
     * Leaving while the save is still in flight must show no dialog on a finished page, yet the
     * profile still receives the new name.
     */
    @Test
    public void leavingBeforeTheAnswerShowsNoDialogButTheProfileGetsTheName() throws Exception {
        UserCenterActivity profile = openFromMine(R.id.row_user, UserCenterActivity.class);
        TextView shown = profile.findViewById(R.id.tv_nick_name);
        NickNameModifyActivity page = openNickName(profile);
        ((EditText) page.findViewById(R.id.et_nickName)).setText("新名字");
        // Clicked directly rather than through save(), which would idle the main looper before the
        // back tap.
        findText(page.findViewById(R.id.titleBar), "保存").performClick();
        // The user goes back before the server answers.
        findText(page.findViewById(R.id.titleBar), "返回").performClick();
        // Back finishes the page at once, before any answer has come.
        assertTrue(page.isFinishing());
        waitFor(() -> "新名字".equals(shown.getText().toString()));
        // Robolectric clears the latest dialog between tests, so null here means this test showed
        // none.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Worked lengths, with a hanzi counting two: 4 and 20 letters pass and 21 fails; 7 hanzi (14)
     * pass and 11 hanzi (22) fail.
     */
    @Test
    public void lengthCountsAHanziAsTwoFromFourToTwenty() throws Exception {
        NickNameModifyActivity page = openNickName(openFromMine(R.id.row_user, UserCenterActivity.class));
        save(page, "abcd");
        // Waiting on the server proves the request went out; the refused save below relies on this
        // name having been stored.
        waitFor(() -> "abcd".equals(server.get().getNickName()));
        save(page, "abcdefghijklmnopqrst");
        waitFor(() -> "abcdefghijklmnopqrst".equals(server.get().getNickName()));
        // Cleared so that the latest toast can only come from the next save.
        ShadowToast.reset();
        save(page, "abcdefghijklmnopqrstu");
        assertEquals(LENGTH_MESSAGE, ShadowToast.getTextOfLatestToast());
        // The refused 21-letter name never replaced the stored 20-letter one.
        assertEquals("abcdefghijklmnopqrst", server.get().getNickName());

        save(page, "七个汉字的昵称");
        waitFor(() -> "七个汉字的昵称".equals(server.get().getNickName()));
        ShadowToast.reset();
        save(page, "十一个汉字组成的长昵称");
        assertEquals(LENGTH_MESSAGE, ShadowToast.getTextOfLatestToast());
        assertEquals("七个汉字的昵称", server.get().getNickName());
    }

    /**
     * Taps the profile's nickname row and builds the page from the exact intent that was started,
     * so extras such as the current name reach the page. setup() takes the page through create,
     * start and resume.
     */
    private static NickNameModifyActivity openNickName(UserCenterActivity profile) {
        profile.findViewById(R.id.rl_nick_name).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals(NickNameModifyActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NickNameModifyActivity.class, intent).setup().get();
    }

    /** Types text and taps 保存. */
    private static void save(NickNameModifyActivity page, String text) {
        ((EditText) page.findViewById(R.id.et_nickName)).setText(text);
        findText(page.findViewById(R.id.titleBar), "保存").performClick();
        // Runs the work the click posted to the main thread, such as a toast. It does not wait for
        // a server answer; the tests use waitFor for that.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
