/*
 * Shows a swipeable three-page introduction, each page built from a title, a description and an
 * image resource, with a row of dot indicators tracking the current page. The begin button appears
 * only on the last page; it returns RESULT_OK to the caller and closes the screen. With back
 * ignored, that button is the only way out. parseIntent must build the page list before initViews,
 * because both the indicators and the adapter read it.
 */
package com.study.vascular.ui.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.study.common.utils.DensityUtils;
import com.study.vascular.R;
import com.study.vascular.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:用户指南
 */
public class UserGuideActivity extends BaseActivity {

    @BindView(R.id.viewPager)
    ViewPager mViewPager;
    @BindView(R.id.ll_guide_indicators)
    LinearLayout llGuideIndicators;
    @BindView(R.id.tv_guide_begin)
    TextView tvGuideBegin;
    private List<GuideItem> guideItems;
    /**
     * Index of the page whose dot is selected; onPageSelected uses it to clear the old dot before
     * marking the new one.
     */
    private int currentPage = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_guide;
    }

    @Override
    public void parseIntent(Intent intent) {
        guideItems = buildGuideItems();
    }

    /**
     * The list order is the page order, and the begin button is tied to the last index.
     */
    private static List<GuideItem> buildGuideItems() {
        List<GuideItem> guideItems = new ArrayList<>(3);
        guideItems.add(new GuideItem(R.string.guide_title_1, R.string.guide_description_1, R.drawable.img_user_guide_1));
        guideItems.add(new GuideItem(R.string.guide_title_2, R.string.guide_description_2, R.drawable.img_user_guide_2));
        guideItems.add(new GuideItem(R.string.guide_title_3, R.string.guide_description_3, R.drawable.img_user_guide_3));
        return guideItems;
    }

    @Override
    public void initViews() {
        // Indicators are added before the adapter is set, so a dot exists at each page index by
        // the time the first one is selected below.
        addIndicators();

        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // guideItems must already be built by parseIntent before the adapter is used.
                return guideItems.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // The container is passed only for layout params and the view is added explicitly.
                // The view itself is the key returned to the pager, which isViewFromObject
                // compares by identity and destroyItem removes.
                View itemView = LayoutInflater.from(getActivityContext()).inflate(R.layout.item_guide, container, false);
                TextView tvTitle = itemView.findViewById(R.id.tv_guide_title);
                TextView tvDescription = itemView.findViewById(R.id.tv_guide_description);
                ImageView iv = itemView.findViewById(R.id.iv_guide);
                tvTitle.setText(getActivityContext().getString(guideItems.get(position).titleRes));
                tvDescription.setText(getActivityContext().getString(guideItems.get(position).getDescriptionRes()));
                iv.setImageResource(guideItems.get(position).getImageRes());
                container.addView(itemView);
                return itemView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });

        // Marks the starting page's dot; after this, onPageSelected changes the dots only when the
        // page switches.
        llGuideIndicators.getChildAt(currentPage).setSelected(true);
    }

    private void addIndicators() {
        // Each dot is an 8 dp square; dp2px converts that to pixels for the screen density, and
        // one LayoutParams object is shared by all dots.
        int w = DensityUtils.dp2px(8);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w);
        for (int i = 0; i < guideItems.size(); i++) {
            View indicator = new View(this);
            indicator.setBackgroundResource(R.drawable.bg_guide_point);
            llGuideIndicators.addView(indicator, params);
        }
    }

    @Override
    public void initData() {
        tvGuideBegin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK is what SplashActivity checks before recording the guide as seen and
                // starting sign-in.
                setResult(RESULT_OK);
                finish();
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Example: swiping from page 0 to 1 clears dot 0 and selects dot 1; selecting the
                // same page again changes nothing.
                if (currentPage != position) {
                    llGuideIndicators.getChildAt(currentPage).setSelected(false);
                    llGuideIndicators.getChildAt(position).setSelected(true);
                    currentPage = position;
                }
                // With three items the button shows only on index 2. INVISIBLE keeps its space, so
                // the layout does not shift between pages.
                if (position == guideItems.size() - 1) {
                    tvGuideBegin.setVisibility(View.VISIBLE);
                } else {
                    tvGuideBegin.setVisibility(View.INVISIBLE);

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    /**
     * Back is ignored so the guide can only be left through the begin button, which means the
     * caller always gets RESULT_OK.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Holds the three resource ids of one page; the adapter reads titleRes directly and the other
     * two through getters.
     */
    private static class GuideItem {

        private int titleRes;
        private int descriptionRes;
        private int imageRes;

        GuideItem(int titleRes, int descriptionRes, int imageRes) {
            this.titleRes = titleRes;
            this.descriptionRes = descriptionRes;
            this.imageRes = imageRes;
        }

        public int getDescriptionRes() {
            return descriptionRes;
        }

        public int getImageRes() {
            return imageRes;
        }
    }

}
