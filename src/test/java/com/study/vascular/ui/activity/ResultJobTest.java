/*
 * Robolectric tests with native graphics, so views really render and their pixels can be counted.
 * Before each test a fresh account and a DetectResult stamped with the current second are set up;
 * ECG and PPG samples built from a synthetic wave share that account and time. open builds a
 * result screen and waits until a chosen strip has drawn dark pixels, and assertTracesDrawn then
 * checks for enough black ECG and blue PPG pixels. The tests cover the fresh-result screen with
 * its Parse uploads, the report from local or downloaded samples, the written share picture and
 * its share-sheet intent, and the symptoms panel.
 */
package com.study.vascular.ui.activity;

import static com.study.vascular.TestSupport.signIn;
import static com.study.vascular.TestSupport.signInWithParse;
import static com.study.vascular.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.parse.ParseQuery;
import com.study.vascular.R;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.persistence.bean.DaoSession;
import com.study.vascular.persistence.bean.DayDetectDao;
import com.study.vascular.persistence.bean.DetectResult;
import com.study.vascular.persistence.bean.DetectResultDao;
import com.study.vascular.persistence.bean.EcgBean;
import com.study.vascular.persistence.bean.PpgBean;
import com.study.vascular.persistence.bean.UserInfoBean;
import com.study.vascular.persistence.dao.DayDetectStore;
import com.study.vascular.persistence.dao.DetectResultStore;
import com.study.vascular.persistence.dao.EcgStore;
import com.study.vascular.persistence.dao.PpgStore;
import com.study.vascular.persistence.devices.DatabaseManager;
import com.study.vascular.ui.guide.SymptomsPanel;
import com.study.vascular.upload.HiResearchUploader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/** A fresh result's screen and uploads, a result's full report (local or downloaded samples) and its shared picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultJobTest {
    /**
     * A random id per test, so stored samples, results and Parse rows from other tests never match
     * this account.
     */
    private String accountId;
    /**
     * Built fresh before each test; one test shifts its time, which only that test sees.
     */
    private DetectResult result;

    @Before
    public void signedIn() {
        // Registers block counts for the files directory, so a StatFs on that path reports free
        // and available blocks instead of empty stats.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100_000, 100_000, 100_000);
        // The database must be initialised before any Store or DAO is used below.
        DatabaseManager.getInstance().init(RuntimeEnvironment.getApplication());
        accountId = "acc-" + UUID.randomUUID();
        // The user info is set before any screen is built, and its account id is the one every
        // bean and query in this class uses.
        UserInfoManager.getInstance().setUserInfo(new UserInfoBean(accountId, 1L, "study-" + accountId, 0, 1, 45,
                "1980-01-01", 175, 70, "Ann", "", "", 1, "", ""));
        // Truncated to whole seconds, so 12345 ms becomes 12000; the ECG and PPG beans take this
        // same time.
        long time = System.currentTimeMillis() / 1000 * 1000;
        // Pulse 72 and speed 8.25 are the values the screens and the Parse rows are checked
        // against.
        result = new DetectResult(time, accountId, 8.25f, 1, 1, 72, "1_45_175_70", "", DetectResult.NOT_UPLOADED);
    }

    @Test
    public void freshResultIsShownSavedAndUploadedWithTheDaySummary() throws Exception {
        signInWithParse();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetectResultActivity.class)
                .putExtra("result", result).putExtra("from", 2);
        Activity screen = Robolectric.buildActivity(DetectResultActivity.class, intent).setup().get();
        // Runs the posts that the screen queued during setup before its views and the store are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("72 bpm", ((TextView) screen.findViewById(R.id.pulse_value)).getText().toString());
        assertNotNull(DetectResultStore.getInstance().queryByTime(result.getTime()));
        // The day summary goes up after the result, and is marked "1" once Parse has it.
        waitFor(() -> "1".equals(DayDetectStore.getInstance().queryLast(accountId).getUploadState()));
        assertEquals(72, ParseQuery.getQuery("DETECT_RESULT").whereEqualTo(DetectResultDao.Properties.AccountId.name, accountId)
                .getFirst().getInt(DetectResultDao.Properties.Pulse.name));
        // 8.25 is the day's maximum because it is the only result; the double comparison allows
        // 0.01.
        assertEquals(8.25, ParseQuery.getQuery("DAY_DETECT").whereEqualTo(DayDetectDao.Properties.AccountId.name, accountId)
                .getFirst().getDouble(DayDetectDao.Properties.Max.name), 0.01);
    }

    @Test
    public void reportAndWavesShowTheStoredSamples() {
        EcgStore.getInstance().saveAll(Collections.singletonList(ecg()));
        PpgStore.getInstance().save(ppg());
        // Samples are saved locally first, so the report can draw them without a network call.
        Activity report = open(ReportResultActivity.class, R.id.ecg_chart_one);
        assertEquals("72 bpm", ((TextView) report.findViewById(R.id.pulse_value)).getText().toString());
        // 8.25 is shown with one decimal and rounds to 8.3.
        assertEquals("8.3 m/s", ((TextView) report.findViewById(R.id.pulse_speed)).getText().toString());
        assertTracesDrawn(report, R.id.ecg_chart_six, R.id.ppg_chart_six);
        Activity wave = open(WaveActivity.class, R.id.ecg_wave_view);
        assertTracesDrawn(wave, R.id.ecg_wave_view, R.id.ecg_wave_view);
    }

    @Test
    public void reportDownloadsTheSamplesFromThePlatform() {
        signIn();
        EcgStore.getInstance().saveAll(Collections.singletonList(ecg()));
        PpgStore.getInstance().save(ppg());
        // Uploads the pending ECG and PPG, then waits until both stored beans are flagged as
        // uploaded.
        HiResearchUploader.getInstance().uploadPendingEcgFilter();
        DaoSession db = DatabaseManager.getInstance().getDaoSession();
        waitFor(() -> db.getEcgBeanDao().loadAll().get(0).getIsupload() && db.getPpgBeanDao().loadAll().get(0).getIsupload());
        // Local samples are deleted, so the report can draw only after downloading them from the
        // platform.
        db.getEcgBeanDao().deleteAll();
        db.getPpgBeanDao().deleteAll();

        Activity report = open(ReportResultActivity.class, R.id.ecg_chart_one);
        assertTracesDrawn(report, R.id.ecg_chart_one, R.id.ppg_chart_one);
    }

    @Test
    public void shareWritesThePictureAndOffersTheShareSheet() throws Exception {
        EcgStore.getInstance().saveAll(Collections.singletonList(ecg()));
        PpgStore.getInstance().save(ppg());
        Activity share = open(ShareReportActivity.class, R.id.ecg_share_one);
        assertTracesDrawn(share, R.id.ecg_share_one, R.id.ppg_share_three);
        share.findViewById(R.id.tv_share).performClick();
        AtomicReference<Intent> chooser = new AtomicReference<>();
        // getNextStartedActivity consumes what it returns, so updateAndGet keeps the first
        // non-null intent across polls instead of losing it.
        waitFor(() -> chooser.updateAndGet(i -> i != null ? i : shadowOf(share).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser.get().getAction());
        // The chooser wraps the send intent, whose stream URI ends in the picture's file name
        // under files/images.
        Uri uri = chooser.get().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        File png = new File(share.getFilesDir(), "images/" + uri.getLastPathSegment());
        byte[] bytes = Files.readAllBytes(png.toPath());
        Bitmap picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertNotNull(png.getPath(), picture);
        // More than 1000 blue pixels means the PPG strips made it into the written picture, not
        // just the screen.
        assertTrue("PPG strips in the picture", count(picture, true) > 1000);
    }

    @Test
    public void shareWithAStreamMissingEndsTheLoading() {
        signIn();
        // ECG stored, PPG neither stored nor on the platform: the ECG alone is shown
        EcgStore.getInstance().saveAll(Collections.singletonList(ecg()));
        open(ShareReportActivity.class, R.id.ecg_share_one);
        // The loading dialog must be dismissed once the ECG alone is drawn, even though no PPG
        // exists anywhere.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // offline with nothing stored: the failure is told
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // One second later no stored ECG matches the result's time, and with no network nothing
        // can be fetched.
        result.setTime(result.getTime() + 1000);
        Robolectric.buildActivity(ShareReportActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShareReportActivity.class)
                .putExtra("result", result)).setup();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Both streams are missing and offline, so the screen ends its loading with the
        // share-failure toast.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.share_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void symptomsShownAgainAreHeldOnceSoUncheckingClearsThem() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout container = new LinearLayout(screen);
        SymptomsPanel panel = new SymptomsPanel(screen, container);
        AtomicReference<String> chosen = new AtomicReference<>();
        panel.setOnSelectListener(new SymptomsPanel.OnSymptomSelectListener() {
            @Override
            public void onSelectionChanged(String userSymptoms) {
                chosen.set(userSymptoms);
            }

            @Override
            public void onCommit(String userSymptoms) {
            }
        });
        String symptom = screen.getResources().getStringArray(R.array.ecg_select_symptoms)[0];
        // The reported symptoms are a JSON list with one entry, the first string of the symptom
        // array.
        String reported = new Gson().toJson(Collections.singletonList(symptom));
        panel.showReported(reported);
        // The same list goes to both calls; held twice, unchecking would leave one copy, and the
        // listener would report something other than "[]".
        panel.showCommit(reported);
        CheckBox box = checkBox(container, symptom);
        assertTrue(box.isChecked());
        box.setChecked(false);
        assertEquals("[]", chosen.get());
    }

    /**
     * Depth-first search by exact text; returns null when no CheckBox in the tree matches.
     */
    private static CheckBox checkBox(View view, String text) {
        if (view instanceof CheckBox && ((CheckBox) view).getText().toString().equals(text)) {
            return (CheckBox) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CheckBox found = checkBox(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Activity open(Class<? extends Activity> screen, int strip) {
        // Extra "from" 2 is passed to every screen opened here, as in the fresh-result test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("result", result).putExtra("from", 2);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Waits until the strip has drawn at least one black pixel, which means its samples have
        // loaded.
        waitFor(() -> count(draw(activity.findViewById(strip)), false) > 0);
        return activity;
    }

    private static void assertTracesDrawn(Activity activity, int ecgStrip, int ppgStrip) {
        // Over 50 matching pixels counts as a trace; a blank or only partly loaded strip stays far
        // below that.
        assertTrue("ECG trace", count(draw(activity.findViewById(ecgStrip)), false) > 50);
        assertTrue("PPG trace", count(draw(activity.findViewById(ppgStrip)), true) > 50);
    }

    private static Bitmap draw(View view) {
        // Needs a laid-out view, since createBitmap throws on zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Pixels of the black ECG trace, or of the blue PPG trace. */
    private static int count(Bitmap bitmap, boolean blue) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
                // Only near-opaque pixels with alpha over 200 count. Blue means blue exceeds red
                // by over 100, as in (0,0,255); black means all three channels under 40.
                if ((c >>> 24) > 200 && (blue ? b > r + 100 : r < 40 && g < 40 && b < 40)) {
                    n++;
                }
            }
        }
        return n;
    }

    private EcgBean ecg() {
        EcgBean bean = new EcgBean();
        bean.setAccountId(accountId);
        bean.setTime(result.getTime());
        // The key is built once the account id and time are set.
        bean.buildKey();
        // 15000 samples with period 400 give 37.5 beats.
        bean.setEcgDataL(wave(15000, 400));
        return bean;
    }

    private PpgBean ppg() {
        PpgBean bean = new PpgBean();
        bean.setAccountId(accountId);
        bean.setTime(result.getTime());
        bean.buildKey();
        // 3000 samples with period 80 also give 37.5 beats.
        bean.setPpgDataL(wave(3000, 80));
        return bean;
    }

    /** A beat every period samples. */
    private static List<Double> wave(int size, int period) {
        List<Double> data = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // sin to the 8th power is never negative and peaks at 1 halfway through each period;
            // for period 400 it is 0 at samples 0 and 400 and 1 at sample 200.
            data.add(Math.pow(Math.sin(Math.PI * i / period), 8));
        }
        return data;
    }
}
