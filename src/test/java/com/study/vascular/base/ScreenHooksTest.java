package com.study.vascular.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.study.vascular.R;
import com.study.vascular.ui.activity.ShowSupportDeviceActivity;
import com.study.vascular.ui.activity.UserGuideActivity;
import com.study.vascular.ui.fragment.DeviceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The bases run each screen's own setup hooks: intent or arguments first, then views and data. */
@RunWith(RobolectricTestRunner.class)
public class ScreenHooksTest {

    @Test
    public void guideBuildsItsPagesAndDotsFromItsHooks() {
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewPager);
        LinearLayout dots = guide.findViewById(R.id.ll_guide_indicators);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
    }

    @Test
    public void screenWithToolbarFillsItsList() {
        ShowSupportDeviceActivity screen = Robolectric.buildActivity(ShowSupportDeviceActivity.class).setup().get();
        assertNotNull(screen.findViewById(R.id.toolbar));
        RecyclerView list = screen.findViewById(R.id.rlv_support_device);
        assertTrue(list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void fragmentReadsItsArgumentsThenSetsUpItsViews() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DeviceFragment fragment = new DeviceFragment();
        fragment.setArguments(new Bundle());
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = fragment.getView().findViewById(R.id.tv_title);
        assertEquals(host.getString(R.string.device), title.getText().toString());
        RecyclerView supported = fragment.getView().findViewById(R.id.rcv_support_device);
        assertTrue(supported.getAdapter().getItemCount() > 0);
    }
}
