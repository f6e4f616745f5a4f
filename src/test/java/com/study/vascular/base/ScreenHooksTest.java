package com.study.vascular.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.study.vascular.R;
import com.study.vascular.ui.activity.UserGuideActivity;
import com.study.vascular.ui.fragment.DetectErrorFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The bases run each screen's own setup hooks: intent and arguments first, then views. */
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
    public void fragmentShowsTheErrorCodeFromItsArguments() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, DetectErrorFragment.newInstance(16, "")).commitNow();
        assertEquals(View.VISIBLE, host.findViewById(R.id.lav_result).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.redetect_view).getVisibility());
    }
}
