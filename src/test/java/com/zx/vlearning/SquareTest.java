/*
 * Exercises the square, the circle's post feed, end to end through Robolectric. Tests seed data by
 * posting straight to the server's endpoints as other members through AppHost.Peer, then log in
 * through the app with enter or host.enterCircle. They drive the screens by clicks and typed text,
 * and check both the on-screen adapter's SquareModel list and the rows in the server's Store. feed
 * and list read whichever post list is showing, and rowOf scrolls a post's row into view and
 * returns it. popup and clickIn operate popup windows, while compose and albumHoldsAPhoto prepare
 * and send posts with a photo.
 */
package com.zx.vlearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

import com.zx.vlearning.activitys.community.adapter.SquareAdapter;
import com.zx.vlearning.activitys.community.model.SquareModel;
import com.zx.vlearning.activitys.community.square.AddSquareActivity;
import com.zx.vlearning.activitys.community.square.CommentActivity;
import com.zx.vlearning.activitys.community.me.MyFavoriteActivity;
import com.zx.vlearning.activitys.community.other.HisAsksActivity;
import com.zx.vlearning.activitys.community.other.HisDocActivity;
import com.zx.vlearning.activitys.community.square.ImagePagerActivity;
import com.zx.vlearning.activitys.community.square.OtherIndexAddLabelActivity;
import com.zx.vlearning.activitys.community.square.OtherUserInfoActivity;
import com.zx.vlearning.activitys.community.square.OthersIndexActivity;
import com.zx.vlearning.activitys.user.stucontacts.SCSelectLabelActivity;
import com.zx.vlearning.activitys.community.square.ReplyCommentActivity;
import com.zx.vlearning.activitys.community.square.SendGiftActivity;
import com.zx.vlearning.activitys.community.square.ShareToCircleActivity;
import com.zx.vlearning.activitys.community.square.SharetoChatActivity;
import com.zx.vlearning.activitys.MainActivityGroup;
import com.zx.vlearning.activitys.knowledgebank.KBCourseDetailActivity;
import com.zx.vlearning.activitys.knowledgebank.KnowLedgeBankActivity;
import com.zx.vlearning.components.FaceView;
import com.zx.vlearning.components.photoAlbum.SelectPhotoActivity;

/** The square: feed, posts, praise, comments, gifts, sharing, others' pages and my lists. */
@RunWith(RobolectricTestRunner.class)
public class SquareTest {

	/**
	 * JUnit creates a new test instance per method, so every test has its own host.
	 */
	private final AppHost host = new AppHost();
	/**
	 * The store is fetched once when the test instance is built, and the assertions read it after
	 * the app's requests.
	 */
	private final Store store = AppHost.server().store();

	@Test
	public void feedListsTheCirclesPostsNewestFirstSearchFiltersItAndTheBannerOpensTheKnowledgeBank() throws Exception {
		AppHost.Peer bob = AppHost.member("13900000002", "secret1");
		post(bob, "春天来了");
		post(bob, "夏天到了");
		// The published document course is what makes the banner report one new release in the
		// knowledge bank.
		bob.post("/bankCourse/bankCourseService.jws?publishDocCourse", "studyCircle=1&name=doc&introduction=&content=x");
		enter("13900000001");
		// Newest first: the second post made is at index 0.
		assertEquals("夏天到了", feed().get(0).getContent());
		assertEquals("春天来了", feed().get(1).getContent());
		host.type(R.id.et_square_search, "春天");
		host.click(R.id.ibtn_square_search);
		// The search keeps only the post whose content contains the typed text, so one of the two
		// remains.
		assertEquals(1, feed().size());
		assertTrue(host.shows("春天来了"));
		host.clickText("知识银行有 1 条新发布");
		// The banner does not start a new top activity; the ActivityGroup on top switches its
		// current child to the knowledge bank.
		assertTrue(((ActivityGroup) host.top()).getLocalActivityManager().getCurrentActivity() instanceof KnowLedgeBankActivity);
	}

	@Test
	public void postWithFaceMentionAndPhotoShowsAtTheTopOfTheFeed() throws Exception {
		AppHost.Peer bob = AppHost.member("13900000002", "secret1");
		post(bob, "你好");
		// The photo must be in the album before the compose screen's picker opens, so
		// SelectPhotoActivity has a cell to tick.
		albumHoldsAPhoto();
		enter("13900000001");
		// The author is followed before composing; the @ popup opened later is expected to list
		// him.
		host.clickText("加关注");
		host.click(R.id.btnRight);
		host.waitFor(AddSquareActivity.class, 5000);
		host.type(R.id.et_content, "今天学习了");
		host.click(R.id.ibtn_face);
		((FaceView) host.top().findViewById(R.id.face_view)).findViewWithTag(0).performClick();
		// Tapping the first face inserts a bracketed face token in the text, which the content
		// check below accepts in any form.
		host.click(R.id.ibtn_photo);
		host.waitFor(SelectPhotoActivity.class, 5000);
		AdapterView<?> grid = (AdapterView<?>) host.top().findViewById(R.id.gv_select_photo);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		host.click(R.id.btnRight);
		host.waitFor(AddSquareActivity.class, 5000);
		host.click(R.id.ibtn_at);
		// The first popup click picks the member and the second confirms. Each click re-reads the
		// latest popup, which is measured first by popup.
		clickIn(popup(), "13900000002");
		clickIn(popup(), "确定");
		host.click(R.id.btnRight);
		host.settle();
		SquareModel top = feed().get(0);
		// Expected shape: face token, typed text, then "@13900000002 " with a trailing space. For
		// example, "[微笑]今天学习了@13900000002 " matches.
		assertTrue(top.getContent().matches("\\[.+\\]今天学习了@13900000002 "));
		assertEquals(1, top.getImageModels().size());
		// The image URL must resolve to a file held by the store.
		assertNotNull(store.file(top.getImageModels().get(0).getImgUrl()));
		// An At record ties the new post to the mentioned author.
		assertNotNull(store.find("record", "recordType", "At", "entityId", top.getId(), "toUserId", bob.id));
	}

	@Test
	public void emptyPostShowsTheWarningAndSendsNothing() throws Exception {
		enter("13900000001");
		host.click(R.id.btnRight);
		host.waitFor(AddSquareActivity.class, 5000);
		host.click(R.id.btnRight);
		// The warning comes as a dialog message, not a toast, and no blog row may be stored.
		assertTrue(shownDialogText().contains("发布内容不能为空"));
		assertEquals(0, store.count("blog"));
	}

	@Test
	public void followButtonOnAFeedRowFollowsAndUnfollowsTheAuthor() throws Exception {
		AppHost.Peer bob = AppHost.member("13900000002", "secret1");
		post(bob, "你好");
		AppHost.Peer me = enter("13900000001");
		host.clickText("加关注");
		// Following stores one follow row from me to the author.
		assertNotNull(store.find("follow", "userId", me.id, "followUserId", bob.id));
		host.clickText("取消关注");
		// Unfollowing must leave no follow row for me at all, and the row's button reverts.
		assertEquals(0, store.count("follow", "userId", me.id));
		assertTrue(host.shows("加关注"));
	}

	@Test
	public void giftsOfAFlowerAndOfChosenPointsMovePointsFromGiverToTheAuthor() throws Exception {
		AppHost.Peer bob = AppHost.member("13900000002", "secret1");
		post(bob, "你好");
		// This logs in as the account the store keeps as user "1", which already holds points.
		host.enterCircle("13800000000", "admin123", "童学圈");
		rowOf("你好").findViewById(R.id.ll_item_square_view_send).performClick();
		host.waitFor(SendGiftActivity.class, 5000);
		// The default gift is expected to move 10 points: the author goes from 0 to 10 and the
		// admin's total reads 99990.
		host.click(R.id.btn_send_gift_ok);
		assertEquals("赠送成功", ShadowToast.getTextOfLatestToast());
		assertEquals("99990", store.get("user", "1").getString("totalPoint"));
		assertEquals("10", store.get("user", bob.id).getString("totalPoint"));
		// The row's gift counter counts gifts, not points, so it shows 1.
		assertEquals("1", ((TextView) rowOf("你好").findViewById(R.id.tv_item_square_view_send)).getText().toString());
		rowOf("你好").findViewById(R.id.ll_item_square_view_send).performClick();
		host.waitFor(SendGiftActivity.class, 5000);
		// "其他" switches to a typed amount. Thirty more points take the author from 10 to 40.
		host.clickText("其他");
		host.type(R.id.et_send_gift, "30");
		host.click(R.id.btn_send_gift_ok);
		assertEquals("40", store.get("user", bob.id).getString("totalPoint"));
	}

	@Test
	public void giftBeyondMyPointsIsRefused() throws Exception {
		AppHost.Peer bob = AppHost.member("13900000002", "secret1");
		post(bob, "你好");
		enter("13900000001");
		rowOf("你好").findViewById(R.id.ll_item_square_view_send).performClick();
		host.waitFor(SendGiftActivity.class, 5000);
		// A fresh member holds no points, so the default gift is refused. No Gift record is
		// written and the author stays at 0.
		host.click(R.id.btn_send_gift_ok);
		assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
		assertEquals("0", store.get("user", bob.id).getString("totalPoint"));
		assertEquals(0, store.count("record", "recordType", "Gift"));
	}

	@Test
	public void praiseCollectDeleteAndViewAPhoto() throws Exception {
		AppHost.Peer bob = AppHost.member("13900000002", "secret1");
		post(bob, "你好");
		albumHoldsAPhoto();
		AppHost.Peer me = enter("13900000001");
		// My photo post is composed after the other member's post, so it sits at index 0 and that
		// post at index 1.
		compose("我的照片", true);
		String url = feed().get(0).getImageModels().get(0).getImgUrl();
		((ViewGroup) ((ViewGroup) rowOf("我的照片").findViewById(R.id.ll_img)).getChildAt(0)).getChildAt(0).performClick();
		ImagePagerActivity pager = host.waitFor(ImagePagerActivity.class, 5000);
		// Only the URL's ending is compared, so any prefix the app adds is allowed.
		assertTrue(((List<?>) pager.getIntent().getSerializableExtra("image_urls")).get(0).toString().endsWith(url));
		ImageView photo = (ImageView) ((ViewPager) pager.findViewById(R.id.vp_image_pager)).getChildAt(0);
		assertNotNull(photo.getDrawable());
		pager.onBackPressed();
		host.settle();
		// Each tap settles the host, and rowOf is called again afterwards, so the assertions read
		// the row as it currently stands.
		rowOf("你好").findViewById(R.id.ll_item_square_view_good).performClick();
		host.settle();
		rowOf("你好").findViewById(R.id.iv_item_square_view_focus).performClick();
		host.settle();
		assertEquals("1", ((TextView) rowOf("你好").findViewById(R.id.tv_item_square_view_good)).getText().toString());
		// Index 1 is the other member's post, which is older than my photo post.
		assertNotNull(store.find("record", "recordType", "Praise", "userId", me.id, "entityId", feed().get(1).getId()));
		assertNotNull(store.find("record", "recordType", "Favorite", "userId", me.id, "entityId", feed().get(1).getId()));
		((TextView) rowOf("我的照片").findViewById(R.id.tv_item_square_view_time)).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		assertEquals(1, feed().size());
		assertEquals(1, store.count("blog"));
	}

	@Test
	public void commentAndReplyShowInTheCommentList() throws Exception {
		AppHost.Peer bob = AppHost.member("13900000002", "secret1");
		String postId = post(bob, "你好").getString("obj");
		// The author's own top-level comment has level 1 and an empty parentId.
		bob.post("/common/commonService.jws?comment", "studyCircle=1&entityType=1&level=1&parentId=&entityId=" + postId
				+ "&content=" + URLEncoder.encode("欢迎大家", "UTF-8"));
		AppHost.Peer me = enter("13900000001");
		rowOf("你好").findViewById(R.id.ll_item_square_view_comment).performClick();
		host.waitFor(CommentActivity.class, 5000);
		assertTrue(host.shows("欢迎大家"));
		// "回复" answers that comment, and the reply screen returns to the comment list after
		// sending.
		host.clickText("回复");
		host.waitFor(ReplyCommentActivity.class, 5000);
		host.type(R.id.et_reply_coment_content, "谢谢");
		host.click(R.id.btnRight);
		host.waitFor(CommentActivity.class, 5000);
		// The title bar's right button on the comment list opens the same screen for a new
		// top-level comment on the post.
		host.click(R.id.btnRight);
		host.waitFor(ReplyCommentActivity.class, 5000);
		host.type(R.id.et_reply_coment_content, "写得好");
		host.click(R.id.ibtn_face);
		host.view(R.id.face_view).findViewWithTag(Integer.valueOf(0)).performClick();
		host.click(R.id.btnRight);
		host.waitFor(CommentActivity.class, 5000);
		// A reply is shown with " 回复了 " and the mobile of the member it answers.
		assertTrue(host.shows("谢谢") && host.shows(" 回复了 13900000002"));
		// My new top-level comment is stored at level 1 with the face token before the typed text.
		assertTrue(store.find("comment", "level", "1", "userId", me.id).getString("content").matches("\\[.+\\]写得好"));
		host.top().onBackPressed();
		host.waitFor(MainActivityGroup.class, 5000);
		// Tapping search reloads the feed so the row shows the new counts.
		host.click(R.id.ibtn_square_search);
		// The count is 3: the author's comment, my reply and my comment.
		assertEquals("3", ((TextView) rowOf("你好").findViewById(R.id.tv_item_square_view_comment)).getText().toString());
		ViewGroup talk = (ViewGroup) rowOf("你好").findViewById(R.id.ll_item_square_view_talk);
		assertEquals(View.VISIBLE, talk.getVisibility());
		// The row's preview area becomes visible, and its first line ends with the author's
		// comment.
		assertTrue(((TextView) talk.getChildAt(0)).getText().toString().endsWith("欢迎大家"));
	}

	@Test
	public void emptyCommentShowsTheToastAndSendsNothing() throws Exception {
		AppHost.Peer bob = AppHost.member("13900000002", "secret1");
		post(bob, "你好");
		enter("13900000001");
		rowOf("你好").findViewById(R.id.ll_item_square_view_comment).performClick();
		host.waitFor(CommentActivity.class, 5000);
		host.click(R.id.btnRight);
		host.waitFor(ReplyCommentActivity.class, 5000);
		// Sending with nothing typed shows the toast, and no comment row may exist.
		host.click(R.id.btnRight);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertEquals(0, store.count("comment"));
	}

	@Test
	public void myListsShowMyPostsFavouritesMentionsCommentsPraiseAndGifts() throws Exception {
		AppHost.Peer bob = AppHost.member("13900000002", "secret1");
		AppHost.Peer admin = new AppHost.Peer("13800000000", "admin123");
		AppHost.Peer me = AppHost.member("13900000001", "secret1");
		// Eleven older posts by me sit behind the new one, so the 我发布的 list is long enough for
		// host.more to fetch more rows. The id set below then checks that no post appears twice.
		for (int i = 1; i <= 11; i++) {
			post(me, "旧帖" + i);
		}
		post(bob, "大家好");
		// Listing my id in userIds makes this post a mention of me, which the @ list shows.
		bob.post("/sns/snsService.jws?add", "studyCircle=1&original=true&imgCount=0&content=hi&userIds=" + me.id);
		host.enterCircle("13900000001", "secret1", "童学圈");
		// The star on the other member's row marks it as a favourite, which the 收藏 list shows.
		rowOf("大家好").findViewById(R.id.iv_item_square_view_focus).performClick();
		host.settle();
		compose("我的第一篇", false);
		String mine = feed().get(0).getId();
		// The comment, praise and gift below all target my new post through the same entity
		// fields.
		String on = "entityType=1&entityId=" + mine;
		bob.post("/common/commonService.jws?comment", on + "&studyCircle=1&level=1&parentId=&content=nice");
		bob.post("/common/commonService.jws?record", on + "&recordType=Praise&type=1");
		admin.post("/common/commonService.jws?record", on + "&recordType=Gift&content=flower&num=1");
		host.click(R.id.btn_square_tab_me);
		host.clickText("我发布的");
		assertEquals("我的第一篇", feed().get(0).getContent());
		host.more(list());
		// Sending the gift and coming back keeps the loaded list, which is then checked for
		// duplicate ids.
		rowOf("我的第一篇").findViewById(R.id.ll_item_square_view_send).performClick(); // the admin's flower pays for mine
		host.waitFor(SendGiftActivity.class, 5000);
		host.type(R.id.et_send_gift, "1");
		host.click(R.id.btn_send_gift_ok);
		java.util.Set<String> ids = new java.util.HashSet<String>();
		for (SquareModel m : feed()) {
			ids.add(m.getId());
		}
		assertEquals(feed().size(), ids.size());
		host.top().onBackPressed();
		host.settle();
		assertEquals("大家好", openMine("收藏").get(0).getContent());
		assertEquals("hi", openMine("@").get(0).getContent());
		// Each row of the me page lists my post, and opening the post must show the matching
		// notice text.
		for (String[] row : new String[][] { { "评论", "nice" }, { "赞", "赞了你!" }, { "礼物", "送了1朵鲜花" } }) {
			host.clickText(row[0]);
			host.clickText("我的第一篇");
			assertTrue(row[0], host.shows(row[1]));
			host.top().onBackPressed();
			host.settle();
		}
	}

	@Test
	public void anotherUsersPageShowsHisCountsPostsAsksDocumentsProfileAndMyLabelForHim() throws Exception {
		AppHost.Peer bob = AppHost.member("13900000002", "secret1");
		String postId = post(bob, "你好").getString("obj");
		// The admin's flower on this post gives the page owner a gift to show.
		new AppHost.Peer("13800000000", "admin123").post("/common/commonService.jws?record", "entityType=1&recordType=Gift"
				+ "&content=flower&num=1&entityId=" + postId);
		bob.post("/problem/problemService.jws?ask", "studyCircle=1&point=10&imgCount=0&userIdStr=&content=" + URLEncoder.encode("怎么学", "UTF-8"));
		bob.post("/bankCourse/bankCourseService.jws?publishDocCourse", "studyCircle=1&name=" + URLEncoder.encode("笔记", "UTF-8") + "&content=x");
		enter("13900000001");
		rowOf("你好").findViewById(R.id.iv_item_square_view_icon).performClick();
		host.waitFor(OthersIndexActivity.class, 5000);
		// The page counts one post and one question, both seeded above.
		assertEquals("1", ((TextView) host.view(R.id.tv_other_index_user_square_count)).getText().toString());
		assertEquals("1", ((TextView) host.view(R.id.tv_other_index_user_ask_count)).getText().toString());
		host.click(R.id.rl_other_index_user_ask);
		host.waitFor(HisAsksActivity.class, 5000);
		assertTrue(host.shows("怎么学"));
		host.top().onBackPressed();
		host.waitFor(OthersIndexActivity.class, 5000);
		host.click(R.id.rl_other_index_user_documents);
		host.waitFor(HisDocActivity.class, 5000);
		assertTrue(host.shows("笔记"));
		host.top().onBackPressed();
		host.waitFor(OthersIndexActivity.class, 5000);
		host.click(R.id.rl_other_index_user_square);
		// The list of his posts opens in MyFavoriteActivity, and its feed starts with his post.
		host.waitFor(MyFavoriteActivity.class, 5000);
		assertEquals("你好", feed().get(0).getContent());
		host.top().onBackPressed();
		host.waitFor(OthersIndexActivity.class, 5000);
		host.click(R.id.iv_other_index_user_img);
		host.waitFor(OtherUserInfoActivity.class, 5000);
		// The profile title is built from his mobile.
		assertTrue(host.shows("13900000002的档案"));
		host.top().onBackPressed();
		host.waitFor(OthersIndexActivity.class, 5000);
		host.click(R.id.btn_other_index_user_add_label);
		host.waitFor(OtherIndexAddLabelActivity.class, 5000);
		host.type(R.id.et_other_add_label, "同事");
		host.type(R.id.et_other_add_label_memo, "老朋友");
		host.click(R.id.btnRight);
		host.waitFor(OthersIndexActivity.class, 5000);
		// The label screen is opened a second time to pick the saved label "同事" from the label
		// list.
		host.click(R.id.btn_other_index_user_add_label);
		host.waitFor(OtherIndexAddLabelActivity.class, 5000);
		host.click(R.id.btn_other_add_label);
		host.waitFor(SCSelectLabelActivity.class, 5000);
		host.clickText("同事");
		host.click(R.id.btn_select_label_save);
		host.waitFor(OtherIndexAddLabelActivity.class, 5000);
		// After choosing the label, the memo typed on the first visit is still shown.
		assertEquals("老朋友", ((EditText) host.view(R.id.et_other_add_label_memo)).getText().toString());
	}

	@Test
	public void shareToAGroupChatToWechatAndIntoACircle() throws Exception {
		AppHost.Peer bob = AppHost.member("13900000002", "secret1");
		String postId = post(bob, "好文章").getString("obj");
		AppHost.Peer me = AppHost.member("13900000001", "secret1");
		// The group includes me, and the reply's "obj" is taken as the group id that the share
		// message must target.
		String group = bob.post("/friendGroup/friendGroupService.jws?group", "studyCircle=1&id=&groupRule=&groupName="
				+ URLEncoder.encode("读书会", "UTF-8") + "&memberIds=" + me.id).getString("obj");
		host.enterCircle("13900000001", "secret1", "童学圈");
		rowOf("好文章").findViewById(R.id.ll_item_square_view_share).performClick();
		clickIn(popup(), "群聊");
		host.waitFor(SharetoChatActivity.class, 5000);
		host.clickText("读书会");
		// Choosing the group asks for confirmation. The stored message is of target type 2 and
		// ends with a share link carrying type 5 and the post id.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		host.waitFor(MainActivityGroup.class, 5000);
		assertTrue(store.find("message", "targetId", group, "targetType", "2", "userId", me.id).getString("content")
				.endsWith("/shareDetail?type=5&entityId=" + postId));
		rowOf("好文章").findViewById(R.id.ll_item_square_view_share).performClick();
		clickIn(popup(), "微信");
		assertEquals("分享成功....", ShadowToast.getTextOfLatestToast());
		rowOf("好文章").findViewById(R.id.ll_item_square_view_share).performClick();
		// Sharing into the circle goes through the chat list to the circle's compose screen. After
		// sending, 取消 leaves the chat list.
		clickIn(popup(), "童学圈");
		host.waitFor(SharetoChatActivity.class, 5000);
		host.clickText("童学圈");
		host.waitFor(ShareToCircleActivity.class, 5000);
		host.type(R.id.et_share_to_circle, "推荐一读");
		host.click(R.id.btnRight);
		host.waitFor(SharetoChatActivity.class, 5000);
		host.clickText("取消");
		host.waitFor(MainActivityGroup.class, 5000);
		// The repost is stored as a non-original blog that points to the post with target type 5.
		assertNotNull(store.find("blog", "userId", me.id, "original", "false", "targetId", postId, "targetType", "5"));
		String video = bob.post("/bankCourse/bankCourseService.jws?publishVideoCourse", "studyCircle=1&name=vid&introduction=v"
				+ "&videoFile=/upload/v.mp4").getJSONObject("obj").getString("id");
		// A share of a video course uses target type 2 and the course id from the publish reply.
		bob.post("/sns/snsService.jws?add", "studyCircle=1&original=false&targetType=2&content=see&targetId=" + video);
		host.click(R.id.ibtn_square_search);
		// The video share is newer, so my repost moves to index 1.
		assertEquals("推荐一读", feed().get(1).getContent());
		rowOf("see").findViewById(R.id.ll_other_share).performClick();
		// The share area of that row opens the course detail with courseType 2, the video type
		// used by the publish call. The default of 1 would show if the extra were absent.
		assertEquals(2, host.waitFor(KBCourseDetailActivity.class, 5000).getIntent().getIntExtra("courseType", 1));
		assertTrue(host.shows("视频详情"));
		host.top().onBackPressed();
		host.settle();
		View repost = rowOf("推荐一读");
		// The repost row shows the original post's text and a note naming the circle it came from.
		assertEquals("好文章", ((TextView) repost.findViewById(R.id.tv_item_share_content)).getText().toString());
		assertTrue(((TextView) repost.findViewById(R.id.tv_item_square_view_time)).getText().toString().contains("分享来自 童学圈"));
	}

	// ---- helpers

	/** Writes a post on the square's compose screen, with the album's photo if asked, and sends it. */
	private void compose(String text, boolean photo) {
		// On the feed, the right button opens the compose screen; on the compose screen, it sends.
		// The photo branch needs albumHoldsAPhoto to have run first.
		host.click(R.id.btnRight);
		host.waitFor(AddSquareActivity.class, 5000);
		host.type(R.id.et_content, text);
		if (photo) {
			host.click(R.id.ibtn_photo);
			AdapterView<?> grid = (AdapterView<?>) host.waitFor(SelectPhotoActivity.class, 5000).findViewById(R.id.gv_select_photo);
			grid.performItemClick(grid.getChildAt(0), 0, 0);
			host.click(R.id.btnRight);
			host.waitFor(AddSquareActivity.class, 5000);
		}
		host.click(R.id.btnRight);
		host.settle();
	}

	/** Opens a row of the square's "me" page and gives the posts its list shows, then goes back. */
	private List<SquareModel> openMine(String row) {
		host.clickText(row);
		// The list is read before going back, since the feed list is on top afterwards.
		List<SquareModel> shown = feed();
		host.top().onBackPressed();
		host.settle();
		return shown;
	}

	/** Registers a member of 童学圈 and enters it through the app as him; gives his own client too. */
	private AppHost.Peer enter(String mobile) throws Exception {
		// All members made here share the password "secret1".
		AppHost.Peer me = AppHost.member(mobile, "secret1");
		host.enterCircle(mobile, "secret1", "童学圈");
		return me;
	}

	/** What the square's compose screen sends, by another user. */
	private static JSONObject post(AppHost.Peer who, String content) throws Exception {
		// Posts as original, with no images and no mentions. The server's JSON reply is returned,
		// and callers read its "obj" as the new post's id.
		return who.post("/sns/snsService.jws?add", "studyCircle=1&original=true&imgCount=0&userIds=&content="
				+ URLEncoder.encode(content, "UTF-8"));
	}

	/** The posts the feed (or the list screen on top) shows, in order. */
	@SuppressWarnings("unchecked")
	private List<SquareModel> feed() {
		// Unwraps the header adapter and returns the SquareAdapter's own list field, not a copy,
		// so later loads into that list show through it.
		return ((SquareAdapter) ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter()).list;
	}

	/** The list of posts on screen: the feed, my releases or another post list. */
	private ListView list() {
		// The feed's list id is tried first, and the other list screens' id is used when it is
		// absent.
		View list = host.view(R.id.list_view);
		return (ListView) (list != null ? list : host.view(R.id.rfl_listview));
	}

	/** The feed row that shows the post with the text, scrolled into view. */
	private View rowOf(String text) {
		// Every matching post is scrolled to, with header rows added to its index, so the last
		// match ends up laid out. For example, with one header row and a match at index 2,
		// selection 3 is set. Only the list's current children are then searched.
		ListView list = list();
		for (int i = 0; i < feed().size(); i++) {
			if (text.equals(feed().get(i).getContent())) {
				list.setSelection(i + list.getHeaderViewsCount());
				host.settle();
			}
		}
		for (int i = 0; i < list.getChildCount(); i++) {
			if (holds(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/**
	 * Exact text match on the view or any descendant, the same test as contains in PointsTest.
	 */
	private static boolean holds(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (holds(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** The content of the popup the app showed last, laid out at a phone's size. */
	private static View popup() {
		// The popup's content is measured and laid out at 480 by 800 so its views have a size
		// before they are searched and clicked.
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		content.layout(0, 0, 480, 800);
		return content;
	}

	/** Clicks the view showing the text inside root (or the first parent that takes clicks). */
	private void clickIn(View root, String text) {
		View v = find(root, text);
		// The walk climbs from the matched text to the first ancestor with a click listener and
		// stops at a root whose parent is not a View.
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		host.settle();
	}

	/**
	 * Depth-first search that returns the first TextView whose text matches exactly, or null when
	 * the subtree has none.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		// Only a null view reaches this check without recursing, since instanceof is false for
		// null; that case throws and names the text.
		if (view == null) {
			throw new AssertionError("no " + text);
		}
		return null;
	}

	private static String shownDialogText() {
		// String.valueOf turns a null message into "null", so contains checks in the callers do
		// not throw.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Puts one picture in the phone's photo album, which SelectPhotoActivity lists. */
	private static void albumHoldsAPhoto() throws Exception {
		// Writes a blank 40 by 30 PNG in the app's cache directory and registers its path with
		// AppHost.pictures.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo1.png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		AppHost.pictures(file.getAbsolutePath());
	}
}
