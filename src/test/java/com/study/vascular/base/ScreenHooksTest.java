/*
 * Builds a real activity through the shared screen base with Robolectric, then checks two things.
 * The screen must have a toolbar and an already filled list. Hiding the loading dialog twice from
 * a background thread must leave it closed once the main looper has run.
 */
package com.study.vascular.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.study.vascular.R;
import com.study.vascular.TestSupport;
import com.study.vascular.ui.activity.ShowSupportDeviceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The bases run each screen's own setup hooks: intent or arguments first, then views and data. */
@RunWith(RobolectricTestRunner.class)
public class ScreenHooksTest {

    @Test
    public void screenWithToolbarFillsItsList() {
        // setup() runs the activity through create, start and resume, so the adapter count is read
        // right after the lifecycle with no extra idling.
        ShowSupportDeviceActivity screen = Robolectric.buildActivity(ShowSupportDeviceActivity.class).setup().get();
        assertNotNull(screen.findViewById(R.id.toolbar));
        RecyclerView list = screen.findViewById(R.id.rlv_support_device);
        assertTrue(list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void loadingHiddenTwiceFromAWorkerIsDismissedOnce() throws Exception {
        ShowSupportDeviceActivity screen = Robolectric.buildActivity(ShowSupportDeviceActivity.class).setup().get();
        screen.showLoading();
        // Both hide calls come from a thread other than the main one, and join() makes them finish
        // before the main looper is idled to run anything they posted.
        Thread worker = new Thread(() -> {
            screen.hideLoading();
            screen.hideLoading();
        });
        worker.start();
        worker.join();
        TestSupport.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
