package com.rennemex.sm3_mobile;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	@BeforeClass
	public static void server() {
		sm3stub.ServerMain.start();
	}

	@Test
	public void startShowsLoginForm() {
		Drive.host();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LoginActivity login = Drive.follow(main, LoginActivity.class);
		assertTrue(login.findViewById(R.id.sign_in_button).isShown());
	}

	@Test
	public void loginOpensPhoneMainScreen() {
		PaperSelectFlipActivity main = Drive.login("tester", "test1234");
		Drive.until(() -> Drive.texts(main.getWindow().getDecorView()).contains("한빛일보"));
	}
}
