/*
 * Shows one ArticlesFragment per type in a child container, tagged with the type. Switching tabs
 * hides every child, then shows the one for the chosen type or creates it.
 */
package com.study.vascular.ui.fragment;

import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.study.vascular.R;
import com.study.vascular.base.BaseFragment;

/**
 * The discovery tab: one article list per article type, switched by the tabs at the top.
 */
public class DiscoveryFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_discovery;
    }

    @Override
    public void initViews(View rootView) {
        RadioGroup tabs = rootView.findViewById(R.id.rg_article_type);
        // rb_type_2 selects type 2; any other checked button selects type 1.
        tabs.setOnCheckedChangeListener((group, checkedId) -> showType(checkedId == R.id.rb_type_2 ? 2 : 1));
        // Runs only when no type-1 child exists, so restored children are not added a second time.
        if (getChildFragmentManager().findFragmentByTag("1") == null) {
            showType(1);
        }
    }

    private void showType(int type) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            transaction.hide(fragment);
        }
        Fragment shown = getChildFragmentManager().findFragmentByTag(String.valueOf(type));
        if (shown == null) {
            transaction.add(R.id.fl_articles, ArticlesFragment.newInstance(type), String.valueOf(type));
        } else {
            transaction.show(shown);
        }
        // Lets the commit run after state is saved without an exception, though the change may
        // then be lost.
        transaction.commitAllowingStateLoss();
    }
}
