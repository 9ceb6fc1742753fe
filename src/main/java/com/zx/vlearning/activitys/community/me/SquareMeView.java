/*
 * A scrolling community "me" panel that inflates six text entries and opens a list activity when
 * one is tapped. onClick maps each entry to a target activity plus a type, title and entity type,
 * and intent() packs these with the logged-in user's id into extras. MyFavoriteActivity reads
 * these extras to pick its mode, while MyReleaseActivity reads none of them and takes the user and
 * circle from the application instead.
 */
package com.zx.vlearning.activitys.community.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zx.vlearning.R;
import com.zx.vlearning.components.CustomApplication;

/**
 * 
 * @ClassName: SquareMeView
 * @Description: 社区我的页面
 */
public class SquareMeView extends ScrollView implements View.OnClickListener {
	private TextView tvRelease = null;
	private TextView tvFavorite = null;
	private TextView tvComment = null;
	private TextView tvGood = null;
	private TextView tvGift = null;
	private TextView tvAt = null;

	private CustomApplication application = null;

	private Context mContext;
	private LayoutInflater layoutInflater;
	private View view;

	public SquareMeView(Context context) {
		super(context);
		mContext = context;

		layoutInflater = LayoutInflater.from(mContext);
		// The context must be an Activity, because the cast is used to reach the application; any
		// other Context throws ClassCastException.
		application = (CustomApplication) ((Activity) mContext)
				.getApplication();

		initViews();
		initEvents();
	}

	private void initViews() {
		// Inflated without a parent and then added as the single child that a ScrollView allows.
		view = (LinearLayout) layoutInflater
				.inflate(R.layout.view_square_me, null);
		this.addView(view);

		tvRelease = (TextView) view.findViewById(R.id.tv_square_me_release);
		tvFavorite = (TextView) view.findViewById(R.id.tv_square_me_favorite);
		tvComment = (TextView) view.findViewById(R.id.tv_square_me_comment);
		tvGood = (TextView) view.findViewById(R.id.tv_square_me_good);
		tvGift = (TextView) view.findViewById(R.id.tv_square_me_gift);
		tvAt = (TextView) view.findViewById(R.id.tv_square_me_at);
		// The @ entry's label is set in code instead of coming from the layout.
		tvAt.setText("@");
	}

	private void initEvents() {
		tvRelease.setOnClickListener(this);
		tvFavorite.setOnClickListener(this);
		tvComment.setOnClickListener(this);
		tvGood.setOnClickListener(this);
		tvGift.setOnClickListener(this);
		tvAt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == tvRelease) {
			// MyReleaseActivity ignores the extras, so the 256 type and empty strings have no
			// effect there.
			intent(MyReleaseActivity.class, 256, "", "");
		} else if (v == tvFavorite) {
			// Favorites (type 1) and @ (type 2) share MyFavoriteActivity; both send an empty title
			// and entity type, and only favorites mode puts the entity type into its request.
			intent(MyFavoriteActivity.class, 1, "", "");
		} else if (v == tvComment) {
			intent(MyCommentActivity.class, 0, "评论", "");
		} else if (v == tvGood) {
			intent(MyCommentActivity.class, 1, "赞", "Praise");
		} else if (v == tvGift) {
			intent(MyCommentActivity.class, 2, "礼物", "Gift");
		} else if (v == tvAt) {
			intent(MyFavoriteActivity.class, 2, "", "");
		}
	}

	/**
	 * The extra keys must match what the receivers read, including the "enityType" spelling.
	 */
	private void intent(Class<?> cls, int type, String title, String enityType) {
		Intent intent = new Intent(mContext, cls);
		intent.putExtra("userId", application.getUserModel().getId());
		intent.putExtra("type", type);
		intent.putExtra("title", title);
		intent.putExtra("enityType", enityType);
		mContext.startActivity(intent);
	}
}
