/*
 * Robolectric tests of the account flow through the app's activities: registering and logging in
 * from StartActivity's side menu, rejecting empty fields, and logging out on a wrong password.
 * Each test drives views by id and calls idle() after clicks that start work. It then checks
 * toasts, whether an activity is finishing, and the values StartActivity.sp holds. Login state is
 * read back through the shared preference keys check, username, email, password, uid and hashcode.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.activity.LoginActivity;
import app.ui.activity.RegisterActivity;
import app.ui.activity.StartActivity;

import com.obvotra.uigreat.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends ServerTestBase {

	/**
	 * Replaces the text of the EditText with the given id; the cast fails if that view is some
	 * other widget.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Side menu → login → register a new account → log in with it → the menu row shows the name. */
	@Test
	public void registerAndLogInFromSideMenu() {
		ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
		idle();
		TextView loginText = (TextView) start.get().findViewById(R.id.logintext);
		assertEquals("登录", loginText.getText().toString());
		start.get().findViewById(R.id.linearlogin).performClick();
		LoginActivity login = open(LoginActivity.class, shadowOf(start.get()).getNextStartedActivity());

		login.findViewById(R.id.loginregtextview).performClick();
		RegisterActivity reg = open(RegisterActivity.class, shadowOf(login).getNextStartedActivity());
		type(reg, R.id.reg_usernameedittext, "newbie");
		type(reg, R.id.passwordedittext, "pw12345");
		type(reg, R.id.reg_emailedittext, "newbie@mail.example");
		reg.findViewById(R.id.registerbtn).performClick();
		idle();
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// A successful registration finishes RegisterActivity, so the LoginActivity opened earlier
		// is still there to use below.
		assertTrue(reg.isFinishing());

		// The same LoginActivity instance is reused with the credentials just registered.
		type(login, R.id.usernameedittext, "newbie");
		type(login, R.id.passwordedittext, "pw12345");
		login.findViewById(R.id.loginbtn).performClick();
		idle();
		assertTrue(login.isFinishing());
		SharedPreferences sp = StartActivity.sp;
		assertTrue(sp.getBoolean("check", false));
		assertEquals("newbie", sp.getString("username", null));
		assertEquals("newbie@mail.example", sp.getString("email", null));
		// After a login the stored password is expected to be the empty string, not the typed one,
		// while uid and hashcode must be non-empty.
		assertEquals("", sp.getString("password", null));
		assertFalse(sp.getString("uid", "").isEmpty());
		assertFalse(sp.getString("hashcode", "").isEmpty());

		// The pause and resume of StartActivity is what must bring the stored user name into the
		// menu row; loginText is the same view fetched before the login.
		start.pause().resume();
		assertEquals("newbie", loginText.getText().toString());
	}

	/** An empty user name or password shows "用户名或密码为空" and makes no login. */
	@Test
	public void emptyFieldsShowToastAndMakeNoLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.usernameedittext, "demo");
		// Only the user name is filled, so this first click must fail on the empty password.
		login.findViewById(R.id.loginbtn).performClick();
		idle();
		assertEquals("用户名或密码为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.usernameedittext, "");
		type(login, R.id.passwordedittext, "demo123");
		login.findViewById(R.id.loginbtn).performClick();
		idle();
		// Two toasts in total show that each click gave exactly one. No dialog and no check key
		// show that no login request was made.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("用户名或密码为空", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(StartActivity.sp.contains("check"));
		assertFalse(login.isFinishing());
	}

	/** A wrong password logs the app out (check false, password cleared), even after an earlier login. */
	@Test
	public void wrongPasswordLeavesAppLoggedOut() {
		// logIn() from the base class stores an earlier login, which is why the login screen is
		// expected to open with demo already filled in.
		logIn();

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("demo", ((EditText) login.findViewById(R.id.usernameedittext)).getText().toString());
		type(login, R.id.passwordedittext, "wrong");
		login.findViewById(R.id.loginbtn).performClick();
		idle();
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// With true as the default this only passes if check was actually written as false, not
		// merely left missing.
		assertFalse(StartActivity.sp.getBoolean("check", true));
		assertEquals("", StartActivity.sp.getString("password", null));
		// The password field on screen is cleared too, not only the stored value.
		assertEquals("", ((EditText) login.findViewById(R.id.passwordedittext)).getText().toString());
		assertFalse(login.isFinishing());
	}
}
