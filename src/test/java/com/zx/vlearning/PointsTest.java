/*
 * Drives the app's points screens through Robolectric against the server that AppHost exposes.
 * Each test registers a member and usually gives him points with givePoints. It then logs in and
 * opens the user centre with enterUserCentre, clicks through the mall, exchange or recharge
 * screens, and checks both the visible text and the user's row in the server's store. The helpers
 * clickInRow, row and contains walk the top activity's view tree to find the list row that shows a
 * given text. confirm answers the latest alert dialog. Both helpers settle the host after tapping
 * so queued work finishes before the assertions read anything.
 */
package com.zx.vlearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.zx.payment.PaymentStandIn;
import com.zx.vlearning.activitys.user.IntegralMallActivity;
import com.zx.vlearning.activitys.user.integralmall.I_LeaderBoardActivity;
import com.zx.vlearning.activitys.user.integralmall.IntegralGoalRecordActivity;
import com.zx.vlearning.activitys.user.integralmall.IntegralMeActivity;
import com.zx.vlearning.activitys.user.integralmall.IntegralRechargeActivity;
import com.zx.vlearning.activitys.user.integralmall.IntegralRulesActivity;
import com.zx.vlearning.activitys.user.integralmall.PaymentOrdersActivity;

@RunWith(RobolectricTestRunner.class)
public class PointsTest {

	/**
	 * JUnit builds a new test instance for every test method, so each test gets its own AppHost.
	 */
	private final AppHost host = new AppHost();

	@Test
	public void hubShowsMyPointsRankingAndRecords() throws Exception {
		// The admin's gift puts exactly 100 points on the member, which is what the mall hub and
		// the leaderboard are expected to show.
		givePoints(AppHost.member("13911110001", "secret1"), 100);
		enterUserCentre("13911110001");
		host.click(R.id.tv_user_center_integral_mall);
		host.waitFor(IntegralMallActivity.class, 5000);
		assertTrue(host.shows("100"));
		host.click(R.id.Integral_leaderBoard);
		host.waitFor(I_LeaderBoardActivity.class, 5000);
		assertTrue(host.shows("100分"));
		host.top().finish();
		host.waitFor(IntegralMallActivity.class, 5000);
		host.click(R.id.Integral_me);
		host.waitFor(IntegralGoalRecordActivity.class, 5000);
		// The record list shows a record's title followed by the amount. The title comes from the
		// store's pointRecord row for this user, so only the "+100" suffix is fixed by the test.
		assertTrue(host.shows(AppHost.server().store().find("pointRecord", "userId", userId("13911110001")).optString("title") + "+100"));
	}

	@Test
	public void mallExchangesAndDrawsOnTheServer() throws Exception {
		givePoints(AppHost.member("13911110002", "secret1"), 100);
		enterUserCentre("13911110002");
		host.click(R.id.tv_user_center_integral_me);
		host.waitFor(IntegralMeActivity.class, 5000);
		// Exchanging the notebook takes the shown total from 100 to 50. The draw below then costs
		// 10, which leaves 40 in the store.
		clickInRow("精美笔记本一本", R.id.btn_imtegralMe_item);
		confirm();
		assertEquals("积分兑换成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("现有积分：50", ((TextView) host.view(R.id.txt_IntegeralMe_goals)).getText().toString());
		clickInRow("10积分抽一次奖", R.id.btn_imtegralMe_item);
		confirm();
		// Either toast is accepted because the draw's outcome is not fixed.
		assertTrue(ShadowToast.getTextOfLatestToast().matches("恭喜你中奖啦啦啦！！！|抱歉，您未抽中大奖~"));
		assertEquals("40", AppHost.server().store().get("user", userId("13911110002")).optString("totalPoint"));
		// Only one pointExchange row is expected after both actions.
		assertEquals(1, AppHost.server().store().count("pointExchange", "userId", userId("13911110002")));
	}

	@Test
	public void tooFewPointsGetTheWarningsAndChangeNothing() throws Exception {
		// 20 points is below the 50 the notebook costs in the previous test.
		givePoints(AppHost.member("13911110003", "secret1"), 20);
		enterUserCentre("13911110003");
		host.click(R.id.tv_user_center_integral_me);
		host.waitFor(IntegralMeActivity.class, 5000);
		// No dialog is answered here: the warning toast is expected straight from the tap, and the
		// stored total must still read 20.
		clickInRow("精美笔记本一本", R.id.btn_imtegralMe_item);
		assertEquals("您没有足够积分进行兑换", ShadowToast.getTextOfLatestToast());
		assertEquals("20", AppHost.server().store().get("user", userId("13911110003")).optString("totalPoint"));
	}

	@Test
	public void rechargeStaysOpenUnpaidAndClosesWhenPaid() throws Exception {
		AppHost.member("13911110004", "secret1");
		enterUserCentre("13911110004");
		host.click(R.id.tv_user_center_integral_mall);
		host.waitFor(IntegralMallActivity.class, 5000);
		host.click(R.id.Integral_Rules);
		host.waitFor(IntegralRulesActivity.class, 5000);
		assertTrue(((TextView) host.view(R.id.tv_integral_rules)).getText().toString().contains("提问悬赏不少于10积分"));
		host.top().finish();
		host.waitFor(IntegralMallActivity.class, 5000);
		host.click(R.id.Integral_Recharge);
		host.waitFor(IntegralRechargeActivity.class, 5000);
		// This choice is expected to lead to an order of 50 元 on the payment screen.
		host.click(R.id.radioBtn_3);
		host.click(R.id.btn_submit_recharge);
		host.waitFor(PaymentOrdersActivity.class, 5000);
		assertTrue(host.shows("支付金额：50元"));
		// With payment reported as unfinished, the order screen must stay on top and show the
		// warning.
		PaymentStandIn.setPaid(false);
		host.click(R.id.btn_payment_orders_pay);
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertTrue(host.top() instanceof PaymentOrdersActivity);
		PaymentStandIn.setPaid(true);
		// setPaid is called on the class, so the flag outlives this test. The finally block puts
		// it back to unpaid even if the click throws.
		try {
			host.click(R.id.btn_payment_orders_pay);
		} finally {
			PaymentStandIn.setPaid(false);
		}
		host.waitFor(IntegralRechargeActivity.class, 5000);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		// The recharge screen's total must equal whatever the store now holds, so the test does
		// not fix the recharged amount.
		assertEquals(AppHost.server().store().get("user", userId("13911110004")).optString("totalPoint"),
				((TextView) host.view(R.id.txt_recharge_goals)).getText().toString());
	}

	/** The system admin gives the user points as a gift on a post of his (the square's gift call). */
	static void givePoints(AppHost.Peer user, int points) throws Exception {
		// The member posts in circle 1, and the reply's "obj" is taken as the new post's id, which
		// is then the gift's entity. The gift's content field carries the number of points.
		String post = user.post("/sns/snsService.jws?add", "content=hello&studyCircle=1").getString("obj");
		new AppHost.Peer("admin", "admin123").post("/common/commonService.jws?record", "entityId=" + post
				+ "&entityType=1&recordType=Gift&num=&content=" + points);
	}

	private void enterUserCentre(String mobile) {
		// The password is fixed, so this only works for members registered with "secret1".
		host.enterCircle(mobile, "secret1", "童学圈");
		host.tab(4);
	}

	private static String userId(String mobile) {
		// optString gives an empty string when the found row has no id.
		return AppHost.server().store().find("user", "mobile", mobile).optString("id");
	}

	private void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
	}

	/** Clicks the view with the id in the list row that shows the text. */
	private void clickInRow(String text, int id) {
		// The search starts at the top activity's decor view, so it covers every list that
		// activity shows.
		View row = row(host.top().getWindow().getDecorView(), text);
		if (row == null) {
			throw new AssertionError("no row \"" + text + "\" on " + host.top());
		}
		row.findViewById(id).performClick();
		host.settle();
	}

	/**
	 * This is a depth-first search. A view counts as a row when it is a ViewGroup, its parent is
	 * an AdapterView, and one of its TextViews shows exactly the text. The first match in child
	 * order wins, and null means no row matched.
	 */
	private static View row(View view, String text) {
		if (view.getParent() instanceof AdapterView && view instanceof ViewGroup && contains(view, text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = row(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The match is exact, not a substring, and it is checked on the view itself and then
	 * recursively on every descendant.
	 */
	private static boolean contains(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (contains(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}
}
