/*
 * Lets the user choose a province and city, either from a list or from the device's current
 * location, and returns the pair to the caller as a RESULT_OK intent with "province" and "city"
 * extras. Tapping a province opens CityPickerActivity with request code 310, and the city it
 * returns completes the answer. Alongside this, checkPermissions asks for location permission,
 * checks that location services are on, and starts LocationHelper. A found address is shown and
 * kept in locatedProvince and locatedCity for the auto-location row. Request code 1001 and the
 * app-settings code rerun the check when the user comes back from system settings.
 */
package com.study.vascular.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.study.common.log.LogUtils;
import com.study.vascular.utils.ClickFilter;
import com.study.vascular.R;
import com.study.vascular.base.BaseActivity;
import com.study.vascular.utils.LocationHelper;
import com.study.vascular.utils.PermissionUtils;
import com.study.vascular.utils.LocationUtils;
import com.obrora.extra.dialog.NoticeDialog;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 地区选择
 */
public class ProvincePickerActivity extends BaseActivity {
    @BindView(R.id.tv_location)
    TextView mTvLocation;
    @BindView(R.id.ll_all_area)
    LinearLayout mLlAllArea;
    @BindView(R.id.rl_location)
    RelativeLayout mRlLocation;
    private LocationHelper locator;
    private List<String> provinces;
    private String selectedProvince;
    private String selectedCity;
    /**
     * Filled only by a successful location callback; until both are non-empty the auto-location
     * row ignores taps.
     */
    private String locatedProvince;
    private String locatedCity;
    /**
     * Created along with the activity on that thread's looper; used only to delay the display of
     * the located address.
     */
    private Handler handler = new Handler();


    @Override
    public void parseIntent(Intent intent) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_province_picker;
    }

    @Override
    public void initViews() {
        setTitleRes(R.string.choice_area);
        locator = new LocationHelper(this);
        provinces = PermissionUtils.getProvinces();
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        for (String province : provinces) {
            View view = layoutInflater.inflate(R.layout.item_area_city, mLlAllArea, false);
            TextView tvProvinces = view.findViewById(R.id.tv_location);
            tvProvinces.setText(province);
            // Each row captures its own province. The chosen one is remembered so that
            // returnLocation can pair it with the city that comes back under request code 310.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.i(tag, "选择省份：" + province);
                    selectedProvince = province;
                    // 跳转到城市选择页
                    Intent intent = new Intent(ProvincePickerActivity.this, CityPickerActivity.class);
                    intent.putExtra("province", selectedProvince);
                    startActivityForResult(intent, 310);
                }
            });
            mLlAllArea.addView(view);
        }
        checkPermissions();
    }

    private void showLocationDialog() {
        NoticeDialog.newInstance(ProvincePickerActivity.this, R.string.note, R.string.location_request, v -> openLocationSettings(v))
                .show(getFragmentManager(), "bluetoothRequestDialog");
    }

    private void openLocationSettings(View v) {
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, 1001);
    }

    /**
     * EasyPermissions calls this method again once request code 10001 is granted, so it serves
     * both as the first check and as the retry.
     */
    @AfterPermissionGranted(10001)
    private void checkPermissions() {
        if (EasyPermissions.hasPermissions(this, LocationHelper.getPermissions())) {
            // Below Android M the location-enabled check is skipped and locating starts directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!LocationUtils.isLocationEnabled()) {
                    showLocationDialog();
                    return;
                }
            }

            // When the bound view field is null, neither locating nor any UI update is started.
            if (mTvLocation == null) return;
            startLocating();
        } else {
            // While the request is pending, the location row shows the error icon; its text is
            // left as it is.
            EasyPermissions.requestPermissions(this, getString(R.string.needPermission), 10001, LocationHelper.getPermissions());
            if (mTvLocation == null) return;
            Drawable errorDrawable = getResources().getDrawable(R.drawable.ic_sync_heart_error);
            // setCompoundDrawables draws nothing without bounds, so each drawable here is first
            // sized to its minimum width and height.
            errorDrawable.setBounds(0, 0, errorDrawable.getMinimumWidth(), errorDrawable.getMinimumHeight());
            mTvLocation.setCompoundDrawables(errorDrawable, null, null, null);
        }
    }

    private void startLocating() {
        mTvLocation.setText(getResources().getString(R.string.positioning));
        Drawable pDrawable = getResources().getDrawable(R.drawable.positioning);
        pDrawable.setBounds(0, 0, pDrawable.getMinimumWidth(), pDrawable.getMinimumHeight());
        mTvLocation.setCompoundDrawables(pDrawable, null, null, null);

        locator.startLocating(new LocationHelper.LocationCallback() {
            @Override
            public void onAddress(String province, String city) {
                // The address is saved and the callback cleared at once, but the text and the
                // located fields update 500 ms later on the handler. A tap in that gap still finds
                // them empty.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mTvLocation == null) {
                            locator.clearCallback();
                            return;
                        }
                        mTvLocation.setText(province + " " + city);
                        locatedProvince = province;
                        locatedCity = city;
                    }
                }, 500);
                LocationHelper.saveUserLocation(province, city);
                locator.clearCallback();
            }

            @Override
            public void onError(String message) {
                // When the view field is null, only the callback is cleared.
                if (mTvLocation == null) {
                    locator.clearCallback();
                    return;
                }
                mTvLocation.setText(message);
                Drawable eDrawable = getResources().getDrawable(R.drawable.ic_sync_heart_error);
                eDrawable.setBounds(0, 0, eDrawable.getMinimumWidth(), eDrawable.getMinimumHeight());
                mTvLocation.setCompoundDrawables(eDrawable, null, null, null);
                locator.clearCallback();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful city pick finishes at once with both values; data is read without a null
        // check, so this relies on a result intent being returned with RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == 310) {
            selectedCity = data.getStringExtra("city");

            // 返回选择的省份+城市 ，返回上一层
            returnLocation();
        }

        // Back from location settings: the check reruns only if location is now on, otherwise the
        // screen stays without locating.
        if (requestCode == 1001) {
            if (LocationUtils.isLocationEnabled()) {
                checkPermissions();
            }
        }

        // Back from the app settings, the check runs again only if the permissions are now
        // granted.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            if (EasyPermissions.hasPermissions(this, LocationHelper.getPermissions())) {
                checkPermissions();
            }
        }
    }

    @Override
    public String getPermanentlyDeniedMessage() {
        // Fills the "$1" placeholder in the rationale text with the name of the location
        // permission.
        return getString(R.string.rationale).replace("$1", getString(R.string.permission_location));
    }

    private void returnLocation() {
        Intent intent = new Intent();
        intent.putExtra("province", selectedProvince);
        intent.putExtra("city", selectedCity);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Detaches the location callback on every pause; nothing in this class attaches it again on
     * resume, only another checkPermissions call does.
     */
    @Override
    protected void onPause() {
        super.onPause();
        //卸载当前的回调，防止出现错误
        locator.clearCallback();
    }

    @OnClick({R.id.rl_location})
    public void onViewClicked(View view) {
        if (ClickFilter.getInstance().isFastClick(view)) {
            return;
        }
        switch (view.getId()) {
            //点击自动定位选项
            case R.id.rl_location:
                // Both located values must be non-empty; before the delayed update lands, the tap
                // does nothing.
                if (!TextUtils.isEmpty(locatedProvince) && !TextUtils.isEmpty(locatedCity)) {
                    selectedProvince = locatedProvince;
                    selectedCity = locatedCity;

                    // 返回上一层
                    returnLocation();
                }

                break;
        }
    }
}
