/*
 * Shows a user's symptoms inside a given container, in one of two modes. One is a read-only list
 * of reported symptoms. The other is a grid of checkboxes covering every symptom in the app's
 * array resource. Both modes inflate a layout, restore the selection from a JSON list string, and
 * lay out cells in three columns filled column by column through fillRows. Checkbox changes update
 * the shared selection list and report it as JSON to the listener, and a click on the commit view
 * sends the same JSON.
 */
package com.study.vascular.ui.guide;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.huawei.hiresearch.common.utli.DensityUtils;
import com.study.common.log.LogUtils;
import com.study.vascular.R;
import com.study.vascular.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SymptomsPanel {

    private static final String TAG = "SymptomsPanel";

    private final LinearLayout container;

    private final Activity activity;

    private TableLayout symptomsTable;

    private TextView reportedTitle;

    private List<String> selectedSymptoms;

    private String[] allSymptoms;

    /**
     * Gson type token for List<String>, used to parse the stored JSON selection.
     */
    private Type listType = new TypeToken<List<String>>() {
    }.getType();

    private OnSymptomSelectListener selectListener;

    /**
     * Set only by showCommit, which is also the only path that creates checkboxes, so the checkbox
     * listeners can show it.
     */
    private TextView commitView;

    public SymptomsPanel(Activity activity, LinearLayout container) {
        this.activity = activity;
        this.container = container;
        loadData();
    }

    private void loadData() {
        // Starts empty. restoreSelected replaces its content with the selection passed in.
        selectedSymptoms = new ArrayList<>(0);
        // The array order decides where each checkbox sits in the editable grid.
        allSymptoms = getAppResources().getStringArray(R.array.ecg_select_symptoms);
    }

    public void setOnSelectListener(OnSymptomSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * Each call inflates a new view and appends it to the container. Repeated calls stack views,
     * and the fields then point at the newest one.
     */
    public void showReported(String userSymptoms) {
        View view = activity.getLayoutInflater().inflate(R.layout.fragment_detect_result_v4, null);
        symptomsTable = view.findViewById(R.id.tl_symptoms_reported);
        reportedTitle = view.findViewById(R.id.tv_symptoms_reported);
        container.addView(view);
        showSymptoms(userSymptoms);
    }


    /**
     * Sorting happens after restoring, so the displayed order does not depend on the stored order.
     */
    private void showSymptoms(String userSymptoms) {
        symptomsTable.removeAllViews();
        restoreSelected(userSymptoms);
        sortSymptoms(selectedSymptoms);
        LogUtils.i(TAG, "showSymptoms mSymptomsReporteds:" + selectedSymptoms);
        updateTitle();
    }

    /**
     * The row count is size divided by 3, rounded up. For example, 7 symptoms give 2 full rows and
     * remainder 1, so 3 rows. Zero symptoms shows the unreported title and adds no rows.
     */
    private void updateTitle() {
        int size = selectedSymptoms.size();
        int integralCount = (size / 3);
        int remainderCount = size % 3;
        int rowCount = remainderCount > 0 ? (integralCount + 1) : integralCount;
        if (rowCount == 0) {
            reportedTitle.setText(getStringById(R.string.ecg_symptoms_unreported));
        } else {
            reportedTitle.setText(getStringById(R.string.symptoms_reported));
        }
        fillRows(rowCount, remainderCount, size, true);
    }

    private String getStringById(int resId) {
        return activity.getString(resId);
    }

    /**
     * Fills column-major: columns below remainderCount hold rowCount items and later columns hold
     * one fewer, and the subtraction of colIndex - 1 accounts for that shift. For example, 7 items
     * give rows [0,3,5], [1,4,6] and [2]. In the last row, only columns below remainderCount get a
     * cell.
     */
    private void fillRows(int rowCount, int remainderCount, int allSize, boolean readOnly) {
        for (int i = 0; i < rowCount; i++) {
            TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int tableWidth = this.symptomsTable.getWidth();

            TableRow row = new TableRow(this.activity);
            row.setLayoutParams(tableParams);

            for (int colIndex = 0; colIndex < 3; colIndex++) {
                int index = 0;
                if (remainderCount > 0 && colIndex > remainderCount) {//最后一列
                    index = colIndex * rowCount + i - (colIndex - 1);
                } else if (remainderCount > 0 && ((i + 1) == rowCount)) { // 最后一行
                    if (colIndex < remainderCount) {
                        index = colIndex * rowCount + i;
                    } else {
                        break;
                    }
                } else {
                    index = colIndex * rowCount + i;
                }
                // Stops the row once the index runs past the source size.
                if (index >= allSize) {
                    break;
                }
                // Read-only mode indexes the selection and editable mode the full array, so
                // allSize must be the size of the matching source.
                if (readOnly) {
                    row.addView(createReportedView(selectedSymptoms.get(index)));
                } else {
                    row.addView(createCheckBox(this.allSymptoms[index]));
                }
            }
            symptomsTable.addView(row,
                    new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private View createReportedView(String symptom) {
        // Each cell is a third of the display width minus 32dp. For example, a 1080 px display at
        // 3x density gives (1080 - 96) / 3 = 328 px.
        int displayWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        int padding = DensityUtils.dipToPx(activity, 32);
        int cellWidth = (displayWidth - padding) / 3;
        LogUtils.i(TAG, "getSymptomsReportedView:" + symptom + ", width:" + cellWidth);
        TextView textView = new TextView(activity);
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(cellWidth,
                TableRow.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        int drawablePadding = DensityUtils.dipToPx(activity, 6);
        Drawable drawable = getAppResources().getDrawable(R.drawable.shape_gray_point);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
        textView.setCompoundDrawablePadding(drawablePadding);
        textView.setText(symptom);
        textView.setTextColor(getAppResources().getColor(R.color.colorGray6));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
        return textView;
    }

    private View createCheckBox(String symptom) {
        CheckBox checkBox = (CheckBox) activity.getLayoutInflater().inflate(R.layout.child_view_checkbox, null);
        int displayWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        int padding = DensityUtils.dipToPx(activity, 32);
        int cellWidth = (displayWidth - padding) / 3;
        TableRow.LayoutParams childParams = new TableRow.LayoutParams(cellWidth,
                TableRow.LayoutParams.WRAP_CONTENT);
        checkBox.setLayoutParams(childParams);
        checkBox.setText(symptom);
        if (isSelected(symptom)) {
            checkBox.setChecked(true);
        }
        // The listener is attached after setChecked, so restoring a checked state does not fire
        // it. Checking adds the symptom and unchecking removes its first occurrence. The listener
        // then receives the whole selection as JSON, and the commit view becomes visible.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedSymptoms.add(symptom);
                } else {
                    selectedSymptoms.remove(symptom);
                }
                if (null != selectListener) {
                    selectListener.onSelectionChanged(GsonUtils.getGson().toJson(selectedSymptoms));
                }
                commitView.setVisibility(View.VISIBLE);
            }
        });
        return checkBox;
    }

    /**
     * Linear scan by equals over the current selection.
     */
    private boolean isSelected(String symptom) {
        for (String str : selectedSymptoms) {
            if (str.equals(symptom)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collections.sort is stable, so the length sort keeps alphabetical order among strings of
     * equal length. For example, [bb, c, a] becomes [a, bb, c] and then [a, c, bb].
     */
    private void sortSymptoms(List<String> symptoms) {
        Collections.sort(symptoms, (o1, o2) -> o1.compareTo(o2));
        Collections.sort(symptoms, (o1, o2) -> o1.length() - o2.length());
    }

    private Resources getAppResources() {
        return activity.getResources();
    }

    public void showCommit(String userSymptoms) {
        View view = activity.getLayoutInflater().inflate(R.layout.fragment_detect_result_v5, null);
        commitView = view.findViewById(R.id.tv_commit);
        symptomsTable = view.findViewById(R.id.tl_symptoms_reported);
        container.addView(view);
        bindCommitClick();
        loadEditable(userSymptoms);
    }

    /**
     * Every array symptom becomes a checkbox, with rows sized as in updateTitle but from the array
     * length. The restored selection decides which boxes start checked.
     */
    private void loadEditable(String userSymptoms) {
        restoreSelected(userSymptoms);
        int allSize = allSymptoms.length;
        int integralCount = (allSize / 3);
        int remainderCount = allSize % 3;
        int rowCount = remainderCount > 0 ? (integralCount + 1) : integralCount;
        fillRows(rowCount, remainderCount, allSize, false);
    }

    /**
     * The previous selection is dropped first. A null or empty string adds nothing. Gson returns
     * null for the JSON literal null, which is skipped. Malformed JSON throws out of this method.
     */
    private void restoreSelected(String userSymptoms) {
        selectedSymptoms.clear();
        if (!TextUtils.isEmpty(userSymptoms)) {
            List<String> list = GsonUtils.getGson().fromJson(userSymptoms, listType);
            if (null != list) {
                selectedSymptoms.addAll(list);
            }
        }
    }

    private void bindCommitClick() {
        commitView.setOnClickListener(SymptomsPanel.this::onCommitClick);
    }

    private void onCommitClick(final View view) {
        if (null != selectListener) {
            selectListener.onCommit(GsonUtils.getGson().toJson(selectedSymptoms));
        }
    }

    /**
     * Does nothing if showCommit has not run. INVISIBLE keeps the commit view's space in the
     * layout.
     */
    public void hideCommit() {
        if (null != commitView) {
            commitView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Both methods receive the current selection as a JSON array of strings.
     */
    public interface OnSymptomSelectListener {

        void onSelectionChanged(String userSymptoms);

        void onCommit(String userSymptoms);
    }
}
