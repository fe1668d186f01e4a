/*
 * Runs RegeditActivity under Robolectric against the local test server. One test takes the full
 * path: it asks for an SMS code, fills the form with the code the server issued, registers, and
 * checks the stored login and the start of MainTabActivity. The other tests check that blank or
 * mismatched fields are refused before any request, and that the server refuses a wrong code and
 * an already registered number. openRegister builds a fresh activity before each test, and fill
 * always sets all four fields, so each attempt starts from a known form.
 */
package com.draritia.yb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.draritia.yb.biz.BaseBiz;
import com.draritia.yb.util.SharePreferenceUtil;
import com.zaltero.one.dao.base.LoginInfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Registering with a phone number and the SMS code the backend stand-in prints, and each
 * refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	private RegeditActivity activity;
	private Button codeButton;

	@BeforeClass
	public static void startServer() throws Exception {
		TestSupport.startServer();
	}

	@Before
	public void openRegister() {
		activity = Robolectric.buildActivity(RegeditActivity.class).setup().get();
		codeButton = activity.findViewById(R.id.valcode_btn);
	}

	/**
	 * Empty strings stand for fields a step leaves blank, so earlier values never carry over.
	 */
	private void fill(String mobile, String code, String password, String password2) {
		((EditText) activity.findViewById(R.id.edit_mobile_tv)).setText(mobile);
		((EditText) activity.findViewById(R.id.edit_valcode_tv)).setText(code);
		((EditText) activity.findViewById(R.id.edit_password_tv)).setText(password);
		((EditText) activity.findViewById(R.id.edit_password2_tv)).setText(password2);
	}

	private void register(String expectedToast) throws Exception {
		// Resetting first keeps an older toast with the same text from ending the wait early.
		ShadowToast.reset();
		activity.findViewById(R.id.regedit_btn).performClick();
		TestSupport.idleUntil(() -> expectedToast.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	@Test
	public void codeFromServerRegistersStoresLoginAndOpensMain() throws Exception {
		// Gives a number not registered before: a time ending in 12345678 gives 112345678, so the
		// mobile is "139112345678".
		String mobile = "139" + (System.currentTimeMillis() % 100000000L + 100000000L);
		fill(mobile, "", "", "");
		codeButton.performClick();
		// While the code countdown runs, the button is disabled and shows the seconds left.
		TestSupport.idleUntil(() -> !codeButton.isEnabled(), 10000);
		assertTrue(codeButton.getText().toString().matches("剩下\\d+秒"));

		// smsCode returns the code the server issued for this mobile.
		fill(mobile, TestSupport.smsCode(mobile), "secret", "secret");
		register("注册成功");
		MainApplication app = MainApplication.getInstance();
		assertTrue(app.isLogin());
		assertEquals(mobile, app.getActiveUserInfo().getUserid());
		LoginInfo stored = BaseBiz.getLoginInfo(mobile);
		assertEquals(app.getActiveUserInfo().getNickname(), stored.getNickname());
		assertEquals(mobile, SharePreferenceUtil.getInstance(app).getLast_userid());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void emptyOrUnequalFieldsAreRefusedBeforeAnyRequest() throws Exception {
		// With no mobile entered, the code request is refused at once, so the toast is already
		// there without waiting.
		codeButton.performClick();
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		// Each fill blanks one field in form order, then gives two different passwords, so each
		// toast names the first field that fails.
		fill("", "1", "a", "a");
		register("请输入手机号码");
		fill("13900000000", "", "a", "a");
		register("请输入手机短信验证码");
		fill("13900000000", "1", "", "a");
		register("请输入登陆密码");
		fill("13900000000", "1", "a", "");
		register("请再次输入登陆密码");
		fill("13900000000", "1", "a", "b");
		register("两次输入密码不一致，请重新输入");
		assertFalse(MainApplication.getInstance().isLogin());
	}

	@Test
	public void wrongCodeAndRegisteredPhoneAreRefusedByServer() throws Exception {
		// 13700000000 never had a code issued, so the server refuses the code.
		fill("13700000000", "000000", "a", "a");
		register("验证码错误");
		fill("13800000001", "", "", "");
		codeButton.performClick();
		TestSupport.idleUntil(() -> "该手机号码已注册".equals(ShadowToast.getTextOfLatestToast()), 10000);
		// The button stays enabled because a refused code request starts no countdown.
		assertTrue(codeButton.isEnabled());
		assertFalse(MainApplication.getInstance().isLogin());
	}
}
