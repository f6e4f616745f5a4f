/*
 * Shows a swipeable, full-screen gallery of images whose URLs arrive in the launching intent,
 * opening on the image the caller marked as current. parseIntent pulls the URL list and the
 * current URL out of the bundle extra. initViews builds a pager adapter sized to that list and
 * jumps to the matching page, and the inner adapter creates one zoomable PhotoView per page on
 * demand. The adapter reads the outer activity's imageUrls, so the list must be filled before any
 * page is created.
 */
package com.study.vascular.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.chrisbanes.photoview.PhotoView;
import com.study.vascular.R;
import com.study.vascular.base.BaseActivity;
import com.study.vascular.ui.view.PhotoViewPager;

import java.util.List;

public class PhotoViewActivity extends BaseActivity {

    @BindView(R.id.vp_img)
    PhotoViewPager mVpImg;
    private PagerAdapter pagerAdapter;
    private List<String> imageUrls;
    private String currentImageUrl;

    /**
     * Keys a caller must use inside the Bundle stored under the "bundle" intent extra: the URL
     * list is read as a Serializable and the current URL as a String.
     */
    public static String imagesExtraKey = "key_imgs";
    public static String currentImageExtraKey = "key_current_img";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initViews() {
        pagerAdapter = new PhotoPagerAdapter(imageUrls.size());
        mVpImg.setAdapter(pagerAdapter);
        // Stops at the first index whose URL equals currentImageUrl; with no match, or a null
        // current URL, the pager stays on page 0.
        for (int i = 0; i < imageUrls.size(); i++) {
            String url = imageUrls.get(i);
            if (url.equals(currentImageUrl)){
                mVpImg.setCurrentItem(i);
                break;
            }
        }

    }

    @Override
    public void parseIntent(Intent intent) {
        Bundle bundle = intent.getBundleExtra("bundle");
        imageUrls = (List<String>) bundle.getSerializable(imagesExtraKey);
        currentImageUrl = bundle.getString(currentImageExtraKey);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_photo_view;
    }

    class PhotoPagerAdapter extends PagerAdapter {

        private int count;

        PhotoPagerAdapter(int count) {
            this.count = count;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new PhotoView. Glide skips both the memory and the disk cache, so
            // every visit to a page loads the image again.
            PhotoView photoView = new PhotoView(activity);
            String url = imageUrls.get(position);
            // An empty or null URL still adds the PhotoView, which leaves a blank page rather than
            // a missing one.
            if (!TextUtils.isEmpty(url)){
                Glide.with(activity)
                        .load(url).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(photoView);
            }
            container.addView(photoView);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough here.
            return view == o;
        }
    }
}
