/*
 * Binds a list of questions into rows that show the asker's avatar, name, VIP mark, date, status,
 * text, reply count and up to nine images in a three-column grid. bindView reuses each row's views
 * through a HolderView stored in the view tag, then decides the corner badge and avatar margin
 * from the constructor's type, the row position and the recommend flag. Each clickable view gets a
 * Listener tied to its row's model, which opens the user page, the answer list or the answer
 * screen, or calls delData. delData sends a delete request and, on success, removes the model from
 * the shared list and refreshes the list.
 */
package com.zx.vlearning.activitys.asks.adapters;

import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.adapters.CommonListAdapter;
import com.cyberway.frame.asyTask.BaseTask.OnFinishTaskListener;
import com.cyberway.frame.asyTask.BaseTask.RemoteTaskException;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.BitmapManage;
import com.cyberway.frame.utils.DeviceUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.asks.AllAnswerActivity;
import com.zx.vlearning.activitys.asks.AnswerActivity;
import com.zx.vlearning.activitys.asks.models.AnswerModel;
import com.zx.vlearning.activitys.asks.models.AskAnswerModel;
import com.zx.vlearning.activitys.community.square.ImagePagerActivity;
import com.zx.vlearning.activitys.community.square.OthersIndexActivity;
import com.zx.vlearning.activitys.user.UserCenterActivity;
import com.zx.vlearning.components.CircularImage;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.components.FaceView;
import com.zx.vlearning.model.ImageModel;
import com.zx.vlearning.model.UserModel;

import java.util.ArrayList;

/**
 * 用户问答、用户最新回答和热点回答的adapter
 */
public class AskAnswersAdapter extends CommonListAdapter {

    private BaseActivity mActivity = null;
    private LayoutInflater layoutInflater = null;
    /**
     * Holder of the row currently being bound; bindView reassigns it at the start of every call,
     * so its value only matters within one bindView call.
     */
    private HolderView holderView = null;
    private BitmapManage bitmapManage = null;
    private LinearLayout.LayoutParams params = null;
    /**
     * The logged-in user, read once in the constructor; its id is compared with each item's userId
     * to show the delete button and to choose where an avatar click leads.
     */
    private UserModel userModel = null;
    /**
     * 1 and 2 select the main question lists (2 swaps the badge to the hot icon); any other value
     * is handled as the user-center list, which never shows the badge.
     */
    private int type = 1;

    /**
     * Reads the inflater, image loader and current user from the activity once, so they must be
     * available when the adapter is built.
     */
    public AskAnswersAdapter(BaseActivity activity, int type) {
        this.mActivity = activity;
        this.type = type;
        this.layoutInflater = LayoutInflater.from(mActivity);
        this.bitmapManage = BitmapManage.getInstance(mActivity);
        this.userModel = ((CustomApplication) mActivity.getApplication())
                .getUserModel();
        this.params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        // A row view is reused only if it carries a tag set below; otherwise a new row is inflated
        // and its child views are looked up once and cached in the holder.
        if (convertView != null && convertView.getTag() != null) {
            holderView = (HolderView) convertView.getTag();
        } else {
            holderView = new HolderView();
            convertView = layoutInflater.inflate(
                    R.layout.item_ask_answer_list, null);
            holderView.ivTag = (ImageView) convertView.findViewById(R.id.iv_tag);
            holderView.ibtnIcon = (CircularImage) convertView
                    .findViewById(R.id.ibtn_icon);
            holderView.tvName = (TextView) convertView
                    .findViewById(R.id.tv_name);
            holderView.ivVip = (ImageView) convertView.findViewById(R.id.iv_vip);
            holderView.tvTime = (TextView) convertView
                    .findViewById(R.id.tv_time);
            holderView.btnDel = (Button) convertView.findViewById(R.id.btn_del);
            holderView.tvTag = (TextView) convertView.findViewById(R.id.tv_tag);
            holderView.tvContent = (TextView) convertView
                    .findViewById(R.id.tv_content);
            holderView.llImg = (LinearLayout) convertView
                    .findViewById(R.id.ll_img);
            holderView.llComment = (LinearLayout) convertView
                    .findViewById(R.id.ll_item_ask_answer_01);
            holderView.llAsk = (LinearLayout) convertView
                    .findViewById(R.id.ll_item_ask_answer_02);
            holderView.tvComment = (TextView) convertView
                    .findViewById(R.id.tv_item_ask_answer_01);
            holderView.tvAsk = (TextView) convertView
                    .findViewById(R.id.tv_item_ask_answer_02);
            holderView.llSelectAsk = (LinearLayout) convertView
                    .findViewById(R.id.ll_select_ask);
            holderView.tvSelectAsk = (TextView) convertView
                    .findViewById(R.id.tv_select_ask);
            holderView.imgCredits = (ImageView) convertView.findViewById(R.id.img_credits);
            convertView.setTag(holderView);
        }

        // The inherited list must hold AskAnswerModel items, or this cast throws.
        AskAnswerModel model = (AskAnswerModel) list.get(position);

        // The badge is reset on every bind because a recycled row may still show the hot or
        // recommend icon from its previous item.
        holderView.ivTag.setBackgroundResource(R.drawable.ans_ques_icon_new);
        if (type == 2)
            holderView.ivTag.setBackgroundResource(R.drawable.ans_ques_icon_hot);

        // This is the avatar's own LayoutParams object, so the margin values set below change that
        // view's layout in place.
        LinearLayout.LayoutParams iconParam = (LayoutParams) holderView.ibtnIcon
                .getLayoutParams();

        if (type != 1 && type != 2) { // 用户中心问答
            holderView.ivTag.setVisibility(View.GONE);
            iconParam.leftMargin = 40;
        } else {
            // In the main lists the first five rows get the badge and a leftMargin of -40, and
            // later rows lose it with 50; for example position 3 gets the badge with -40 and
            // position 7 gets no badge with 50.
            if (position < 5) {
                holderView.ivTag.setVisibility(View.VISIBLE);
                iconParam.leftMargin = -40;

            } else {
                holderView.ivTag.setVisibility(View.GONE);
                iconParam.leftMargin = 50;
            }

            // A recommended item always shows the recommend badge with margin -40, whatever its
            // position, overriding the choice just made.
            if (StringUtil.toBoolean(model.getRecommend())) {
                holderView.ivTag.setVisibility(View.VISIBLE);
                holderView.ivTag
                        .setBackgroundResource(R.drawable.ans_ques_icon_recommend);
                iconParam.leftMargin = -40;
            }

        }
        // The avatar path from the model is appended to a fixed server address before loading.
        bitmapManage.get("http://www.host.example" + model.getAvatarSrc(),
                holderView.ibtnIcon);
        holderView.tvName.setText(model.getFullName());
        // The VIP mark shows only when the value is exactly "1".
        holderView.ivVip.setVisibility(model.getVip().equals("1") ? View.VISIBLE
                : View.GONE);
        // Shows only the text before the first space of the creation date, so a value in the form
        // "day time" keeps just the day part.
        holderView.tvTime.setText("发布于 " + model.getCreateDate().split(" ")[0]);

        // True when the current user wrote this question; only then is the delete button shown.
        boolean isSelf = userModel.getId().equals(model.getUserId());
        holderView.btnDel.setVisibility(isSelf ? View.VISIBLE : View.GONE);

        // State "0" shows the reward in points; any other state shows the adopted-answer label in
        // grey.
        if (model.getState().equals("0")) {
            holderView.imgCredits.setVisibility(View.GONE);
            holderView.tvTag.setTextColor(Color.parseColor("#fbae03"));
            holderView.tvTag.setText("悬赏" + model.getPoint() + "积分");
            holderView.llSelectAsk.setVisibility(View.GONE);
        } else {
            holderView.imgCredits.setVisibility(View.GONE);
            holderView.tvTag.setTextColor(Color.parseColor("#BCBDC1"));
            holderView.tvTag.setText("已采纳答案");
            holderView.llSelectAsk.setVisibility(View.GONE);
            // When replies exist, the first one's author name is written in color and followed by
            // its content, with emoji markup converted by FaceView.
            if (model.getReplys().size() > 0) {
                AnswerModel answerModel = (AnswerModel) model.getReplys().get(0);
                holderView.tvSelectAsk.setText(Html
                        .fromHtml("<font color='#18A8AA'>"
                                + answerModel.getFullName() + " :</font> "));
                holderView.tvSelectAsk.append(FaceView.formatImage(answerModel
                        .getContent(), mActivity));
            }
        }

        holderView.tvContent.setText(FaceView.formatImage(model.getContent(),
                mActivity));

        // 回复数
        holderView.tvComment.setText(FaceView.formatImage(model.getReplyCount(),
                mActivity));

        // Each clickable view gets its own Listener for this row's model; Listener tells the views
        // apart by their ids.
        holderView.ibtnIcon.setOnClickListener(new Listener(model));
        holderView.btnDel.setOnClickListener(new Listener(model));
        holderView.llComment.setOnClickListener(new Listener(model));
        holderView.llAsk.setOnClickListener(new Listener(model));

        holderView.llImg.measure(0, 0);
        // Rows without images hide the image area; otherwise it is cleared and rebuilt, because a
        // recycled row still holds the previous item's images.
        if (model.getImageList().size() == 0)
            holderView.llImg.setVisibility(View.GONE);
        else {
            LayoutParams llItemParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Every image is a square of the width from DeviceUtil, with a margin on the left,
            // right and bottom.
            int imgWidth = DeviceUtil.getImgWidth();
            int imgMargin = DeviceUtil.getImgMargin();
            LayoutParams imgParams = new LayoutParams(imgWidth, imgWidth);
            imgParams.setMargins(imgMargin, 0, imgMargin, imgMargin);
            ArrayList<String> imgs = new ArrayList<String>();
            LinearLayout llItem = null;
            // Images are laid out three per row, and the loop stops after nine at most.
            int row = 3;
            holderView.llImg.setVisibility(View.VISIBLE);
            holderView.llImg.removeAllViews();
            for (int i = 0; i < model.getImageList().size() && i < 9; i++) {
                // A new horizontal row starts at i = 0, 3 and 6, and llItem always points at the
                // row being filled.
                if (i % row == 0) {
                    llItem = new LinearLayout(mActivity);
                    holderView.llImg.addView(llItem, llItemParams);
                }

                ImageView imgView = new ImageView(mActivity);
                imgView.setScaleType(ScaleType.CENTER_CROP);
                this.bitmapManage.get("http://www.host.example"
                        + ((ImageModel) model.getImageList().get(i)).getImgUrl(), imgView);

                // All ImageClick listeners of a row share this one list, which holds every URL of
                // the row by the time a click happens; each listener keeps only its own index i.
                imgs.add("http://www.host.example"
                        + ((ImageModel) model.getImageList().get(i)).getImgUrl());
                imgView.setOnClickListener(new ImageClick(imgs, i));

                llItem.addView(imgView, imgParams);
            }

            // A short last row gets one empty view of the same size; for example, with four images
            // the second row holds one image and then one blank view.
            if (llItem.getChildCount() < row) {
                ImageView imgView = new ImageView(mActivity);
                llItem.addView(imgView, imgParams);
            }
        }

        return convertView;
    }

    /**
     * 删除提问
     */
    private void delData(final AskAnswerModel model) {
        // Sends a GET request to the problem service's delete action with type 1 and this
        // question's id.
        HttpParam httpParam = new HttpParam();
        httpParam.setType("GET");
        httpParam
                .setUrl("http://www.host.example/"
                        + "problem/problemService.jws?delete&type=1&id="
                        + model.getId());

        // The task shows a progress dialog while it runs; its result is handled by the listener
        // below.
        ModelTask httpTask = new ModelTask(httpParam, mActivity, null, 3);
        httpTask.setNeedShowDialog(true);
        httpTask.setOnFinishTaskListener(new OnFinishTaskListener() {

            @Override
            public void update(int process) {

            }

            @Override
            public void success(Object value) {
                // On success the same model object is removed from the adapter's list and the rows
                // are redrawn; on failure the server's error message is shown instead.
                list.remove(model);
                AskAnswersAdapter.this.notifyDataSetChanged();
                Toast.makeText(mActivity, "删除成功！", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void fail(RemoteTaskException e) {
                Toast.makeText(mActivity, e.getErrorMessage(),
                        Toast.LENGTH_SHORT).show();

            }
        });
        httpTask.execute();
    }

    /**
     * Caches the child views of one inflated row so that reused rows skip findViewById.
     */
    private class HolderView {
        ImageView ivTag = null;
        CircularImage ibtnIcon = null;
        TextView tvName = null;
        ImageView ivVip = null;
        TextView tvTime = null;
        Button btnDel = null;
        TextView tvTag = null;
        TextView tvContent = null;
        LinearLayout llImg = null;
        LinearLayout llComment = null;
        TextView tvComment = null;
        LinearLayout llAsk = null;
        TextView tvAsk = null;
        LinearLayout llSelectAsk = null;
        TextView tvSelectAsk = null;
        ImageView imgCredits = null;
    }

    /**
     * Click handler bound to one row's model; the avatar, delete button, answers area and answer
     * area all share this class and are told apart by view id.
     */
    private class Listener implements OnClickListener {
        private AskAnswerModel model = null;

        public Listener(AskAnswerModel model) {
            super();
            this.model = model;
        }

        @Override
        public void onClick(View v) {
            // Tapping your own avatar opens the user center; any other user's avatar opens their
            // page with the userId passed in; both use request code 10.
            if (v.getId() == R.id.ibtn_icon) {
                if (userModel.getId().equals(model.getUserId())) {
                    Intent intent = new Intent(mActivity,
                            UserCenterActivity.class);
                    mActivity.startActivityForResult(intent, 10);

                } else {
                    Intent intent = new Intent(mActivity,
                            OthersIndexActivity.class);
                    intent.putExtra("userId", model.getUserId());
                    mActivity.startActivityForResult(intent, 10);
                }
            } else if (v.getId() == R.id.ll_item_ask_answer_01) { // 答案
                Intent intent = new Intent(mActivity, AllAnswerActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("id", model.getId());
                intent.putExtra("createUserId", model.getUserId());
                intent.putExtra("state", model.getState());
                mActivity.startActivity(intent);
            } else if (v.getId() == R.id.ll_item_ask_answer_02) { // 回答
                // Opens the answer screen for this question with the title "回答".
                Intent intent = new Intent(mActivity, AnswerActivity.class);
                intent.putExtra("id", model.getId());
                intent.putExtra("title", "回答");
                mActivity.startActivity(intent);
            } else if (v.getId() == R.id.btn_del) {
                // Only reachable from the delete button, which is visible only on the current
                // user's own questions.
                delData(model);
            }
        }

    }

    /**
     * Opens the image pager at the tapped index within the row's shared URL list.
     */
    class ImageClick implements OnClickListener {
        ArrayList<String> imageModeList;
        int position;

        public ImageClick(ArrayList<String> imageModeList, int positon) {
            this.imageModeList = imageModeList;
            this.position = positon;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mActivity, ImagePagerActivity.class);
            intent.putExtra("image_urls", imageModeList);
            intent.putExtra("image_index", position);
            mActivity.startActivity(intent);
        }

    }
}
