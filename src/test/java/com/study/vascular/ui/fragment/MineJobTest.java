/*
 * Drives the Mine tab and the screens reached from it under Robolectric against a live Parse
 * server, checking both the local user store and the USER_INFO_BEAN rows on Parse. Each test
 * starts from signIn, which gives the study a fresh id and saves a new local user, so Parse rows
 * are looked up by that user's accountId and runs do not see each other's rows. Screens are built
 * with Robolectric and driven with TestSupport's click, while waitFor holds until the app's
 * background saves and loads have finished before anything is asserted.
 */
package com.study.vascular.ui.fragment;

import static com.study.vascular.TestSupport.click;
import static com.study.vascular.TestSupport.idle;
import static com.study.vascular.TestSupport.signInWithParse;
import static com.study.vascular.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.study.vascular.R;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.persistence.bean.UserInfoBean;
import com.study.vascular.persistence.dao.UserInfoDbManager;
import com.study.vascular.ui.activity.AboutActivity;
import com.study.vascular.ui.activity.BindPhoneActivity;
import com.study.vascular.ui.activity.FriendActivity;
import com.study.vascular.ui.activity.PersonalInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The Mine tab's jobs against the real Parse server and the research-platform stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MineJobTest {
    /**
     * Needed for shadowOf(app), which catches the intent that PersonalInfoActivity.start sends.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The signed-in user saved in signIn; remote rows are found again by its accountId.
     */
    private UserInfoBean me;

    /** Signs a fresh user in to the platform and to Parse, as the app does at start. */
    @Before
    public void signIn() throws Exception {
        // Must run before user(), which copies this study id into every bean it builds.
        UserInfoManager.getInstance().setUserStudyId("study-" + signInWithParse().getHealthCode());
        // The signed-in user gets flag 0, while the relative in
        // deletedRelativeLeavesTheListAndParse gets flag 1.
        me = user("Zhang San", 0);
        // Saved before any screen is built, so the Mine tab and the info screen read this bean as
        // the current user.
        UserInfoDbManager.getInstance().saveUserInfo(me);
    }

    @Test
    public void boundPhoneIsSavedOnParseAndShownMasked() throws Exception {
        // The tab is built before the binding and is not rebuilt afterwards, so the masked number
        // checked at the end must reach its existing view.
        MineFragment mine = mineTab();
        assertEquals("Zhang San", text(mine.getView(), R.id.mine_tv_pick));

        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        ((EditText) bind.findViewById(R.id.et_phone_num_change)).setText("13812345678");
        click(bind.findViewById(R.id.btn_next));
        // The save runs off the main thread, so the test waits until the screen closes itself once
        // the save is done.
        waitFor(bind::isFinishing);

        assertTrue(bind.isFinishing());
        assertEquals("13812345678", ParseQuery.getQuery("USER_INFO_BEAN")
                .whereEqualTo("accountId", me.getAccountId()).getFirst().getString("phoneNumber"));
        // The masked number keeps the first three and last two digits: "13812345678" becomes
        // "138", six stars, then "78".
        assertEquals("138******78", text(mine.getView(), R.id.tv_phone_num));
    }

    @Test
    public void updateCheckReportsTheLatestVersion() throws Exception {
        click(mineTab().getView().findViewById(R.id.ll_check_update));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The toast appears asynchronously, so its text is read only after waitFor has seen it.
        assertEquals("You have the latest version (1.0.0).", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invalidPhoneIsRefused() {
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        // the page's view made again (as back from the back stack) is bound again
        Fragment page = bind.getSupportFragmentManager().findFragmentById(R.id.container);
        // Detaching and then attaching with commitNow destroys and rebuilds the page's view at
        // once, so the lookups below get the new views.
        bind.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        bind.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        EditText phone = bind.findViewById(R.id.et_phone_num_change);
        View next = bind.findViewById(R.id.btn_next);
        // Seven digits leave the button disabled, so a short number never reaches the check that
        // runs on click.
        phone.setText("1381234");
        assertFalse(next.isEnabled());
        // Eleven digits enable the button, but this number is refused when clicked: the notice
        // dialog opens, the screen stays open, and the stored phone stays the empty string set by
        // user().
        phone.setText("12345678901");
        click(next);

        // The dialog is looked up on the platform FragmentManager, not the support one, because it
        // is tagged there as an android.app dialog.
        assertNotNull(bind.getFragmentManager().findFragmentByTag("ShowNoticeDialog"));
        assertFalse(bind.isFinishing());
        assertEquals("", UserInfoDbManager.getInstance().getCurrentUserInfo().getPhoneNumber());
    }

    @Test
    public void editedPersonalInfoIsSavedLocallyAndOnParse() throws Exception {
        // start needs an activity to launch from, so a bare one is built. The intent it sends is
        // then caught and replayed into a real PersonalInfoActivity, which means the bean and
        // request code 1 arrive through the extras as they would in the app.
        PersonalInfoActivity.start(Robolectric.buildActivity(android.app.Activity.class).setup().get(), me, 1);
        Intent intent = shadowOf(app).getNextStartedActivity();
        PersonalInfoActivity screen = Robolectric.buildActivity(PersonalInfoActivity.class, intent).setup().get();
        assertEquals("Zhang San", ((EditText) screen.findViewById(R.id.et_info_name)).getText().toString());

        ((EditText) screen.findViewById(R.id.et_info_name)).setText("Wang Wei");
        ((EditText) screen.findViewById(R.id.et_info_height)).setText("172");
        click(screen.findViewById(R.id.btn_info_save));
        // The local and Parse saves finish off the main thread, and the screen closes once they
        // are done.
        waitFor(screen::isFinishing);

        assertTrue(screen.isFinishing());
        assertEquals("Wang Wei", UserInfoDbManager.getInstance().getCurrentUserInfo().getUsername());
        ParseObject remote = ParseQuery.getQuery("USER_INFO_BEAN").whereEqualTo("accountId", me.getAccountId()).getFirst();
        assertEquals("Wang Wei", remote.getString("username"));
        // The height typed as the text "172" is stored on Parse as a number and read back with
        // getInt.
        assertEquals(172, remote.getInt("height"));
    }

    @Test
    public void deletedRelativeLeavesTheListAndParse() throws Exception {
        UserInfoBean relative = user("Grandpa Li", 1);
        // The relative is stored locally and also saved synchronously to Parse before the list
        // screen is built, so it is there when the list loads.
        UserInfoDbManager.getInstance().saveUserInfo(relative);
        ParseObject row = new ParseObject("USER_INFO_BEAN");
        // putUserInfo copies the bean's fields into the new Parse row, including the accountId
        // that the final count filters on.
        UserInfoManager.getInstance().putUserInfo(relative, row);
        row.save();
        FriendActivity friends = Robolectric.buildActivity(FriendActivity.class).setup().get();
        RecyclerView list = friends.findViewById(R.id.rlv_friends);
        // The list fills asynchronously. Only the relative is expected as a row, even though the
        // signed-in user is stored locally too.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Grandpa Li", text(list.getChildAt(0), R.id.tv_friend_name));

        // A long press asks for confirmation in a dialog tagged "deletefriend"; idle runs the main
        // looper so that dialog's view exists before its confirm button is clicked.
        assertTrue(list.getChildAt(0).performLongClick());
        idle();
        click(((DialogFragment) friends.getFragmentManager().findFragmentByTag("deletefriend")).getView()
                .findViewById(R.id.ww_dialog_confirm));
        waitFor(() -> list.getChildCount() == 0);

        assertEquals(0, list.getChildCount());
        // A count of zero on Parse shows the row itself was deleted, not just removed from the
        // list.
        assertEquals(0, ParseQuery.getQuery("USER_INFO_BEAN").whereEqualTo("accountId", relative.getAccountId()).count());
    }

    @Test
    public void aboutShowsTheVersion() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The text is read from the window's decor view, and it puts the app name and the version
        // on separate lines.
        assertEquals("Vascular Study\nVersion 1.0.0", text(about.getWindow().getDecorView(), R.id.tv_text));
    }

    /**
     * Hosts the fragment in a plain AppCompatActivity under android.R.id.content; commitNow makes
     * its view exist by the time this returns.
     */
    private static MineFragment mineTab() {
        MineFragment mine = new MineFragment();
        Robolectric.buildActivity(AppCompatActivity.class).setup().get().getSupportFragmentManager()
                .beginTransaction().add(android.R.id.content, mine).commitNow();
        return mine;
    }

    /**
     * Builds a user bean with a fixed profile. The accountId comes from System.nanoTime, so the
     * relative and the signed-in user get different ids.
     */
    private static UserInfoBean user(String name, int flag) {
        UserInfoBean user = new UserInfoBean();
        user.setAccountId("account-" + System.nanoTime());
        user.setUserStudyId(UserInfoManager.getInstance().getUserStudyId());
        user.setUsername(name);
        user.setFlag(flag);
        user.setEffective(1);
        user.setHeight(165);
        user.setBodyweight(60);
        user.setBirthDate("1960-01-01");
        // The empty phone number is what invalidPhoneIsRefused expects to remain after a refused
        // binding.
        user.setPhoneNumber("");
        user.setProvince("Beijing");
        user.setTime(System.currentTimeMillis());
        return user;
    }

    /**
     * Fails with a cast error if the id is not a TextView under root, and with a null error if it
     * is absent.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
