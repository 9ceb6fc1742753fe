/*
 * Shows the points-income leaderboard in two modes, the whole board and the week board, fetched
 * page by page from the point service into a pull-to-refresh list. onCreate builds the views,
 * loads page 1 of the whole board and wires the listeners. The Type field tells the shared refresh
 * and footer handlers which loader to call. The inherited pageIndex holds the last requested page:
 * refresh resets it to 1, a footer click raises it, and a failed later page lowers it again. Each
 * mode switch builds a fresh adapter, so rows from the other mode are dropped.
 */
package com.zx.vlearning.activitys.user.integralmall;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.adapters.CommonListAdapter;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.RefreshListView;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.BitmapManage;
import com.cyberway.frame.utils.LogUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.user.model.IntegralRankingModel;
import com.zx.vlearning.components.CircularImage;

import java.util.List;

/**
 * 类的介绍：积分收入榜Activity<br/>
 */

public class I_LeaderBoardActivity extends BaseActivity implements View.OnClickListener
{
	private static final String TAG = "I_LeaderBoardActivity";
	
	private ImageButton btnBack = null;
	private TextView tvTitle = null;
	
	/**
	 * Selects the active board: 101 routes refresh and paging to loadWholeData, 102 to
	 * loadWeekData; it starts at 101 to match the whole board loaded in onCreate.
	 */
	private int Type = 101;
	
	private RelativeLayout r_whole = null;
	private RelativeLayout r_week = null;

	private Button btnWhole = null;
	private Button btnWeek = null;
	
	private RefreshListView rlvBoard = null;
	
	/**
	 * Replaced by a new instance on every mode switch, so the success callbacks fill the adapter
	 * of the current mode.
	 */
	private IntegralList  mAdapter = null ;
	/**
	 * @describe 图片下载管理者<br/>
	 */
	private BitmapManage bitmapManage=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_i_leader_board);
		// Obtained before the adapter exists so bindView can use it for avatars as soon as rows
		// appear.
		bitmapManage=BitmapManage.getInstance(this);
		pageIndex = 1;
		
		initView();
		initWholeData();
		initEvent();
	}

	private void initView()
	{
		btnBack=(ImageButton) findViewById(R.id.ibtnLeft);
		tvTitle=(TextView) findViewById(R.id.tvTopTitle);
		btnBack.setVisibility(View.VISIBLE);
		tvTitle.setText("积分收入榜");
		
		r_whole = (RelativeLayout) findViewById(R.id.rlayout_whole_board);
		r_week = (RelativeLayout) findViewById(R.id.rlayout_week_board);
		
		btnWhole = (Button) findViewById(R.id.btn_whole_board);
		btnWeek = (Button) findViewById(R.id.btn_week_board);
		
		rlvBoard = (RefreshListView) findViewById(R.id.rlv_leaderboard);
	}
	
	/**
	 * Highlights the whole button and dims the week button, then resets the list to an empty
	 * adapter and page 1 before loading.
	 */
	private void initWholeData()
	{
		btnWhole.setBackgroundResource(R.drawable.zx_personal_ranklist_topbar_hover_bg);
		btnWeek.setBackgroundResource(R.color.divide_listline);
		mAdapter = new IntegralList(I_LeaderBoardActivity.this);
		rlvBoard.hiddenFooter();
		rlvBoard.setAdapter(mAdapter);
		pageIndex = 1;
		loadWholeData(1);
		
	}
	
	/**
	 * Loads one page of ten entries of the whole board (type=1 in the query); index 1 shows the
	 * header spinner and later replaces the rows, any higher index shows the footer spinner and
	 * appends.
	 */
	private void loadWholeData(final int index)
	{
		if(index == 1)
		{
			rlvBoard.showHeaderLoading();
		}
		else
		{
			rlvBoard.showFooterLoading();
		}
		
		HttpParam params = new HttpParam();
		params.setType("GET");
		params.setUrl("http://www.edu-portal.example/point/pointService.jws?pointRank&&type=1&page_no="+index+"&page_size=10");
		ModelTask task = new ModelTask(params, this, IntegralRankingModel.class, 1);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener(){

			@Override
			public void update(int process) {
				
			}

			@SuppressWarnings("unchecked")
			@Override
			public void success(Object value) {
				
				rlvBoard.showHeaderDone();			
				List<IntegralRankingModel> model=(List<IntegralRankingModel>) value;
				if(index == 1)
				{
					mAdapter.changeDatas(model);
				}
				else
				{
					mAdapter.addDatas(model);
				}
				// A short page means the end was reached: 7 rows hide the footer and mark the list
				// over, while a full 10 rows show the "more" footer so the next click requests the
				// next page.
				if(model.size() < 10)
				{
					rlvBoard.hiddenFooter();
					rlvBoard.setOver(true);
				}
				else
				{
					rlvBoard.showFooterMore();
					rlvBoard.setOver(false);
				}
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				rlvBoard.showHeaderDone();
				if (pageIndex > 1) {
					pageIndex--;
					rlvBoard.showFooterMore();
				}
				Toast.makeText(getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
				LogUtil.e(TAG, e.getErrorMessage());
			}
			
		});
		task.execute();
		
	}
	
	/**
	 * Same steps as initWholeData for the week board, and also removes the list dividers.
	 */
	private void initWeekData()
	{
		btnWeek.setBackgroundResource(R.drawable.zx_personal_ranklist_topbar_hover_bg);
		btnWhole.setBackgroundResource(R.color.divide_listline);
		mAdapter=new IntegralList(I_LeaderBoardActivity.this);
		rlvBoard.hiddenFooter();
		rlvBoard.setDividerHeight(0);
		rlvBoard.setAdapter(mAdapter);
		pageIndex = 1;
		loadWeekData(1);
		
	}
	
	/**
	 * Mirrors loadWholeData but queries type=2, the week ranking; paging, end detection and
	 * failure handling are the same.
	 */
	private void loadWeekData(final int index)
	{
		if(index == 1)
		{
			rlvBoard.showHeaderLoading();
		}
		else
		{
			rlvBoard.showFooterLoading();
		}
		
		HttpParam params = new HttpParam();
		params.setType("GET");
		params.setUrl("http://www.edu-portal.example/point/pointService.jws?pointRank&&type=2&page_no="+index+"&page_size=10");
		ModelTask task = new ModelTask(params, this, IntegralRankingModel.class, 1);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener(){

			@Override
			public void update(int process) {
				
			}

			@SuppressWarnings("unchecked")
			@Override
			public void success(Object value) {
				rlvBoard.showHeaderDone();
				
				List<IntegralRankingModel> model=(List<IntegralRankingModel>) value;
				if(index == 1)
				{
					mAdapter.changeDatas(model);
				}
				else
				{
					mAdapter.addDatas(model);
				}
				if(model.size() < 10)
				{
					rlvBoard.hiddenFooter();
					rlvBoard.setOver(true);
				}
				else
				{
					rlvBoard.showFooterMore();
					rlvBoard.setOver(false);
				}
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				rlvBoard.showHeaderDone();
				if (pageIndex > 1) {
					pageIndex--;
					rlvBoard.showFooterMore();
				}
				Toast.makeText(getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
				LogUtil.e(TAG, e.getErrorMessage());
				
			}
			
		});
		task.execute();
		
	}
	
	private void initEvent()
	{
		btnBack.setOnClickListener(this);
		r_whole.setOnClickListener(this);
		r_week.setOnClickListener(this);
		btnWhole.setOnClickListener(this);
		btnWeek.setOnClickListener(this);
		
		rlvBoard.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Pull-down restarts from page 1 of whichever board Type selects; a Type other
				// than 101 or 102 loads nothing.
				pageIndex =1;
				if(Type == 101)
				{
					loadWholeData(pageIndex);
				}
				else if(Type == 102)
				{
					loadWeekData(pageIndex);
				}
			}
		});
		
		rlvBoard.setFooterClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Advances the page before loading, so the fail callback can undo the step if the
				// request fails.
				pageIndex++;
				if(Type == 101)
				{
					loadWholeData(pageIndex);
				}
				else if(Type == 102)
				{
					loadWeekData(pageIndex);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// The layout wrapping each tab and the button inside it share a case, so tapping either
		// switches the board; setting Type first keeps later refresh and paging on the chosen
		// board.
		switch (v.getId()) 
		{
			case R.id.ibtnLeft:
				finish();
				break;
			case R.id.rlayout_whole_board:
			case R.id.btn_whole_board:
				Type = 101;
				initWholeData();
				break;
			case R.id.rlayout_week_board:
			case R.id.btn_week_board:
				Type = 102;
				initWeekData();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Each row shows the avatar, full name and total points of one IntegralRankingModel from the
	 * list inherited from CommonListAdapter.
	 */
	private class IntegralList extends CommonListAdapter
	{
		private Context mContext ;
		private LayoutInflater mInflater = null;
		
		private IntegralList(Context context)
		{
			this.mContext = context;
			this.mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder=null;
			
			// A recycled view is reused only when it carries a ViewHolder tag; otherwise a new row
			// is inflated and its child views cached in a holder.
			if(convertView == null || convertView.getTag() == null)
			{
				holder=new ViewHolder();
				convertView=mInflater.inflate(R.layout.item_leaderboard_list, null);
				holder.user_logo=(CircularImage) convertView.findViewById(R.id.img_leaderBoard);
				holder.user_name=(TextView)convertView.findViewById(R.id.name_leaderBoard);
				holder.user_goals=(TextView)convertView.findViewById(R.id.goals_leaderBoard);			
				convertView.setTag(holder);	
			}
			else
			{
				holder=(ViewHolder)(convertView.getTag());
			}
			IntegralRankingModel model = (IntegralRankingModel)list.get(position);
			
			holder.user_name.setText(model.getFullName().toString());
			holder.user_goals.setText(model.getTotalPoint().toString()+"分");
			// The avatar path is appended to the server base, so the joined string equals the bare
			// base only when the path is empty; the default avatar set in that case also replaces
			// any image left in a recycled row.
			String ImgUrl="http://www.edu-portal.example"+model.getAvatar().toString();
			// 头像为空时不加载图片
			if(!ImgUrl.equals("http://www.edu-portal.example"))
			{
				bitmapManage.get(ImgUrl,holder.user_logo);
			}
			else
			{
				holder.user_logo.setImageResource(R.drawable.user_default_avatar);
			}
			
			return convertView;
		}
	}

	private class ViewHolder
	{
		private CircularImage user_logo;
		private TextView user_name;
		private TextView user_goals;
	}
}
