/*
 * Robolectric tests for two screens that take picked photos. The treatment-result screen gets a
 * date and photos, commits, and the test checks the row that lands in Parse's DIAGNOSIS_REPORT
 * class. The feedback screen gets a type, text, contact and a screenshot, writes a zip into the
 * files directory and uploads it, and the test reads the stored feedback back through
 * BridgeClient. Shared helpers do the common steps: photo writes a small PNG, pick routes chosen
 * files through the picker activity's result back to the screen, and chooseToday confirms the date
 * dialog. Permissions are granted before each test, and after each test the looper and the click
 * filter are settled.
 */
package com.study.vascular.ui.activity;

import static com.study.vascular.TestSupport.click;
import static com.study.vascular.TestSupport.idle;
import static com.study.vascular.TestSupport.signIn;
import static com.study.vascular.TestSupport.signInWithParse;
import static com.study.vascular.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.huawei.hiresearch.bridge.BridgeClient;
import com.huawei.hiresearch.bridge.model.authentication.UserSessionInfo;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.study.vascular.R;
import com.study.vascular.helper.SessionStore;
import com.study.vascular.ui.fragment.TreatResultImageFragment;
import com.study.vascular.utils.ClickFilter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * A hospital diagnosis uploaded to Parse and feedback sent to the research-platform stand-in, the
 * photos picked through the image-picker stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest {
    /**
     * The Robolectric application, used for permission grants and as the root of the cache and
     * files directories that photos, logs and zips are written to.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grant() {
        // Granted on the shadow application before each test, so the screens' permission checks
        // pass without a request round trip before the picker or camera starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /**
     * State that outlives a test in this JVM: ButterKnife takes clicks again only once the main
     * looper runs its post (Robolectric drops it after the test), and ClickFilter compares with a
     * clock that Robolectric sets back for the next test.
     */
    @After
    public void settle() {
        // Runs the main-looper tasks that are still queued before Robolectric discards them at the
        // end of the test.
        idle();
        ClickFilter.getInstance().isFastClick(null);
    }

    @Test
    public void aDateAndTwoPhotosGoUpAsOneReport() throws Exception {
        // The returned session's health code is the key the DIAGNOSIS_REPORT query filters on
        // below, so rows left by other tests are not counted.
        UserSessionInfo session = signInWithParse();

        // setup() drives create, start and resume, so the views looked up below exist and are
        // attached.
        TreatResultActivity screen = Robolectric.buildActivity(TreatResultActivity.class).setup().get();
        // The stored diagnosisTime is compared with LocalDate.now() in ISO year-month-day form, so
        // the dialog must be confirmed on its default, today's date.
        chooseToday(screen);
        // Two photos map to resultImage1 and resultImage2; the assertions below also expect no
        // resultImage3 key.
        pick(screen, photo("a.png"), photo("b.png"));
        click(screen.findViewById(R.id.btn_result_commit));
        // The commit uploads off the main thread, so the test polls until the screen finishes
        // rather than checking right after the click.
        waitFor(screen::isFinishing);

        assertEquals(screen.getString(R.string.tv_commit_treat_result_picture_success), ShadowToast.getTextOfLatestToast());
        // Exactly one report is expected for this health code, so a second commit or a retry would
        // fail the size check.
        List<ParseObject> reports = ParseQuery.getQuery("DIAGNOSIS_REPORT").whereEqualTo("healthCode", session.getHealthCode()).find();
        assertEquals(1, reports.size());
        assertEquals(LocalDate.now().toString(), reports.get(0).getString("diagnosisTime"));
        assertTrue(reports.get(0).getParseFile("resultImage1").getData().length > 0);
        assertTrue(reports.get(0).getParseFile("resultImage2").getData().length > 0);
        assertFalse(reports.get(0).has("resultImage3"));
        // Signed out again: a Parse user left signed in races the next test's sign-in.
        SessionStore.getInstance().reset();
        SessionStore.getInstance().clear();
        // Polls because Parse drops its current user only after the clear has gone through; the
        // next test's sign-in must not see this user.
        waitFor(() -> ParseUser.getCurrentUser() == null);
    }

    @Test
    public void aPhotoOpensFullScreenAndDeletedPhotosAreNotSent() throws Exception {
        TreatResultActivity screen = Robolectric.buildActivity(TreatResultActivity.class).setup().get();
        chooseToday(screen);
        File b = photo("b.png");
        LinearLayout row = pick(screen, photo("a.png"), b);
        // The row holds the two photo cells plus one more child, which is why the count is 3; the
        // same row drops to 1 once both photos are deleted.
        assertEquals(3, row.getChildCount());

        // Tapping the second photo's image records a start of PhotoViewActivity on the shadow
        // instead of launching it, so the intent is built into that activity by hand.
        row.getChildAt(1).findViewById(R.id.iv_add_image).performClick();
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), preview.getComponent().getClassName());
        ViewPager pager = Robolectric.buildActivity(PhotoViewActivity.class, preview).setup().get().findViewById(R.id.vp_img);
        // The pager gets both picked photos and opens at index 1, the photo that was tapped.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // Deleting child 0 removes the first photo; the fragment's path list then holds only b's
        // path.
        row.getChildAt(0).findViewById(R.id.iv_delete_img).performClick();
        TreatResultImageFragment images = (TreatResultImageFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(TreatResultImageFragment.class.getName());
        assertEquals(Arrays.asList(b.getPath()), images.getImagePaths());
        // Index 0 is now b's cell, so this second delete empties the photo list.
        row.getChildAt(0).findViewById(R.id.iv_delete_img).performClick();
        assertEquals(1, row.getChildCount());
        // No sign-in happens in this test, and none is needed: with no photos the commit stops at
        // a toast asking for a picture, and the screen stays open.
        click(screen.findViewById(R.id.btn_result_commit));
        assertEquals(screen.getString(R.string.tv_treat_result_picture), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void feedbackGoesUpWithItsScreenshotAndLogs() throws Exception {
        // The session token is used later to read the stored feedback back through BridgeClient.
        UserSessionInfo session = signIn();
        // LogUtils keeps writing to the log of the JVM's first test, so this phone gets a log here.
        File log = new File(app.getFilesDir(), "xlogs/app.log");
        log.getParentFile().mkdirs();
        // CREATE with APPEND adds the line whether or not the file already exists; the zip check
        // below looks for this file's entry xlogs/app.log.
        Files.write(log.toPath(), "earlier log line\n".getBytes(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        QuestionAdviceActivity screen = Robolectric.buildActivity(QuestionAdviceActivity.class).setup().get();
        // Type 2 is the choice that the stored feedback later reports as questionType "Watch".
        click(screen.findViewById(R.id.tv_type2));
        ((EditText) screen.findViewById(R.id.et_content)).setText("The watch loses its connection");
        ((EditText) screen.findViewById(R.id.et_contact)).setText("user@example.com");
        pick(screen, photo("shot.png"));

        // The upload is held back so that the zip can be read before a successful upload clears it.
        TestScheduler io = new TestScheduler();
        // Every request for the io scheduler now returns the TestScheduler, so work that the
        // commit schedules there waits until triggerActions is called.
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        try {
            click(screen.findViewById(R.id.btn_commit));
        } finally {
            // Reset in finally so later code and tests get the normal schedulers even if the click
            // throws; work already queued on io stays on the TestScheduler.
            RxJavaPlugins.reset();
        }
        // The commit writes the zip before any io work runs; zips[0] assumes at least one file
        // with this suffix exists.
        File[] zips = new File(app.getFilesDir(), "zip").listFiles((dir, name) -> name.endsWith("_logFile.zip"));
        // Nested zips are listed too, so the screenshot and the log are found even though they sit
        // inside inner zips; the list doubles as the assertion message.
        String names = names(new ZipInputStream(new FileInputStream(zips[0])));
        assertTrue(names, names.contains("shot.png\n") && names.contains("xlogs/app.log\n"));
        waitFor(() -> {
            // Each poll runs whatever is due on the held scheduler, which releases the upload,
            // until the screen finishes.
            io.triggerActions();
            return screen.isFinishing();
        });

        assertEquals(screen.getString(R.string.question_success), ShadowToast.getTextOfLatestToast());
        // The feedback is read back from the study-data endpoint with this test's session token;
        // exactly one stored entry is expected.
        List<?> stored = (List<?>) BridgeClient.call("/study/data?type=user_feedback", null, Map.class, session.getSessionToken()).get("data");
        assertEquals(1, stored.size());
        Map<?, ?> feedback = (Map<?, ?>) stored.get(0);
        assertEquals("Watch", feedback.get("questionType"));
        assertEquals("The watch loses its connection", feedback.get("questionDesc"));
        assertEquals("user@example.com", feedback.get("externalid"));
        String attachment = (String) feedback.get("logFile");
        // With logs included, the attachment field names both an image zip and a log zip.
        assertTrue(attachment.contains("_img.zip") && attachment.contains("_log.zip"));
    }

    @Test
    public void feedbackWithoutItsLogsStillCarriesItsScreenshot() throws Exception {
        UserSessionInfo session = signIn();
        QuestionAdviceActivity screen = Robolectric.buildActivity(QuestionAdviceActivity.class).setup().get();
        click(screen.findViewById(R.id.tv_type1));
        ((EditText) screen.findViewById(R.id.et_content)).setText("The result screen stays empty");
        ((EditText) screen.findViewById(R.id.et_contact)).setText("user@example.com");
        pick(screen, photo("shot.png"));
        ((CheckBox) screen.findViewById(R.id.cb_commit_log)).setChecked(false);
        click(screen.findViewById(R.id.btn_commit));
        // Polls until the upload has finished and the screen has closed.
        waitFor(screen::isFinishing);

        List<?> stored = (List<?>) BridgeClient.call("/study/data?type=user_feedback", null, Map.class, session.getSessionToken()).get("data");
        String attachment = (String) ((Map<?, ?>) stored.get(0)).get("logFile");
        assertTrue(attachment, attachment.contains("shot.png"));
    }

    @Test
    public void feedbackWithoutTextOrWithABadContactIsRefused() {
        QuestionAdviceActivity screen = Robolectric.buildActivity(QuestionAdviceActivity.class).setup().get();
        View commit = screen.findViewById(R.id.btn_commit);
        click(screen.findViewById(R.id.tv_type1));
        ((EditText) screen.findViewById(R.id.et_contact)).setText("user@example.com");
        // With no content entered the button reads as disabled, yet the click below still yields
        // the no-content toast.
        assertFalse(commit.isEnabled());
        click(commit);
        assertEquals(screen.getString(R.string.question_no_content), ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.et_content)).setText("The result screen stays empty");
        ((EditText) screen.findViewById(R.id.et_contact)).setText("not-a-contact");
        click(commit);
        assertEquals(screen.getString(R.string.question_cantact_standard), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // This button copies the number string resource to the clipboard, which the test reads
        // back as plain text.
        click(screen.findViewById(R.id.btn_goto_wechat));
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(screen.getString(R.string.wechat_number), clipboard.getText().toString());
    }

    private static void chooseToday(Activity screen) {
        // The framework DialogFragment shows under the tag "age" in the non-support fragment
        // manager, so it is looked up there rather than in getSupportFragmentManager.
        click(screen.findViewById(R.id.ll_treat_time));
        DialogFragment picker = (DialogFragment) screen.getFragmentManager().findFragmentByTag("age");
        // Confirms without touching the wheels, so the dialog's preset date, today, is taken.
        click(picker.getView().findViewById(R.id.ww_dialog_confirm));
    }

    private File photo(String name) throws IOException {
        File file = new File(app.getCacheDir(), name);
        // An 8 by 8 black RGB image written as PNG; the same name overwrites the earlier file in
        // the cache directory.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Taps the add button of the screen's photo row and chooses the files in the picker stand-in. */
    private static LinearLayout pick(Activity screen, File... files) {
        click(screen.findViewById(R.id.iv_add_upload_image));
        // The screen's request to the picker is taken from the shadow and its intent builds the
        // picker activity, so the picker sees the same extras.
        ShadowActivity.IntentForResult toPicker = shadowOf(screen).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, toPicker.intent).setup().get();
        // Needs at least one file, since files[0] is read unguarded; the others are added as
        // further ClipData items.
        ClipData chosen = ClipData.newRawUri(null, Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            chosen.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        Intent result = new Intent();
        result.setClipData(chosen);
        // The picker itself starts an activity for a result; answering that with RESULT_OK and the
        // ClipData makes the picker set its own result.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        // The picker's result code and intent are then delivered to the screen against its
        // original request, the same path a real return would take.
        shadowOf(screen).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Cleared so a later getNextStartedActivity, such as the preview start in the deletion
        // test, does not return the picker start instead.
        shadowOf(screen).clearNextStartedActivities();
        // Lets the screen's posted updates run so the photo row holds the new cells before it is
        // returned.
        idle();
        return screen.findViewById(R.id.layout_images);
    }

    /** The entry names, those inside zipped zips included, one a line. */
    private static String names(ZipInputStream zip) throws IOException {
        StringBuilder names = new StringBuilder();
        // getNextEntry returns null at the end, and moving to the next entry skips whatever of the
        // current one was left unread.
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            names.append(entry.getName()).append('\n');
            if (entry.getName().endsWith(".zip")) {
                // The inner reader consumes the current entry's bytes as a zip of its own and is
                // not closed, so the outer stream stays usable; an outer entry x.zip holding
                // shot.png gives "x.zip\nshot.png\n".
                names.append(names(new ZipInputStream(zip)));
            }
        }
        return names.toString();
    }
}
