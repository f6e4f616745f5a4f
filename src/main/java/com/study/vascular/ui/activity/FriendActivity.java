/*
 * Shows the family accounts list by placing a FriendFragment in the shared container layout under
 * its title.
 */
package com.study.vascular.ui.activity;

import com.study.vascular.R;
import com.study.vascular.base.BaseActivity;
import com.study.vascular.ui.fragment.FriendFragment;

/**
 * Hosts the family accounts list.
 */
public class FriendActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.layout_container;
    }

    @Override
    public void initViews() {
        setTitleRes(R.string.mine_friends_family_account);
        // Uses replace rather than add, so a repeated call swaps in a new fragment instead of
        // stacking another one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new FriendFragment())
                .commit();
    }
}
