/*
 * Binds the current user's questions or answers into simple rows of text, status and date, chosen
 * by the type passed to the constructor. bindView reuses row views through a tagged HolderView,
 * then reads each item as an AskAnswerModel in ASK mode or as an AnswerModel otherwise. Only
 * question rows get a click listener, which opens the full answer list for that question.
 */
package com.zx.vlearning.activitys.asks.adapters;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.adapters.CommonListAdapter;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.asks.AllAnswerActivity;
import com.zx.vlearning.activitys.asks.models.AnswerModel;
import com.zx.vlearning.activitys.asks.models.AskAnswerModel;
import com.zx.vlearning.activitys.studycirlce.CircleListModel;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.components.FaceView;

/**
 * 我的提问和回答列表的adapter
 *
 */
public class MyAskAnswerAdapter extends CommonListAdapter {
    private final String TAG = "MyAskAnswerAdapter";
    private BaseActivity mActivity = null;
    /**
     * Mode values for the constructor; any value other than ASK is handled as the answer list.
     */
    public static final int ASK = 1;
    public static final int ANSWER = 2;
    private int mType = ASK;
    private LayoutInflater layoutInflater = null;
    /**
     * Holder of the row currently being bound; it is reset on every bindView call.
     */
    private HolderView holderView = null;
    private CircleListModel circleModel = null;

    public MyAskAnswerAdapter(BaseActivity activity, int type) {
        super();
        this.mActivity = activity;
        this.mType = type;
        this.circleModel = ((CustomApplication) mActivity.getApplication())
                .getCircleListModel();
        this.layoutInflater = LayoutInflater.from(mActivity);
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        // A row is reused only when it already carries a holder tag; otherwise item_ask_list is
        // inflated and its three text views are cached.
        if (convertView != null && convertView.getTag() != null) {
            holderView = (HolderView) convertView.getTag();
        } else {
            holderView = new HolderView();
            convertView = layoutInflater.inflate(R.layout.item_ask_list, null);
            holderView.tvTitle = (TextView) convertView
                    .findViewById(R.id.tv_title);
            holderView.tvStatus = (TextView) convertView
                    .findViewById(R.id.tv_status);
            holderView.tvTime = (TextView) convertView
                    .findViewById(R.id.tv_time);
            convertView.setTag(holderView);
        }
        if (mType == MyAskAnswerAdapter.ASK) { // 提问

            // In ASK mode every list item must be an AskAnswerModel, or this cast throws.
            AskAnswerModel model = (AskAnswerModel) list.get(position);

            holderView.tvTitle.setText(FaceView.formatImage(model.getContent(),
                    mActivity));
            holderView.tvStatus.setTextColor(Color.parseColor("#50C5CC"));
            // State "0" shows as unsolved and any other state as solved.
            holderView.tvStatus.setText(model.getState().equals("0") ? "未解决"
                    : "已解决");
            // Shows the reply count, then the text before the first space of the creation date.
            holderView.tvTime.setText("回答人数:" + model.getReplyCount() + " | "
                    + model.getCreateDate().split(" ")[0]);
            // The listener is rebuilt on each bind so that a recycled row opens the question it
            // now shows.
            convertView.setOnClickListener(new Lisenter(model));

        } else { // 回答

            AnswerModel model = (AnswerModel) list.get(position);

            holderView.tvTitle.setText(FaceView.formatImage(model.getContent(),
                    mActivity));
            // For answers, state "0" shows as waiting for adoption and any other state as adopted.
            holderView.tvStatus.setText(model.getState().equals("0") ? "待采纳"
                    : "已采纳");
            holderView.tvTime.setText(model.getCreateDate().split(" ")[0]);
        }

        return convertView;
    }

    private class HolderView {
        TextView tvTitle = null;
        TextView tvStatus = null;
        TextView tvTime = null;
    }

    /**
     * Opens the full answer list with the same extras as the question adapter, plus isShowAnswer
     * set to true.
     */
    private class Lisenter implements OnClickListener {
        private AskAnswerModel model = null;

        public Lisenter(AskAnswerModel model) {
            super();
            this.model = model;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mActivity, AllAnswerActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("id", model.getId());
            intent.putExtra("createUserId", model.getUserId());
            intent.putExtra("state", model.getState());
            intent.putExtra("isShowAnswer", true);
            mActivity.startActivity(intent);
        }

    }

}
