/*
 * Robolectric tests of the settings feedback page, run against the shared service singleton. Both
 * tests open the page through openFeedback and read the service's feedback count first, then check
 * only the change, so entries left by other tests in the same process don't matter.
 */
package com.renterix.encyclopedia.setting.view;

import static com.renterix.encyclopedia.setting.view.BabyAccountViewTest.child;
import static com.renterix.encyclopedia.setting.view.BabyAccountViewTest.title;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;

import com.cyratix.utils.net.rpc.BabycareServiceImpl;
import com.renterix.encyclopedia.Device;

import java.util.List;
import java.util.concurrent.Semaphore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp-port-mdpi")
public class FeedBackViewTest {
	private final BabycareServiceImpl service = BabycareServiceImpl.singleton();

	@Test
	public void feedbackIsSentOnceForTheCurrentAccount() {
		SettingActivity s = openFeedback();
		EditText box = (EditText) s.findViewById(2);
		assertEquals("请写下您的意见和建议", box.getHint().toString());
		int sent = service.getFeedbacks().size();
		// Keeps the service's worker busy, so the reply is still on its way at the second press.
		Semaphore reply = new Semaphore(0);
		service.register("", "", r -> {
			reply.acquireUninterruptibly();
			return 0;
		});
		box.setText("图片再大一点");
		child(s, 2).performClick();
		assertEquals(View.VISIBLE, child(s, 3).getVisibility());
		// A second press while the first reply is held back must only toast and not send again;
		// the count check below expects exactly one new entry.
		child(s, 2).performClick();
		assertEquals("正在发送，请稍候…", ShadowToast.getTextOfLatestToast());
		// Lets the blocked callback finish, so the feedback reply queued behind it on the same
		// worker can arrive.
		reply.release();
		Device.waitFor(() -> "设置".equals(title(s)));
		assertEquals("反馈发送成功，谢谢！", ShadowToast.getTextOfLatestToast());
		List<String> feedbacks = service.getFeedbacks();
		assertEquals(sent + 1, feedbacks.size());
		// Each entry is RpcConfig.userId + ":" + text, so this also checks that the id sent
		// matches the settings' current account.
		assertEquals(SettingActivity.userInfo.getUid() + ":图片再大一点", feedbacks.get(sent));
	}

	@Test
	public void emptyOrBlankFeedbackIsNotSent() {
		SettingActivity s = openFeedback();
		int sent = service.getFeedbacks().size();
		// The empty and the whitespace-only text must both be refused with the same toast.
		for (String text : new String[] { "", "   " }) {
			((EditText) s.findViewById(2)).setText(text);
			child(s, 2).performClick();
			assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(View.INVISIBLE, child(s, 3).getVisibility());
		assertEquals("意见反馈", title(s));
		assertEquals(sent, service.getFeedbacks().size());
	}

	private static SettingActivity openFeedback() {
		SettingActivity s = Device.openSettings(Device.startMain());
		// View id 4 on the settings page opens the feedback page inside the same activity.
		s.findViewById(4).performClick();
		return s;
	}
}
