/*
 * Drives the pairing screen, the devices tab and the device detail screen against the StandInWatch
 * device, each test first calling phoneReady to set the watch state and the phone's Bluetooth,
 * Health package and storage. A bare FragmentActivity hosts the tab and dialogs and records the
 * activities the code starts, which the tests then build from those intents. idleASecond advances
 * the main looper between steps so posted work and EventBus deliveries run. tearDown clears the
 * watch.state property and the sticky EventBusBean so neither leaks into the next test.
 */
package com.study.vascular.watch;

import static com.study.vascular.TestSupport.bondedWatch;
import static com.study.vascular.TestSupport.idleASecond;
import static com.study.vascular.TestSupport.phoneReady;
import static com.study.vascular.TestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.study.vascular.R;
import com.study.vascular.core.connect.BltDevice;
import com.study.vascular.core.connect.BltDeviceManager;
import com.study.vascular.core.connect.DevicesManager;
import com.study.vascular.helper.AccountManager;
import com.study.vascular.model.EventBusBean;
import com.study.vascular.persistence.devices.SupportDeviceProvider;
import com.study.vascular.ui.activity.DeviceDetailActivity;
import com.study.vascular.ui.activity.DevicePairDetailActivity;
import com.study.vascular.ui.fragment.DeviceFragment;
import com.study.vascular.ui.fragment.GuideHealthDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Pairing, the devices tab and the device detail screen with the stand-in watch. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        System.clearProperty("watch.state");
        // A sticky event left behind would be replayed to any subscriber that registers in a later
        // test.
        EventBus.getDefault().removeStickyEvent(EventBusBean.class);
    }

    /**
     * A new host for each test, because JUnit creates a fresh instance of the class for every test
     * method.
     */
    private final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    /** The devices tab as MainActivity adds it (with its arguments). */
    private RecyclerView devicesTab() {
        DeviceFragment tab = new DeviceFragment();
        tab.setArguments(new Bundle());
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // Lets the fragment's start-up work and events run before the list is read.
        idleASecond();
        RecyclerView list = host.findViewById(R.id.rcv_device_conn);
        // Measured and laid out by hand because nothing draws the host; a RecyclerView adds its
        // item views only during layout, so getChildAt(0) in the tests depends on this.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void pairingConnectsTheWatchAndRemoveTakesItOff() throws Exception {
        phoneReady("worn");
        // start() only records an intent on the host; the test then builds that intent into a real
        // activity.
        DevicePairDetailActivity.start(host, SupportDeviceProvider.getSupportDevices().get(0));
        Intent pair = shadowOf(host).getNextStartedActivity();
        DevicePairDetailActivity pairing = Robolectric.buildActivity(DevicePairDetailActivity.class, pair).setup().get();
        idleASecond();
        LinearLayout found = pairing.findViewById(R.id.ll_pair_devices);
        // With the watch worn, exactly one device must be offered for pairing.
        assertEquals(1, found.getChildCount());
        found.getChildAt(0).performClick();
        idleASecond();
        pairing.findViewById(R.id.btn_pair_connect).performClick();
        idleASecond();
        // A successful connect closes the pairing screen.
        assertTrue(pairing.isFinishing());

        RecyclerView list = devicesTab();
        // The tab is created only after pairing, so it has to pick up the saved device when it
        // opens.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(shows(list, app.getString(R.string.device_connected)));

        BltDevice watch = BltDeviceManager.getInstance().getLastDevice();
        DeviceDetailActivity.start(host, watch);
        DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue(shows(detail.getWindow().getDecorView(), app.getString(R.string.device_connected)));
        // a state event posted from a worker thread is handled on the main thread
        AccountManager.setState(0);
        Thread worker = new Thread(() -> EventBus.getDefault().post(watch));
        worker.start();
        // join makes sure the post has happened before the looper runs; the handler then runs
        // during idleASecond, on the main thread.
        worker.join();
        idleASecond();
        assertEquals(2, AccountManager.getState());
        detail.findViewById(R.id.btn_remove).performClick();
        idleASecond();
        // Remove asks for confirmation in a dialog; confirming it removes the device and finishes
        // the detail screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.ww_dialog_confirm).performClick();
        idleASecond();
        assertTrue(detail.isFinishing());
        assertTrue(BltDeviceManager.getInstance().getDevices().isEmpty());
        // The list built before the detail screen opened empties as well, so the tab follows the
        // removal.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void connectingADisconnectedWatchShowsWhereToConnectIt() {
        phoneReady("disconnected");
        // Saved as a bonded device, so the tab lists it without going through pairing.
        BltDeviceManager.getInstance().saveDevice(bondedWatch());
        RecyclerView list = devicesTab();
        list.getChildAt(0).findViewById(R.id.tv_device_connect).performClick();
        idleASecond();
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                app.getString(R.string.forward_to_huawei_health)));
        assertEquals(3, BltDeviceManager.getInstance().getLastDevice().getDeviceConnectState());
    }

    @Test
    public void aWatchFoundBeforeTheTabOpensGetsItsGuideCard() {
        phoneReady("worn");
        AccountManager.setConnectState(3);
        // The scan's sticky event 12, replayed when the tab registers.
        EventBusBean found = new EventBusBean(12);
        found.setObject(bondedWatch());
        EventBus.getDefault().postSticky(found);
        devicesTab();
        // bondedWatch() builds a new device on each call, so the device names are compared rather
        // than the objects.
        assertEquals(bondedWatch().getDeviceName(), ((TextView) host.findViewById(R.id.tv_device_title)).getText().toString());
    }

    @Test
    public void aConnectErrorAfterThePairDialogIsCancelledIsDropped() {
        phoneReady("disconnected");
        BltDeviceManager.getInstance().saveDevice(bondedWatch());
        DevicesManager.getInstance().setDeviceType(bondedWatch().getProductType());
        GuideHealthDialog dialog = new GuideHealthDialog(bondedWatch());
        dialog.show(host.getSupportFragmentManager(), "GuideHealthDialog");
        // show() only schedules a transaction; running it now creates the dialog, so getDialog()
        // is not null.
        host.getSupportFragmentManager().executePendingTransactions();
        dialog.getDialog().findViewById(R.id.tv_device_pare).performClick();
        // Cancel comes right after pair with no idle between them, so the connect error from the
        // disconnected watch arrives after the dialog is closed.
        dialog.getDialog().findViewById(R.id.tv_device_cancel).performClick();
        host.getSupportFragmentManager().executePendingTransactions();
        // Runs the late connect result; an exception thrown while it is handled fails the test
        // here.
        idleASecond();
        assertNull(host.getFragmentManager().findFragmentByTag("GuideHealthDialog"));
    }
}
