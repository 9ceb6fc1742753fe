/*
 * Shows the detail screen for one knowledge-bank course, either a document (courseType 1) or a
 * video (courseType 2), and runs its attachment, praise, comment, share, gift, collect and
 * recommend actions. onCreate reads the course id and type from the intent, binds the views,
 * registers this activity with the shared DownLoadManage, and starts the course-detail and advert
 * requests. Most click handlers read the model field, which stays null until the detail request
 * succeeds and updateUI has run. The attachment button first runs a points check; if the user may
 * access it free, or after pay() succeeds, doFile either converts and downloads a document or
 * plays the video. Download callbacks change the button label, and onClick reads that label as
 * state, so the labels must stay in step.
 */
package com.zx.vlearning.activitys.knowledgebank;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.AlertDialogUtil;
import com.cyberway.frame.components.NotificationUtil;
import com.cyberway.frame.downLoad.DownLoadListenser;
import com.cyberway.frame.downLoad.DownLoadManage;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.models.DownLoadModel;
import com.cyberway.frame.utils.BitmapManage;
import com.cyberway.frame.utils.DeviceUtil;
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.community.square.ImagePagerActivity;
import com.zx.vlearning.activitys.community.square.SendGiftActivity;
import com.zx.vlearning.activitys.community.square.SharePopupwindow;
import com.zx.vlearning.activitys.knowledgebank.models.CourseModel;
import com.zx.vlearning.activitys.knowledgebank.models.VideoListModel;
import com.zx.vlearning.activitys.knowledgebank.models.VideoMapModel;
import com.zx.vlearning.activitys.knowledgebank.video.VideoPlayer;
import com.zx.vlearning.activitys.user.DowLoadListActivity;
import com.zx.vlearning.activitys.user.stucontacts.SCAddMemberActivity;
import com.zx.vlearning.components.AttentionUserView;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.model.AttentionUserModel;
import com.zx.vlearning.model.ImageModel;
import com.zx.vlearning.model.UserModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.vudroid.pdfdroid.codec.PdfViewerActivity;

/*********************
 * 知识银行 文档，视频，详细
 * 
 */
public class KBCourseDetailActivity extends BaseActivity implements
		View.OnClickListener, DocDetailView.Lisenter, AttentionUserView.Lisenter,
		DownLoadListenser {
	private final static String TAG = "KBDocDetailActivity";
	/** 返回 **/
	private ImageButton ibtnLeft = null;
	/** 标题 **/
	private TextView tvTitle = null;
	/** 列表 **/
	private Button btnRight = null;
	/** 名称 **/
	private TextView tvName = null;
	/** 下载 **/
	private Button btnDownload = null;
	/** 创建者 **/
	private TextView tvCreateName = null;
	/** 简介 **/
	private TextView tvDesc = null;
	/** 图片布局 **/
	private FrameLayout flImg = null;
	/** 简介图片 **/
	private ImageView ivImg = null;
	/** 简介播放按钮 **/
	private ImageView ivPlay = null;
	/** 视频列表 **/
	private LinearLayout llVideoList = null;
	/** 内容 **/
	private WebView wvContent = null;
	/** 广告图片区 **/
	private ImageButton ibtnAdv = null;
	/** 评论布局 **/
	private LinearLayout llComment = null;
	/** 评论 **/
	private TextView tvComment = null;
	/** 赞布局 **/
	private LinearLayout llParise = null;
	/** 赞 **/
	private ImageView ivParise = null;
	/** 赞 **/
	private TextView tvParise = null;
	/** 分享布局 **/
	private LinearLayout llShare = null;
	/** 礼物布局 **/
	private LinearLayout llSend = null;
	/** 礼物 **/
	private ImageView ivSend = null;
	/** 礼物 **/
	private TextView tvSend = null;

	/**
	 * Supplies the signed-in user model, used for the points checks, and the study-circle id added
	 * to several request URLs.
	 */
	private CustomApplication application = null;
	/** 列表表项 **/
	private DocDetailView detailView = null;
	/** 选择用户 **/
	private AttentionUserView attentionUserView = null;
	/** 用户名称 **/
	private String userName = null;
	/** 文档编号 **/
	private String courseId = null;
	/** 文档、视频类型 **/
	private int courseType = 1;
	/** 文档，视频数据实体 **/
	private CourseModel model = null;
	/** 加载图片管理器 **/
	private BitmapManage bitmapManage = null;
	/** 下载管理器 **/
	private DownLoadManage downLoadManage = null;
	/** 下载实体 **/
	private DownLoadModel downLoadModel = null;
	/** 广告连接 **/
	private String advUrl = null;

	/** 文档转换文件路径 **/
	private String filepath = null;

	/**
	 * Order matters: courseType must be read before initViews, because initViews picks the title
	 * and the layout from it, and views must be bound before initEvents attaches listeners to
	 * them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kbdoc_detail);

		Intent intent = getIntent();
		if (intent != null) {
			courseId = intent.getStringExtra("courseId");
			// When the extra is missing, the type defaults to 1 (document). Any value other than 1
			// gets the video title, but only 2 turns on the video-only branches further down.
			courseType = intent.getIntExtra("courseType", 1);
		}
		bitmapManage = BitmapManage.getInstance(this);
		downLoadManage = DownLoadManage.getInstance(this,
				"com.zx.vlearning.db.DBHelper");
		// From here on, download callbacks reach this activity until onDestroy clears the listener
		// again.
		downLoadManage.setListenser(this);
		application = (CustomApplication) getApplication();
		initViews();
		initEvents();
		loadData();
		loadAdvData();
	}

	@Override
	protected void onDestroy() {
		// Clears the listener so that later download progress does not update the views of an
		// activity that is finishing.
		downLoadManage.setListenser(null);
		super.onDestroy();
	}

	/***************************************************************************
	 * 初始化控件
	 */
	private void initViews() {
		// 获取返回按钮控件
		ibtnLeft = (ImageButton) this.findViewById(R.id.ibtnLeft);
		ibtnLeft.setVisibility(View.VISIBLE);
		// 获取标题控件
		tvTitle = (TextView) this.findViewById(R.id.tvTopTitle);
		// 1 gives the document detail title; every other value gives the video detail title.
		tvTitle.setText((courseType == 1 ? "文档" : "视频") + "详情");
		// 详情列表对话框
		btnRight = (Button) this.findViewById(R.id.btnRight);
		btnRight.setBackgroundResource(R.drawable.public_top_nav_more_btn);
		// 获取名称控件
		tvName = (TextView) this.findViewById(R.id.tv_kbdoc_detail_name);
		// 获取下载按钮控件
		btnDownload = (Button) this.findViewById(R.id.btn_kbdoc_detail_down);
		// 获取创建者控件
		tvCreateName = (TextView) this.findViewById(R.id.tv_create_name);
		// 获取文档介绍控件
		tvDesc = (TextView) this.findViewById(R.id.tv_kbdoc_detail_desc);
		// 获取图片布局
		flImg = (FrameLayout) this.findViewById(R.id.fl_img);
		ivImg = (ImageView) this.findViewById(R.id.iv_img);
		// 获取视频播放按钮控件
		ivPlay = (ImageView) this.findViewById(R.id.iv_play);
		// The play overlay shows only for type 2; lines below set it again together with the image
		// frame.
		ivPlay.setVisibility((courseType == 2 ? View.VISIBLE : View.GONE));
		llVideoList = (LinearLayout) this.findViewById(R.id.ll_video_list);
		// 获取内容控件
		wvContent = (WebView) this.findViewById(R.id.wv_content);
		// 获取广告条控件
		ibtnAdv = (ImageButton) this.findViewById(R.id.ibtn_adv);
		// 评论
		llComment = (LinearLayout) this
				.findViewById(R.id.ll_item_square_view_comment);
		tvComment = (TextView) this
				.findViewById(R.id.tv_item_square_view_comment);
		// 赞
		llParise = (LinearLayout) this
				.findViewById(R.id.ll_item_square_view_good);
		ivParise = (ImageView) this
				.findViewById(R.id.iv_item_square_view_good);
		tvParise = (TextView) this.findViewById(R.id.tv_item_square_view_good);
		// 分享
		llShare = (LinearLayout) this
				.findViewById(R.id.ll_item_square_view_share);
		// 礼物
		llSend = (LinearLayout) this.findViewById(R.id.ll_item_square_view_send);
		ivSend = (ImageView) this.findViewById(R.id.iv_item_square_view_send);
		tvSend = (TextView) this.findViewById(R.id.tv_item_square_view_send);

		// userName is never assigned in this class, so this check always passes and the more
		// button stays visible.
		if (userName == null) {
			btnRight.setVisibility(View.VISIBLE);
		}

		// Documents show the image with a clear background. Videos hide the image frame and put a
		// black background behind the play overlay.
		if (courseType == 1) {
			ivImg.setBackgroundColor(Color.TRANSPARENT);
			ivPlay.setVisibility(View.GONE);
		} else {
			flImg.setVisibility(View.GONE);
			ivImg.setBackgroundColor(Color.BLACK);
			ivPlay.setVisibility(View.VISIBLE);
		}
	}

	/***************************************************************************
	 * 初始化事件处理对象
	 */
	private void initEvents() {
		// 返回按钮事件监听器
		ibtnLeft.setOnClickListener(this);
		// 详情列表对话框
		btnRight.setOnClickListener(this);

		// The button gets its listener here, but it stays hidden until updateUI finds a document
		// attachment.
		btnDownload.setOnClickListener(this);

		// Only documents open the image pager from the picture. Videos get their click on flImg in
		// updateUI, once the model has loaded.
		if (courseType == 1) {
			ivImg.setOnClickListener(this);
		}

		ibtnAdv.setOnClickListener(this);

		llComment.setOnClickListener(this);

		llParise.setOnClickListener(this);

		llShare.setOnClickListener(this);

		llSend.setOnClickListener(this);
	}

	/***************************************************************************
	 * 更新UI
	 */
	private void updateUI() {
		// Runs only from the loadData success callback, so model is non-null here. It fills the
		// text, image, counters and download state.
		tvName.setText(model.getCourseName());
		tvCreateName.setText(model.getPublisherName() + "  "
				+ model.getCreateDate());
		// The introduction arrives as HTML and is rendered as styled text, not shown as raw
		// markup.
		tvDesc.setText(Html.fromHtml(model.getCourseIntroduction()));

		// The download button appears only for documents that have an attachment URI.
		if (courseType == 1 && !StringUtil.isEmpty(model.getAttachmentUri())) {
			btnDownload.setVisibility(View.VISIBLE);
		}
		// The first entry of the image list wins over picPath. The background is cleared only when
		// a path is present, so a video with no picture keeps its black background and a document
		// with no picture hides the image.
		if (model.getImageList().size() > 0) {
			ImageModel imageModel = model.getImageList().get(0);
			bitmapManage.get("http://www.course-host.example" + imageModel.getImgUrl(), ivImg);
			if (!StringUtil.isEmpty(imageModel.getImgUrl())) {
				ivImg.setBackgroundColor(Color.TRANSPARENT);
			}
		} else {
			bitmapManage.get("http://www.course-host.example/" + model.getPicPath(), ivImg);
			if (!StringUtil.isEmpty(model.getPicPath())) {
				ivImg.setBackgroundColor(Color.TRANSPARENT);
			} else {
				if (courseType == 1) {
					ivImg.setVisibility(View.GONE);
				}

			}
		}
		// The play click is registered only after data arrives, so doFile never runs with a null
		// model.
		if (courseType == 2) {
			flImg.setOnClickListener(this);
		}

		// The course body is HTML loaded with no base URL, so relative links inside it have
		// nothing to resolve against.
		wvContent.loadDataWithBaseURL(null, model.getCourseContent(),
				"text/html", "UTF-8", null);

		tvComment.setText(model.getCommentCount());
		// The praise and gift flags are strings turned into booleans, and the selected state shows
		// them as highlighted icons.
		ivParise.setSelected(StringUtil.toBoolean(model.getPraised()));
		tvParise.setText(model.getPraiseCount());
		ivSend.setSelected(StringUtil.toBoolean(model.getGift()));
		tvSend.setText(model.getGiftCount());

		// If a download entry already exists for this document, the button shows its state. Index
		// -1 means there is no entry. A total size of 0, or current below total, means it is still
		// downloading. For example, 1024 of 2048 bytes disables the button as downloading, while
		// 2048 of 2048 sets the open-attachment label that onClick checks for.
		if (courseType == 1 && !StringUtil.isEmpty(model.getConvertUrl())) {
			// 获取下载进度
			int index = downLoadManage.getDownLoadIndex("http://www.course-host.example"
					+ model.getConvertUrl());
			if (index != -1) {
				btnDownload.setCompoundDrawables(null,
						null, null, null);
				btnDownload.setTextColor(getResources().getColor(R.color.line));

				downLoadModel = downLoadManage.getDownLoadList().get(index);
				if (downLoadModel.getTotalSize() == 0
						|| downLoadModel.getTotalSize() != downLoadModel
								.getCurrSize()) {
					btnDownload.setEnabled(false);
					btnDownload.setText("下载中");
				} else {
					btnDownload.setText("打开附件");
				}
			}
		}

		// 加载课程视频

		if (courseType == 2) {
			// The video map may be absent. Otherwise each listed video becomes a tappable row from
			// createView.
			VideoMapModel videoMapModel = model.getVideoMapModel();
			if (videoMapModel != null) {
				List<VideoListModel> videoListModels = videoMapModel
						.getVideoListModels();
				for (int i = 0; i < videoListModels.size(); i++) {
					llVideoList.addView(createView(videoListModels.get(i)));
				}
			}
		}
	}

	/**
	 * 文档转换成PDF
	 */
	private void convertToPDF() {
		// Asks the server for a converted copy of the course file. On success it reads
		// obj.filepath into filepath and then calls downloadFile, which builds the download
		// address from that field.
		HttpParam param = new HttpParam("GET");
		param.setUrl("http://www.course-host.example/bankCourse/bankCourseService.jws"
				+ "?fileDownload&" + "&courseType=" + courseType + "&courseId="
				+ courseId);
		ModelTask task = new ModelTask(param, this, null, 3);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {
			}

			@Override
			public void success(Object value) {
				try {
					JSONObject valueJson = new JSONObject(value.toString());
					JSONObject objJson = valueJson.getJSONObject("obj");
					filepath = objJson.getString("filepath");
				} catch (JSONException e) {
					LogUtil.e(TAG, e.getMessage());
				}

				downloadFile();
			}

			@Override
			public void fail(BaseTask.RemoteTaskException error) {
				LogUtil.e(TAG, error.getErrorMessage());
				Toast.makeText(getApplicationContext(),
						error.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		task.setNeedShowDialog(true);
		task.execute();
	}

	/**
	 * 下载转换后的文档
	 */
	private void downloadFile() {
		// add returns the entry's index in the manager's list. That index is used both to start
		// the download and to keep its model, which onClick later checks for completion. The
		// display name joins the course name and the attachment name.
		int index = downLoadManage.add("http://www.course-host.example" + filepath,
				model.getCourseName() + " - " + model.getAttachmentName());
		// 下载
		downLoadManage.start(index);
		downLoadModel = downLoadManage.getDownLoadList().get(index);
	}

	@Override
	public void onClick(View v) {
		// Each branch matches on the clicked view's identity. The ad branch also needs advUrl to
		// be loaded, otherwise the click falls through and does nothing.
		if (v == ibtnLeft) {
			finish();
		} else if (v == btnRight) {
			// The popup is built once and reused. Its collect state, and whether collect is hidden
			// for the course owner, are set only when it is created.
			if (detailView == null) {
				detailView = new DocDetailView(this, courseId);
				detailView.setCollect(StringUtil.toBoolean(model.getCollect()));
				detailView
						.hiddenCollect(application.getUserModel().getId()
								.equals(model.getUserId()));
				detailView.setLisenter(this);
			}
			// The popup drops down from the top bar that holds the more button, not from the
			// button itself.
			detailView.showAsDropDown((View) btnRight.getParent(), 0, 0);
		} else if (v == ivImg) {
			// The list holds zero or one URL, and the pager opens at index 0.
			ArrayList<String> imageModeList = new ArrayList<String>();
			if (model.getImageList().size() > 0) {
				ImageModel imageModel = model.getImageList().get(0);
				if (!StringUtil.isEmpty(imageModel.getImgUrl())) {
					imageModeList.add("http://www.course-host.example" + imageModel.getImgUrl());
				}
			} else {
				bitmapManage.get("http://www.course-host.example/" + model.getPicPath(), ivImg);
				if (!StringUtil.isEmpty(model.getPicPath())) {
					imageModeList.add("http://www.course-host.example/" + model.getPicPath());
				}
			}
			Intent intent = new Intent(this, ImagePagerActivity.class);
			intent.putExtra("image_urls", imageModeList);
			intent.putExtra("image_index", 0);
			startActivity(intent);

		} else if (v == btnDownload || v == flImg) {
			// The open-attachment label marks a finished download. If the download is complete and
			// its suffix is pdf, the file at downLoadPath + key + ".pdf" opens in
			// PdfViewerActivity. Any other suffix gets a notice, and any other label goes on to
			// the points check.
			if ("打开附件".equals(btnDownload.getText().toString())) {
				if (downLoadModel.getTotalSize() != 0L
						&& downLoadModel.getCurrSize() == downLoadModel
								.getTotalSize()) {
					if ("pdf".equals(downLoadModel.getSuffix())) {

						Uri path = Uri.fromFile(new File(
								DownLoadManage.downLoadPath
										+ downLoadModel.getKey() + ".pdf"));
						Intent intent = new Intent(Intent.ACTION_VIEW, path);
						intent.setClass(this, PdfViewerActivity.class);
						startActivity(intent);
					} else {
						AlertDialogUtil.showDialog(this, "温馨提示", "只支持PDF文档！");
					}
				}
			} else {
				/********************** 积分处理 ****************************/
				boolean isVip = "1".equals(application.getUserModel().getVip());
				boolean isAdmin = "true".equals(model.getAdmin());
				boolean isSelf = model.getUserId().equals(
						application.getUserModel().getId());
				boolean isFirstSee = (StringUtil.toInt(model
						.getVideoClickCount()) == 0 ? true : false);
				String alertTypeMsgStr = "再次观看视频附件需支付";
				// For documents the first-view exemption is switched off, so only videos can be
				// opened once for free.
				if (courseType != 2) {
					alertTypeMsgStr = "下载文档附件需支付";
					isFirstSee = false;

				}

				// Free access covers the owner, a VIP on an admin-published course, a course
				// already paid for, and a first video view. For example, a non-VIP with click
				// count 0 plays at once. After submitPressCount succeeds the count is 1, and the
				// next tap shows the payment dialog.
				if (isSelf || (isVip && isAdmin)
						|| StringUtil.toBoolean(model.getPay()) || isFirstSee) {
					doFile();
				} else {
					// Admin-published courses keep the default non-VIP message. Otherwise a VIP is
					// told the course is not admin-published, and a non-VIP gets the non-VIP
					// wording.
					String alertMsgStr = "您不是VIP用户，" + alertTypeMsgStr
							+ model.getPoint() + "积分";
					if (!isAdmin) {
						if (isVip) {
							alertMsgStr = "此视频非管理员发布，" + alertTypeMsgStr
									+ model.getPoint() + "积分";
						} else {
							alertMsgStr = "您不是VIP用户" + alertTypeMsgStr
									+ model.getPoint() + "积分";
						}
					}
					// On confirm, the user's total points are compared with the price, both parsed
					// by StringUtil.toInt. For example, 30 against 50 shows the recharge notice,
					// while 80 against 50 calls pay(). Cancel closes the dialog and does nothing
					// else.
					new AlertDialog.Builder(this)
							.setTitle("温馨提示")
							.setMessage(alertMsgStr)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											UserModel userModel = application
													.getUserModel();
											if (StringUtil.toInt(userModel
													.getTotalPoint()) < StringUtil
													.toInt(model.getPoint())) {
												AlertDialogUtil
														.showDialog(
																KBCourseDetailActivity.this,
																"温馨提示",
																"积分不够，请去充值！"
																		+ model.getPoint()
																		+ "积分");
											} else {
												pay();
											}

										}
									}).setNegativeButton("取消", null).create()
							.show();
				}
			}
		} else if (v == ibtnAdv && advUrl != null) {
			Intent viewIntent = new Intent("android.intent.action.VIEW",
					Uri.parse(advUrl));
			startActivity(viewIntent);
		} else if (v == llComment) {
			// The comment screen receives the course id, the course name and the owner's user id.
			Intent intent = new Intent(this, KBCourseCommentActivity.class);
			intent.putExtra("courseId", model.getCourseId());
			intent.putExtra("courseName", model.getCourseName());
			intent.putExtra("userId", model.getUserId());
			startActivity(intent);
		} else if (v == llParise) {
			// Sends the opposite of the current praised flag, so each tap switches between praise
			// and cancel.
			prise(llParise, !StringUtil.toBoolean(model.getPraised()));
		} else if (v == llShare) {
			// Picks the share image by the same rule as updateUI: the first image if there is one,
			// otherwise picPath.
			String imgUrl = null;
			if (model.getImageList().size() > 0) {
				ImageModel imageModel = model.getImageList().get(0);
				imgUrl = "http://www.course-host.example" + imageModel.getImgUrl();

			} else {
				imgUrl = "http://www.course-host.example/" + model.getPicPath();

			}
			SharePopupwindow window = new SharePopupwindow(this, courseId,
					new StringBuilder().append(courseType).toString(), imgUrl,
					application.getUserModel().getFullName(), model
							.getCourseName(), "");
			window.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		} else if (v == llSend) {

			// The gift entity type is courseType + 1, the same mapping prise uses, so a document
			// sends 2 and a video sends 3.
			Intent intent = new Intent(this, SendGiftActivity.class);
			intent.putExtra("entityId", courseId);
			intent.putExtra("entityType", String.valueOf(courseType + 1));
			startActivityForResult(intent, 10);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 10 counts as a sent gift. Only the label goes up, for example from "4"
		// to "5"; the model's gift count is left as it was.
		if (resultCode == 10) {
			ivSend.setSelected(true);
			tvSend.setText(StringUtil.toInt(tvSend.getText().toString()) + 1
					+ "");
		}

	}

	/**
	 * 处理附件
	 */
	private void doFile() {
		// Routes by type. Documents with an attachment go to conversion and download, and videos
		// with an attachment record a click and then play. An empty URI shows a not-found notice,
		// and other type values do nothing.
		if (courseType == 1) {
			if (StringUtil.isEmpty(model.getAttachmentUri())) {
				AlertDialogUtil.showDialog(KBCourseDetailActivity.this, "温馨提示",
						"文档不存在！");
			} else {
				convertToPDF();
			}
		} else if (courseType == 2) {
			if (StringUtil.isEmpty(model.getAttachmentUri())) {
				AlertDialogUtil.showDialog(KBCourseDetailActivity.this, "温馨提示",
						"视频不存在！");
			} else {
				// The click request is started before the player opens. Its success bumps the
				// local count, which turns off the free first view for the next tap.
				submitPressCount();
				Intent intent = new Intent(this, VideoPlayer.class);
				intent.putExtra("url", "http://www.course-host.example" + model.getAttachmentUri());
				intent.putExtra("name", model.getCourseName());
				startActivity(intent);
			}
		}
	}

	/***************************************************************************
	 * 点击下拉词事件接口函数
	 */
	@Override
	public void onSelectIndex(int index) {
		// Popup index 1 toggles the collect state, index 2 opens the member picker to recommend
		// the course, and other indices are ignored.
		if (index == 1) {
			// 收藏
			collectCourse(!detailView.isCollect());
		} else if (index == 2) {
			// 推荐
			Intent intent = new Intent(this, SCAddMemberActivity.class);
			intent.putExtra("courseId", courseId);
			intent.putExtra("courseType", courseType + "");
			startActivity(intent);
		}
	}

	/***************************************************************************
	 * 点击确定事件接口函数
	 */
	@Override
	public void onSelect(AttentionUserView attentionUserView,
			List<AttentionUserModel> datas) {
		// Joins the chosen user ids with commas, for example 7 and 9 become "7,9". The loop
		// variable hides the model field inside this method.
		StringBuffer sb = new StringBuffer();
		for (AttentionUserModel model : datas) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(model.getId());
		}
		// The self-pay label maps to "0" and any other pay style maps to "1". That value is sent
		// as payType.
		String s = (attentionUserView.getPayStyle().equals("自付") ? "0" : "1");
		recommendCourse(sb.toString(), attentionUserView.getContent(), s);
	}

	/***************************************************************************
	 * 开始下载时的回调函数
	 * 
	 * @param downLoadModel
	 *            下载实体类
	 */
	@Override
	public void beginDownLoad(DownLoadModel downLoadModel) {
		// Locks the button while downloading and posts a progress notification that leads to the
		// download list.
		btnDownload.setEnabled(false);
		btnDownload.setText("下载中");
		btnDownload.setCompoundDrawables(null, null, null,
				null);
		btnDownload.setTextColor(getResources().getColor(R.color.line));
		// 显示Notification
		Notification notification = NotificationUtil.showNotification(this,
				android.R.drawable.stat_sys_download, "下载",
				R.layout.notification_download, DowLoadListActivity.class);
		// Percent is current * 100 / total, with a zero total treated as 0. For example, 512 of
		// 2048 gives 25.
		int progress = downLoadModel.getTotalSize() == 0 ? 0
				: (int) (downLoadModel.getCurrSize() * 100 / downLoadModel
						.getTotalSize());
		// The ongoing flag keeps the notification from being swiped away while the download runs.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.contentView.setTextViewText(R.id.file_name,
				downLoadModel.getName());
		notification.contentView.setProgressBar(R.id.progress_bar, 100,
				progress, false);
		notification.contentView.setTextViewText(R.id.progress_value, progress
				+ "%");

		NotificationUtil.changeNotification(this, notification);

		// The notification is stored on the download model so that the update, pause, end and
		// error callbacks can reuse it.
		downLoadModel.setNotification(notification);
	}

	/***************************************************************************
	 * 正在下载时的回调函数
	 * 
	 * @param downLoadModel
	 *            下载实体类
	 */
	@Override
	public void upDateDownLoad(DownLoadModel downLoadModel) {
		// 修改Notification
		Notification notification = downLoadModel.getNotification();
		// Relies on beginDownLoad having stored the notification earlier, because there is no null
		// check here. Percent is worked out the same way as in beginDownLoad.
		notification.contentView.setTextViewText(R.id.file_name,
				downLoadModel.getName());
		int progress = downLoadModel.getTotalSize() == 0 ? 0
				: (int) (downLoadModel.getCurrSize() * 100 / downLoadModel
						.getTotalSize());
		notification.contentView.setProgressBar(R.id.progress_bar, 100,
				progress, false);
		notification.contentView.setTextViewText(R.id.progress_value, progress
				+ "%");

		NotificationUtil.changeNotification(this, notification);
	}

	/***************************************************************************
	 * 暂停下载时的回调函数
	 * 
	 * @param downLoadModel
	 *            下载实体类
	 */
	@Override
	public void pauseDownLoad(DownLoadModel downLoadModel) {
		// 取消Notification
		NotificationUtil.cancelNotification(this,
				downLoadModel.getNotification());
	}

	/***************************************************************************
	 * 下载完成时的回调函数
	 * 
	 * @param downLoadModel
	 *            下载实体类
	 */
	@Override
	public void endDownLoad(DownLoadModel downLoadModel) {
		// Sets the open-attachment label that onClick reads as the completed state. The ongoing
		// notification is swapped for a completion notice.
		btnDownload.setEnabled(true);
		btnDownload.setText("打开附件");
		// 取消Notification
		if (downLoadModel.getNotification() != null) {
			NotificationUtil.cancelNotification(this,
					downLoadModel.getNotification());
		}

		// 显示Notification
		NotificationUtil.showNotification(this,
				android.R.drawable.stat_sys_download_done, "下载完成", "下载完成",
				downLoadModel.getName(), DowLoadListActivity.class);

	}

	/***************************************************************************
	 * 下载失败时的回调函数
	 * 
	 * @param downLoadModel
	 *            下载实体类
	 */
	@Override
	public void errDownLoad(DownLoadModel downLoadModel) {
		// The retry label is not the open-attachment label, so a tap runs the points check and
		// doFile again, which starts a new conversion and download. The original icon and colour
		// are restored.
		btnDownload.setEnabled(true);
		btnDownload.setText("重新下载");
		btnDownload.setCompoundDrawables(getResources()
				.getDrawable(R.drawable.zx_others_word_down_btn), null, null,
				null);
		btnDownload.setTextColor(Color.parseColor("#50c5cc"));
		// 取消Notification
		if (downLoadModel.getNotification() != null) {
			NotificationUtil.cancelNotification(this,
					downLoadModel.getNotification());
		}

		// 显示Notification
		NotificationUtil.showNotification(this, android.R.drawable.ic_delete,
				"下载失败", "下载失败", downLoadModel.getName(),
				DowLoadListActivity.class);
	}

	/***************************************************************************
	 * 加载数据
	 */
	private void loadData() {
		// Fetches the course detail for this study circle, type and id, and ModelTask parses the
		// reply into a CourseModel. If the request fails, model stays null and updateUI never
		// runs.
		HttpParam param = new HttpParam("GET");
		param.setUrl("http://www.course-host.example/bankCourse/bankCourseService.jws"
				+ "?courseDetail" + "&studyCircle="
				+ application.getCircleListModel().getId() + "&courseType="
				+ courseType + "&courseId=" + courseId);
		ModelTask task = new ModelTask(param, this, CourseModel.class, 2);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {
			}

			@Override
			public void success(Object value) {
				model = (CourseModel) value;
				updateUI();
			}

			@Override
			public void fail(BaseTask.RemoteTaskException error) {
				LogUtil.e(TAG, error.getErrorMessage());
				Toast.makeText(getApplicationContext(),
						error.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		task.setNeedShowDialog(true);
		task.execute();
	}

	/***************************************************************************
	 * 加载广告数据
	 */
	private void loadAdvData() {
		// Loads the advert without a progress dialog. obj.imgUrl sets the banner image and obj.url
		// becomes the click target.
		HttpParam param = new HttpParam("GET");
		param.setUrl("http://www.course-host.example/advertisement/bankCourseService.jws?get");
		ModelTask task = new ModelTask(param, this, null, 3);
		task.setNeedShowDialog(false);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {
			}

			@Override
			public void success(Object value) {
				try {
					JSONObject valueJson = new JSONObject((String) value);
					JSONObject objJson = valueJson.getJSONObject("obj");
					objJson.getString("content");
					String imgUrl = objJson.getString("imgUrl");
					advUrl = objJson.getString("url");
					// 补全缺少协议头的广告链接
					if (!advUrl.startsWith("http://")
							&& !advUrl.startsWith("https://")) {
						advUrl = "http://" + advUrl;
					}
					bitmapManage.get("http://www.course-host.example" + imgUrl, ibtnAdv);
				} catch (JSONException e) {
					LogUtil.e(TAG, e.getMessage());
				}
			}

			@Override
			public void fail(BaseTask.RemoteTaskException error) {
				LogUtil.e(TAG, error.getErrorMessage());
				Toast.makeText(getApplicationContext(),
						error.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		task.execute();
	}

	/**
	 * 点击次数
	 */
	private void submitPressCount() {
		// Records one video play with the server. On success the local click count goes up, for
		// example from "0" to "1", so isFirstSee is false from then on.
		HttpParam param = new HttpParam("GET");
		param.setUrl("http://www.course-host.example/bankCourse/courseService.jws" + "?videoClick"
				+ "&&courseId=" + courseId + "&courseType=" + courseType
				+ "&studyCircle=" + application.getCircleListModel().getId()
				+ "");
		ModelTask task = new ModelTask(param, this, null, 3);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {
			}

			@Override
			public void success(Object value) {
				model.setVideoClickCount(StringUtil.toInt(model.getVideoClickCount())+1+"");
			}

			@Override
			public void fail(BaseTask.RemoteTaskException error) {
				LogUtil.e(TAG, error.getErrorMessage());
			}
		});
		task.setNeedShowDialog(true);
		task.execute();
	}

	/**
	 * 点赞
	 * 
	 * @param llPrise
	 * @param isPrise
	 */
	private void prise(final View llPrise, final boolean isPrise) {
		// Posts a praise record whose entity type is courseType + 1. type "1" adds a praise and
		// "2" takes it away.
		HttpParam param = new HttpParam("POST");
		param.setUrl("http://www.course-host.example/common/commonService.jws" + "?record");
		param.setParam("entityId", courseId);
		param.setParam("entityType", String.valueOf(courseType + 1));
		param.setParam("recordType", "Praise");
		param.setParam("type", isPrise ? "1" : "2");
		ModelTask task = new ModelTask(param, this, null, 3);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {
			}

			@Override
			public void success(Object value) {
				// Updates the icon, the count (plus or minus one) and the praised flag together.
				// The flag is stored as "true" or "false" so StringUtil.toBoolean can read it on
				// the next tap. A duration of 0 equals Toast.LENGTH_SHORT.
				ivParise.setSelected(isPrise);
				if (isPrise) {
					model.setPraiseCount(StringUtil.toInt(model
							.getPraiseCount()) + 1 + "");
				} else {
					model.setPraiseCount(StringUtil.toInt(model
							.getPraiseCount()) - 1 + "");
				}

				tvParise.setText(model.getPraiseCount());
				model.setPraised(isPrise + "");

				Toast toast = Toast.makeText(getApplicationContext(),
						isPrise ? "点赞成功！" : "取消成功！", 0);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

			@Override
			public void fail(BaseTask.RemoteTaskException error) {
				LogUtil.e(TAG, error.getErrorMessage());
				Toast.makeText(getApplicationContext(),
						error.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		task.setNeedShowDialog(true);
		task.execute();
	}

	/**
	 * 收藏数据
	 */
	private void collectCourse(final boolean isCollect) {
		// Adding a favourite uses collectCourse with the course type. Removing one uses
		// collectDelete with the course id passed as id.
		String s = null;
		if (isCollect) {
			s = "/bankCourse/courseService.jws" + "?collectCourse"
					+ "&studyCircle="
					+ application.getCircleListModel().getId() + "&courseType="
					+ courseType + "&courseId=" + courseId;
		} else {
			s = "/bankCourse/courseService.jws" + "?collectDelete"
					+ "&studyCircle="
					+ application.getCircleListModel().getId() + "&id="
					+ courseId;
		}
		// 2.http获取数据
		HttpParam httpParam = new HttpParam("GET");
		httpParam.setUrl("http://www.course-host.example" + s);
		ModelTask modelTask = new ModelTask(httpParam, this, null, 3);
		modelTask.setNeedShowDialog(true);
		modelTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {
			}

			@Override
			public void success(Object value) {
				// Flipping the popup flag matches isCollect, because the caller passed the
				// negation of that same flag.
				detailView
						.setCollect(!detailView.isCollect());
				Toast.makeText(getApplicationContext(),
						isCollect ? "收藏成功！" : "取消收藏成功！", Toast.LENGTH_SHORT)
						.show();

			}

			@Override
			public void fail(BaseTask.RemoteTaskException error) {
				Toast.makeText(getApplicationContext(),
						error.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		modelTask.execute();
	}

	/**
	 * 推荐
	 */
	private void recommendCourse(String ids, String content, String payType) {
		// Posts the recommendation with the circle, course, comma-joined user ids, memo and pay
		// type.
		HttpParam httpParam = new HttpParam("POST");
		httpParam.setUrl("http://www.course-host.example/bankCourse/courseService.jws"
				+ "?recommendCourse");
		httpParam.setParam("studyCircle", application.getCircleListModel()
				.getId());
		httpParam.setParam("courseId", courseId);
		httpParam.setParam("courseType", String.valueOf(courseType));
		httpParam.setParam("userIds", ids);
		httpParam.setParam("memo", content);
		httpParam.setParam("payType", payType);
		ModelTask httpTask = new ModelTask(httpParam, this, null, 3);
		httpTask.setNeedShowDialog(true);
		httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void success(Object value) {
				Toast.makeText(KBCourseDetailActivity.this, "推荐成功！",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void update(int process) {

			}

			@Override
			public void fail(BaseTask.RemoteTaskException error) {
				LogUtil.e(TAG, error.getErrorMessage());
				Toast.makeText(KBCourseDetailActivity.this,
						error.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		httpTask.execute();
	}

	/**
	 * 兑换
	 */
	private void pay() {
		// Exchanges points for the course. On success the course is marked paid so later taps skip
		// the dialog, and the price is taken off the cached user points, for example 80 - 50 = 30.
		// doFile then continues the original action.
		HttpParam httpParam = new HttpParam("GET");
		httpParam
				.setUrl("http://www.course-host.example/bankCourse/courseService.jws"
						+ "?courseExchange&courseType="
						+ courseType
						+ "&courseId="
						+ courseId
						+ "&studyCircle="
						+ application.getCircleListModel().getId()
						+ "");
		ModelTask httpTask = new ModelTask(httpParam, this, null, 3);
		httpTask.setNeedShowDialog(true);
		httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void success(Object value) {
				model.setPay("true");
				UserModel userModel = application.getUserModel();
				userModel.setTotalPoint((StringUtil.toInt(userModel.getTotalPoint())
						- StringUtil.toInt(model.getPoint()))
						+ "");
				doFile();
			}

			@Override
			public void update(int process) {
			}

			@Override
			public void fail(BaseTask.RemoteTaskException error) {
				Toast.makeText(KBCourseDetailActivity.this,
						error.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		httpTask.execute();
	}

	/**
	 * Builds one single-line, ellipsized row for each video. Tapping a row plays that video's own
	 * URI, without the points check or a click record. The parameter hides the model field.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("RtlHardcoded")
	private View createView(final VideoListModel model) {
		TextView tvName = new TextView(this);
		tvName.setTextColor(Color.BLUE);
		tvName.setBackgroundResource(R.drawable.myself_index_con_list_mid_bg);
		tvName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tvName.setLines(1);
		tvName.setEllipsize(TextUtils.TruncateAt.END);
		// Left padding is 0, and the two leading spaces in the text stand in for the left indent.
		tvName.setPadding(0, DeviceUtil.dip2px(this, 5),
				DeviceUtil.dip2px(this, 5), DeviceUtil.dip2px(this, 5));
		tvName.setTextSize(16);
		tvName.setText("  " + model.getName());
		tvName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(KBCourseDetailActivity.this,
						VideoPlayer.class);
				intent.putExtra("url", "http://www.course-host.example" + model.getUri());
				intent.putExtra("name", model.getName());
				startActivity(intent);
			}
		});

		return tvName;
	}
}
