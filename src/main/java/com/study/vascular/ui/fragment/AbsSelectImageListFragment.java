/*
 * Lets the user pick images with a multi-image selector and shows each picked path as a thumbnail
 * placed before an add button. A tap on the add button passes the click filter and reaches
 * addImage. addImage opens the selector when storage and camera permissions are both held, or
 * requests them under code 10001 when they are not. The selector starts with the current paths
 * preselected and returns under request code 1. handleAlbumResult then rebuilds both the layout
 * and imagePaths from the returned list. Subclasses supply the maximum count, the item layout
 * parameters and the item styling.
 */
package com.study.vascular.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.study.common.log.LogUtils;
import com.study.vascular.utils.ClickFilter;
import com.study.vascular.utils.ToastUtils;
import com.study.vascular.R;
import com.study.vascular.base.BaseFragment;
import com.study.vascular.ui.activity.PhotoViewActivity;
import com.study.vascular.utils.ActivityNavigator;
import com.study.vascular.utils.GsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public abstract class AbsSelectImageListFragment extends BaseFragment {

    @BindView(R.id.layout_images)
    protected LinearLayout mLayoutImages;
    @BindView(R.id.iv_add_upload_image)
    protected ImageView mIvAdd;

    /**
     * Holds the picked paths in display order. The same live list is preselected in the selector,
     * sent to the preview screen, shrunk by delete taps and returned by getImagePaths.
     */
    protected List<String> imagePaths = new ArrayList<>(0);

    /**
     * Both permissions are checked together; if either is missing, both are requested.
     */
    private String[] mPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    public AbsSelectImageListFragment() {
    }

    @Override
    public void initViews(View rootView) {
        onInitViews();
    }

    public List<String> getImagePaths() {
        return imagePaths;
    }

    @OnClick({R.id.iv_add_upload_image})
    public void onViewClicked(View view) {
        if (ClickFilter.getInstance().isFastClick(view)) {
            return;
        }

        switch (view.getId()) {
            case R.id.iv_add_upload_image:
                addImage();
                break;
        }
    }

    /**
     * EasyPermissions calls this method again once the permissions requested under 10001 are
     * granted, so this code must match the one passed to requestPermissions below.
     */
    @AfterPermissionGranted(10001)
    private void addImage() {
        if (EasyPermissions.hasPermissions(getAttachedContext(), mPermissions)) {
            openImageSelector();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.needPermission), 10001, mPermissions);
        }
    }


    protected abstract void onInitViews();

    @Override
    public String getPermanentlyDeniedMessage() {
        return getString(R.string.rationale).replace("$1", getString(R.string.permission_storage_camera));
    }

    private void openImageSelector() {
        MultiImageSelector selector = MultiImageSelector.create(getAttachedContext());
        selector.showCamera(true);
        selector.count(getMaxImageCount());
        selector.multi();
        // The cast holds because imagePaths is created as an ArrayList; assigning another List
        // type to it would make this line throw ClassCastException.
        selector.origin((ArrayList<String>) imagePaths);
        // Request code 1 must match the case handled in onActivityResult.
        selector.start(this, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                handleAlbumResult(resultCode, data);
                break;
        }
    }

    private void handleAlbumResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // All thumbnails are dropped and the add button is re-added, so getAddIndex can find
            // it. This works because the selector returns the whole selection, including the
            // preselected paths.
            mLayoutImages.removeAllViews();
            mLayoutImages.addView(mIvAdd);
            imagePaths.clear();
            List<String> selectPath = data.getStringArrayListExtra("select_result");
            LogUtils.i(tag, "handleAlbumResult::" + imagePaths);
            LogUtils.i(tag, "selectPath::" + GsonUtils.getGson().toJson(selectPath));
            for (String path : selectPath) {
                // imagePaths was just cleared, so this check only catches a path repeated inside
                // the returned list; the repeat triggers a toast and is skipped.
                if (imagePaths.contains(path)) {
                    ToastUtils.showShortToast("不能保存已存在的图片");
                    continue;
                }
                imagePaths.add(path);
                addThumbnail(path);
            }
            // For example, with a maximum of 3 and three distinct paths returned, the add button
            // is hidden. With fewer paths its visibility is left as it was.
            if (imagePaths.size() >= getMaxImageCount()) {
                mIvAdd.setVisibility(View.GONE);
            }
        }
    }

    public abstract int getMaxImageCount();

    protected void addThumbnail(final String path) {
        // The item is inflated without a parent, so its layout parameters are set explicitly just
        // below.
        View viewItem = LayoutInflater.from(getAttachedContext()).inflate(R.layout.layout_add_image, null);
        final RelativeLayout rlAddImage = viewItem.findViewById(R.id.rl_add_image);
        final ImageView ivAddImage = viewItem.findViewById(R.id.iv_add_image);
        LinearLayout.LayoutParams itemParams = createItemLayoutParams();
        itemParams.gravity = Gravity.TOP;
        viewItem.setLayoutParams(itemParams);
        styleAddButton(ivAddImage);

        ivAddImage.setBackgroundResource(R.drawable.shape_add_image_bg);
        Glide.with(activity).load(path).into(ivAddImage);

        ivAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Sends the live path list and the tapped path, so the preview can open at that
                // image.
                bundle.putSerializable(PhotoViewActivity.imagesExtraKey, (Serializable) imagePaths);
                bundle.putSerializable(PhotoViewActivity.currentImageExtraKey, path);
                ActivityNavigator.navigate(getActivity(), PhotoViewActivity.class, bundle);
            }
        });

        (viewItem.findViewById(R.id.iv_delete_img))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the same view that was inserted at the end of this method.
                        // List.remove drops the first entry equal to this path.
                        mLayoutImages.removeView(rlAddImage);
                        imagePaths.remove(path);
                        // Deleting below the maximum shows the add button again.
                        if (imagePaths.size() < getMaxImageCount()) {
                            mIvAdd.setVisibility(View.VISIBLE);
                        }
                    }
                });
        // Inserts at the add button's current index, so thumbnails keep their selection order
        // ahead of it. For example, [add] becomes [A, add] after adding A, then [A, B, add] after
        // adding B.
        mLayoutImages.addView(rlAddImage, getAddIndex());
    }


    /**
     * indexOfChild returns -1 when mIvAdd is not a child, and LinearLayout.addView treats index -1
     * as append at the end.
     */
    public int getAddIndex() {
        return mLayoutImages.indexOfChild(mIvAdd);
    }

    protected abstract void styleAddButton(ImageView ivAdd);

    protected abstract LinearLayout.LayoutParams createItemLayoutParams();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_select_image_list;
    }
}
