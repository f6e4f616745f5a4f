/*
 * Lists the cities of one province as tappable rows and returns the tapped city to the caller.
 * parseIntent stores the province, initViews reads that province's cities from the assets file and
 * inflates one row per city, and a tap hands the city back through setResult and closes the
 * screen. An unknown province, a missing file or a read error yields no rows at all.
 */
package com.study.vascular.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.study.common.log.LogUtils;
import com.study.vascular.R;
import com.study.vascular.base.BaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * 城市选择: the cities of the province passed as extra "province" (from assets/areas.txt, one
 * "province:city,city,..." line each); a tap returns the city as extra "city".
 */
public class CityPickerActivity extends BaseActivity {
    @BindView(R.id.ll_all_area)
    LinearLayout mLlAllArea;
    private String province;

    @Override
    public void parseIntent(Intent intent) {
        province = intent.getStringExtra("province");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_city_picker;
    }

    @Override
    public void initViews() {
        setTitleText(province);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        for (String city : readCities()) {
            View view = layoutInflater.inflate(R.layout.item_area_city, mLlAllArea, false);
            ((TextView) view.findViewById(R.id.tv_location)).setText(city);
            view.setOnClickListener(v -> returnCity(city));
            mLlAllArea.addView(view);
        }
    }

    /**
     * Scans the lines in order and returns the first line whose part before the first colon equals
     * the province exactly. For example, "A:x,y" with province "A" gives {"x", "y"}. A null
     * province matches nothing, and no match or an IOException returns an empty array.
     */
    private String[] readCities() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("areas.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split(":", 2);
                if (parts.length == 2 && parts[0].equals(province)) {
                    return parts[1].split(",");
                }
            }
        } catch (IOException e) {
            LogUtils.e(tag, "readCities " + e);
        }
        return new String[0];
    }

    private void returnCity(String city) {
        Intent intent = new Intent();
        intent.putExtra("city", city);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
