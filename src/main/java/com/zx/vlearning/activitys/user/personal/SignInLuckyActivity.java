/*
 * Runs a prize draw screen: it builds one name field and button row per prize slot, then fills
 * those rows with the winners the server returns. onCreate reads the entity id and the "prizeList"
 * extra, and initData turns each prize entry into rows through addFirstView, addSecondView or
 * addThirdView. GotoLottery then sends the request, and its success callback fills FirstList,
 * SecondList and ThirdList through setResult. Row p of a tier is paired by index with element p of
 * that tier's list, both in the per-row click handlers and in OnceDisplay. Until the request
 * succeeds those lists stay null, so any click only shows a toast.
 */
package com.zx.vlearning.activitys.user.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.user.LotteryActivity;
import com.zx.vlearning.activitys.user.model.AttendLotteryResultModel;
import com.zx.vlearning.activitys.user.model.GetPrizeListModel;
import com.zx.vlearning.activitys.user.model.GetPrizePersonsModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignInLuckyActivity extends BaseActivity implements View.OnClickListener
{
	private static final String TAG = "SignInLuckyActivity";
	/**
	 * Application context, used to build every generated row view and every toast on this screen.
	 */
	private Context context;
	private ImageButton btnBack = null;
	private TextView tvTitle = null;

	// 存储一二等奖linearlayout的对象
	private LinearLayout llOne = null;
	/**
	 * Second- and third-prize rows are added to llTwo and llThree the same way. Each row goes in
	 * at index i, so rows keep slot order ahead of any children the layout already declares.
	 */
	private LinearLayout llTwo = null;
	private LinearLayout llThree = null;

	private TextView tvIntro = null;
	private Button btnOnce = null;
	private Button btnStu = null;

	// 新建中奖名单集合
	private ArrayList getList = null;
	/**
	 * Prize groups from the server response, set in the success callback and walked once by
	 * setResult.
	 */
	private ArrayList<GetPrizeListModel> prizesList = null;
	/**
	 * Winner entries built by setTheFirst, setTheSecond and setTheThird, each a map with
	 * "fullname" and "index" keys. Element p belongs to row p of the matching tier.
	 */
	private List<Map<String, Object>> FirstList = null;
	private List<Map<String, Object>> SecondList = null;
	private List<Map<String, Object>> ThirdList = null;

	/**
	 * Sized by that tier's quantity; btnFirst[i] and etFirst[i] sit side by side in row i.
	 */
	private Button[] btnFirst = null;
	private Button[] btnSecond = null;
	private Button[] btnThird = null;
	private EditText[] etFirst = null;
	private EditText[] etSecond = null;
	private EditText[] etThird = null;

	/**
	 * Entity id from the intent, appended to the lottery request in GotoLottery.
	 */
	private String id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in_lucky);
		this.context = getApplicationContext();
		id = getIntent().getStringExtra("id");
		// initData reads this as a list of lists of maps, each map carrying "name" and "quantity"
		// keys.
		getList = (ArrayList) getIntent().getParcelableArrayListExtra("prizeList");
		initView();
		initData();
		initEvent();
		// Runs after initData has built the rows; the response only fills the winner lists and
		// writes no text into the rows.
		GotoLottery();
	}

	/**
	 * 初始化view空间
	 */
	private void initView()
	{
		btnBack = (ImageButton) findViewById(R.id.ibtnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);

		btnBack.setVisibility(View.VISIBLE);
		tvTitle.setText("签到抽奖");

		llOne = (LinearLayout) findViewById(R.id.linear_first);
		llTwo = (LinearLayout) findViewById(R.id.linear_second);
		llThree = (LinearLayout) findViewById(R.id.linear_third);

		tvIntro = (TextView) findViewById(R.id.Introduction_lucky);
		btnOnce = (Button) findViewById(R.id.btn_disposable_lucky);
		btnStu = (Button) findViewById(R.id.btn_students_draws);

	}

	/**
	 * 初始化数据
	 */
	private void initData()
	{
		// A null extra builds no rows at all. Each map picks a tier by its name; for example a
		// first-prize entry with quantity "3" calls addFirstView(3) and adds three rows. Any other
		// name is skipped. A quantity that is not an integer string makes Integer.valueOf throw.
		if (getList != null) {
			for (int i = 0; i < getList.size(); i++) {
				List<Map<String, Object>> mView = new ArrayList<Map<String, Object>>();
				mView = (List) getList.get(i);
				for (int m = 0; m < mView.size(); m++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map = mView.get(m);
					String name = map.get("name").toString();
					int num = Integer.valueOf(map.get("quantity").toString());
					if (name.equals("一等奖")) {
						addFirstView(num);
					} else if (name.equals("二等奖")) {
						addSecondView(num);
					} else if (name.equals("三等奖")) {
						addThirdView(num);
					}
				}
			}
		}
	}

	/**
	 * 动态添加一等奖view
	 */
	private void addFirstView(int num)
	{
		// With num of zero or less the arrays stay null, so OnceDisplay's null checks skip this
		// tier.
		if (num > 0) {
			btnFirst = new Button[num];
			etFirst = new EditText[num];
			// 加载layout,lp.bottomMargin相当于设置margin属性
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = 10;

			// With weightSum 3, weight 1 gives the edit text one third of the row and weight 2
			// gives the button two thirds.
			LinearLayout.LayoutParams lLeft = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			LinearLayout.LayoutParams lRight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
			lRight.leftMargin = 10;
			for (int i = 0; i < num; i++) {
				LinearLayout ll = new LinearLayout(context);
				ll.setLayoutParams(lp);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				ll.setWeightSum(3);

				btnFirst[i] = new Button(context);
				etFirst[i] = new EditText(context);
				btnFirst[i].setTag(i);
				etFirst[i].setTag(i);

				// 设置edittext属性
				etFirst[i].setBackgroundResource(R.drawable.zx_personal_signdraw_text_bg);
				etFirst[i].setHint("随机");
				etFirst[i].setPadding(10, 10, 10, 10);
				ll.addView(etFirst[i], lLeft);

				// 设置button属性
				btnFirst[i].setBackgroundResource(R.drawable.btn_signin_lucky_selector);
				btnFirst[i].setTextColor(getResources().getColorStateList(R.drawable.btn_signin_lucky_color_selector));
				btnFirst[i].setText("开始");
				ll.addView(btnFirst[i], lRight);

				llOne.addView(ll, i);
			}

			// 判断并通知对应的人
			for (int j = 0; j < btnFirst.length; j++) {
				// Final copy of the loop index, so each listener keeps its own slot number.
				final int p = j;
				btnFirst[j].setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						Button btn = (Button) v;
						// A row has a winner only if the list has at least p+1 entries. For
						// example, with 3 rows and 2 winners the third button shows the toast. The
						// list is also null before the request succeeds.
						if (FirstList != null && p < FirstList.size()) {
							Map<String, Object> map = new HashMap<String, Object>();
							String name = FirstList.get(p).get("fullname").toString();
							// An empty full name still marks the row as drawn, but shows the
							// no-winner text instead of a name.
							if (!StringUtil.isEmpty(name)) {
								etFirst[p].setText(name);
							} else {
								etFirst[p].setText("没有用户中奖");
							}
							// Selecting the button switches it to the selected state of its
							// selector drawables. The button stays clickable, and a second click
							// writes the same name again.
							btn.setSelected(true);
							btn.setText("通知他TA");
						} else {
							Toast.makeText(context, "没有一等奖获奖名单", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}

	}

	/**
	 * 动态添加二等奖view
	 */
	private void addSecondView(int num)
	{
		// Same construction as addFirstView, but the rows go into llTwo and the buttons read
		// SecondList.
		if (num > 0) {
			btnSecond = new Button[num];
			etSecond = new EditText[num];
			// 加载layout,lp.bottomMargin相当于设置margin属性
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = 10;

			LinearLayout.LayoutParams lLeft = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			LinearLayout.LayoutParams lRight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
			lRight.leftMargin = 10;
			for (int i = 0; i < num; i++) {
				LinearLayout ll = new LinearLayout(context);
				ll.setLayoutParams(lp);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				ll.setWeightSum(3);

				btnSecond[i] = new Button(context);
				etSecond[i] = new EditText(context);
				btnSecond[i].setTag(i);
				etSecond[i].setTag(i);

				// 设置edittext属性
				etSecond[i].setBackgroundResource(R.drawable.zx_personal_signdraw_text_bg);
				etSecond[i].setHint("随机");
				etSecond[i].setPadding(10, 10, 10, 10);
				ll.addView(etSecond[i], lLeft);

				// 设置button属性
				btnSecond[i].setBackgroundResource(R.drawable.btn_signin_lucky_selector);
				btnSecond[i].setTextColor(getResources().getColorStateList(R.drawable.btn_signin_lucky_color_selector));
				btnSecond[i].setText("开始");
				ll.addView(btnSecond[i], lRight);

				llTwo.addView(ll, i);
			}

			// 判断并通知对应的人
			for (int j = 0; j < btnSecond.length; j++) {
				final int p = j;
				btnSecond[j].setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						Button btn = (Button) v;
						// Null before the response arrives, and shorter than the row count when
						// fewer people won the second prize.
						if (SecondList != null && p < SecondList.size()) {
							Map<String, Object> map = new HashMap<String, Object>();
							String name = SecondList.get(p).get("fullname").toString();
							if (!StringUtil.isEmpty(name)) {
								etSecond[p].setText(name);
							} else {
								etSecond[p].setText("没有用户中奖");
							}
							btn.setSelected(true);
							btn.setText("通知他TA");
						} else {
							Toast.makeText(context, "没有二等奖获奖名单", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}

	}

	/**
	 * 添加三等奖view
	 */
	private void addThirdView(int num)
	{
		// Same construction as addFirstView, but the rows go into llThree and the buttons read
		// ThirdList.
		if (num > 0) {
			btnThird = new Button[num];
			etThird = new EditText[num];
			// 加载layout,lp.bottomMargin相当于设置margin属性
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = 10;

			LinearLayout.LayoutParams lLeft = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			LinearLayout.LayoutParams lRight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
			lRight.leftMargin = 10;

			for (int i = 0; i < num; i++) {
				LinearLayout ll = new LinearLayout(context);
				ll.setLayoutParams(lp);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				ll.setWeightSum(3);

				btnThird[i] = new Button(context);
				etThird[i] = new EditText(context);
				btnThird[i].setTag(i);
				etThird[i].setTag(i);

				// 设置edittext属性
				etThird[i].setBackgroundResource(R.drawable.zx_personal_signdraw_text_bg);
				etThird[i].setHint("随机");
				etThird[i].setPadding(10, 10, 10, 10);
				ll.addView(etThird[i], lLeft);

				// 设置button属性
				btnThird[i].setBackgroundResource(R.drawable.btn_signin_lucky_selector);
				btnThird[i].setTextColor(getResources().getColorStateList(R.drawable.btn_signin_lucky_color_selector));
				btnThird[i].setText("开始");
				ll.addView(btnThird[i], lRight);

				llThree.addView(ll, i);
			}

			// 判断并通知对应的人
			for (int j = 0; j < btnThird.length; j++) {
				final int p = j;
				btnThird[j].setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						Button btn = (Button) v;
						// Same bounds rule as the first tier: row p needs ThirdList to hold at
						// least p+1 entries.
						if (ThirdList != null && p < ThirdList.size()) {
							Map<String, Object> map = new HashMap<String, Object>();
							String name = ThirdList.get(p).get("fullname").toString();
							if (!StringUtil.isEmpty(name)) {
								etThird[p].setText(name);
							} else {
								etThird[p].setText("没有用户中奖");
							}
							btn.setSelected(true);
							btn.setText("通知他TA");
						} else {
							Toast.makeText(context, "没有三等奖获奖名单", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}

	}

	/**
	 * 初始化监听事件
	 */
	private void initEvent()
	{
		btnBack.setOnClickListener(this);
		btnOnce.setOnClickListener(this);
		btnStu.setOnClickListener(this);
		tvIntro.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id for the back button and the two draw buttons registered in
		// initEvent.
		switch (v.getId()) {
			case R.id.ibtnLeft:
				finish();
				break;

			case R.id.btn_disposable_lucky:
				// 一次抽取
				OnceDisplay();
				break;
			case R.id.btn_students_draws:
				// Opens LotteryActivity with no extras.
				startActivity(new Intent(this, LotteryActivity.class));
				break;
			default:
				break;
		}
	}

	// 网络通信获取中奖名单
	private void GotoLottery()
	{
		// GET request carrying the entity id. ModelTask parses the response into an
		// AttendLotteryResultModel, which the success callback casts back.
		HttpParam params = new HttpParam("GET");
		String Url = "http://www.app.example/bankCourse/atCourse.jws?singToSweepstakes&&entityId=" + id;
		params.setUrl(Url);
		ModelTask task = new ModelTask(params, this, AttendLotteryResultModel.class, 2);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener()
		{
			// 正在进行
			@Override
			public void update(int percent) {

			}

			// 成功运行
			@Override
			public void success(Object result) {
				AttendLotteryResultModel model = (AttendLotteryResultModel) result;
				// On failure the winner lists stay null, so later draws show only the "no list"
				// toasts.
				prizesList = model.getPrizesModel();
				// 获取并循环遍历奖项，为相应获奖人绑列表
				setResult();
			}

			// 失败运行
			@Override
			public void fail(BaseTask.RemoteTaskException exception) {
				// 显示错误信息
				Toast.makeText(context, exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
				LogUtil.e(TAG, exception.getErrorMessage());
			}
		});
		task.setNeedShowDialog(true);
		task.execute();
	}

	/**
	 * 获取结果
	 */
	private void setResult()
	{
		// Matches each group to a tier by its prize name. A tier missing from the response keeps
		// its list null. If two groups share a name, the later group replaces the earlier list.
		for (int i = 0; i < prizesList.size(); i++) {
			GetPrizeListModel m = prizesList.get(i);
			if (m.getPrizeName().equals("一等奖")) {
				setTheFirst(m.getPrizePersonsModel());
			} else if (m.getPrizeName().equals("二等奖")) {
				setTheSecond(m.getPrizePersonsModel());
			} else if (m.getPrizeName().equals("三等奖")) {
				setTheThird(m.getPrizePersonsModel());
			}
		}
	}

	/**
	 * 为一等奖获奖人绑定列表
	 */
	private void setTheFirst(ArrayList<GetPrizePersonsModel> getFirstList)
	{
		// Builds a fresh list each call; position i holds the i-th person from the response.
		FirstList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < getFirstList.size(); i++) {
			GetPrizePersonsModel m = getFirstList.get(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("fullname", m.getFullName());
			map.put("index", i);
			FirstList.add(i, map);
		}
	}

	/**
	 * 为二等奖获奖人绑定列表
	 */
	private void setTheSecond(ArrayList<GetPrizePersonsModel> getSecondList)
	{
		// Same mapping as setTheFirst, feeding SecondList.
		SecondList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < getSecondList.size(); i++) {
			GetPrizePersonsModel m = getSecondList.get(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("fullname", m.getFullName());
			map.put("index", i);
			SecondList.add(i, map);
		}
	}

	/**
	 * 为三等奖获奖人绑定列表
	 */
	private void setTheThird(ArrayList<GetPrizePersonsModel> getThirdList)
	{
		// Same mapping as setTheFirst, feeding ThirdList.
		ThirdList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < getThirdList.size(); i++) {
			GetPrizePersonsModel m = getThirdList.get(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("fullname", m.getFullName());
			map.put("index", i);
			ThirdList.add(i, map);
		}
	}

	/**
	 * 一次抽取
	 */
	private void OnceDisplay()
	{
		// 一等奖
		for (int i = 0; btnFirst != null && i < btnFirst.length; i++) {
			if (FirstList != null && i < FirstList.size()) {
				Map<String, Object> map = new HashMap<String, Object>();
				String name = FirstList.get(i).get("fullname").toString();
				if (!StringUtil.isEmpty(name)) {
					etFirst[i].setText(name);
				} else {
					etFirst[i].setText("没有用户中奖");
				}
				btnFirst[i].setSelected(true);
				btnFirst[i].setText("通知他TA");
			}
		}

		// 二等奖
		for (int j = 0; btnSecond != null && j < btnSecond.length; j++) {
			if (SecondList != null && j < SecondList.size()) {
				Map<String, Object> map = new HashMap<String, Object>();
				String name = SecondList.get(j).get("fullname").toString();
				if (!StringUtil.isEmpty(name)) {
					etSecond[j].setText(name);
				} else {
					etSecond[j].setText("没有用户中奖");
				}
				btnSecond[j].setSelected(true);
				btnSecond[j].setText("通知他TA");
			}
		}

		// 三等奖
		for (int k = 0; btnThird != null && k < btnThird.length; k++) {
			if (ThirdList != null && k < ThirdList.size()) {
				Map<String, Object> map = new HashMap<String, Object>();
				String name = ThirdList.get(k).get("fullname").toString();
				if (!StringUtil.isEmpty(name)) {
					etThird[k].setText(name);
				} else {
					etThird[k].setText("没有用户中奖");
				}
				btnThird[k].setSelected(true);
				btnThird[k].setText("通知他TA");
			}
		}

		// The toast depends only on whether all three lists are null or empty, not on how many
		// rows were filled. For example, winners for a tier with no rows still give the success
		// toast.
		if ((FirstList == null || FirstList.isEmpty()) && (SecondList == null || SecondList.isEmpty()) && (ThirdList == null || ThirdList.isEmpty())) {
			Toast.makeText(context, "没有获奖名单", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "抽奖成功", Toast.LENGTH_SHORT).show();
		}
	}
}
