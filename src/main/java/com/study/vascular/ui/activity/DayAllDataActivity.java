/*
 * Lists the results of one day, passed in as a parcelable list with the day's label as the title.
 * A tapped result opens in DetectResultActivity with from set to 1.
 */
package com.study.vascular.ui.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.study.vascular.R;
import com.study.vascular.base.BaseActivity;
import com.study.vascular.persistence.bean.DetectResult;
import com.study.vascular.ui.adapter.DetectResultAdapter;

import java.util.ArrayList;

/**
 * All results of one day; a tap opens that result.
 */
public class DayAllDataActivity extends BaseActivity {

    @BindView(R.id.rlv_all_data)
    RecyclerView mRlvAllData;

    private ArrayList<DetectResult> results;
    private String day;

    public static void start(Activity activity, ArrayList<DetectResult> results, String day) {
        Intent intent = new Intent(activity, DayAllDataActivity.class);
        intent.putParcelableArrayListExtra("results", results);
        intent.putExtra("day", day);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_day_all_data;
    }

    @Override
    public void parseIntent(Intent intent) {
        results = intent.getParcelableArrayListExtra("results");
        day = intent.getStringExtra("day");
        // A missing extra becomes an empty list, so the adapter and the click handler never see
        // null.
        if (results == null) results = new ArrayList<>(0);
    }

    @Override
    public void initViews() {
        setTitleText(day);
        DetectResultAdapter adapter = new DetectResultAdapter(results);
        // The click position indexes the same list the adapter was built from, so
        // results.get(position) is the tapped row's result. A from value of 1 marks the history
        // path.
        adapter.setOnItemClickListener(position -> DetectResultActivity.start(this, results.get(position), 1));
        mRlvAllData.setLayoutManager(new LinearLayoutManager(this));
        mRlvAllData.setAdapter(adapter);
    }
}
