package com.study.vascular.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.study.vascular.R;
import com.study.vascular.ui.fragment.QuestPrintScreenFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Feedback: the contact check, copying the WeChat id, and the screenshot row (preview, delete). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackPhotosTest {

    @Test
    public void invalidContactIsRefusedAndWechatIdIsCopied() {
        QuestionAdviceActivity a = Robolectric.buildActivity(QuestionAdviceActivity.class).setup().get();
        a.findViewById(R.id.tv_type2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) a.findViewById(R.id.et_content)).setText("The watch lost its connection");
        ((EditText) a.findViewById(R.id.et_contact)).setText("not-a-contact");
        a.findViewById(R.id.btn_commit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.question_cantact_standard), ShadowToast.getTextOfLatestToast());

        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.btn_goto_wechat).performClick();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(a.getString(R.string.wechat_number), cm.getText().toString());
    }

    @Test
    public void pickedScreenshotsPreviewAndDelete() {
        QuestionAdviceActivity a = Robolectric.buildActivity(QuestionAdviceActivity.class).setup().get();
        QuestPrintScreenFragment f = (QuestPrintScreenFragment) a.getSupportFragmentManager().getFragments().get(0);
        f.onActivityResult(1, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result",
                new ArrayList<>(Arrays.asList("/tmp/a.jpg", "/tmp/b.jpg"))));
        LinearLayout row = a.findViewById(R.id.layout_images);
        assertEquals(3, row.getChildCount());
        row.getChildAt(1).findViewById(R.id.iv_add_image).performClick();
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), preview.getComponent().getClassName());
        PhotoViewActivity p = Robolectric.buildActivity(PhotoViewActivity.class, preview).setup().get();
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) p.findViewById(R.id.vp_img)).getCurrentItem());

        row.getChildAt(0).findViewById(R.id.iv_delete_img).performClick();
        assertEquals(1, f.getFiles().length);
        assertEquals("/tmp/b.jpg", f.getFiles()[0].getPath());
        assertEquals(2, row.getChildCount());
    }
}
