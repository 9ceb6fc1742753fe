/*
 * Backs a contact list with multi-select check boxes. Row 0 is a search bar, and every later row
 * shows the contact at that position minus one, through the overridden getItem and getCount.
 * Typing in the search bar runs the adapter's filter and hides the sidebar while text is present.
 * The clear button hides the soft keyboard and empties the text, which refilters and shows the
 * sidebar again. Checked contacts are kept in state, keyed by contact, so checks survive both row
 * recycling and filtering.
 */
package com.zx.vlearning.activitys.user.personal.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zx.vlearning.R;
import com.zx.vlearning.components.sidebar.SideAdapter;
import com.zx.vlearning.components.sidebar.SideModel;
import com.zx.vlearning.components.sidebar.Sidebar;

import java.util.HashMap;
import java.util.List;

/**
 *
 * - 创建一个ContactAdapter类继承SideAdapter<br/>
 * - 使用ContactAdapter为Sidebar设置联系人数据源adapter<br/>
 *
 */
public class ContactAdapter extends SideAdapter {

	private LayoutInflater layoutInflater;
	/**
	 * Layout resource for contact rows, inflated for every row after the search bar.
	 */
	private int res;
	/**
	 * Maps each checked contact to true, so a check stays with its contact when a search filters
	 * the rows. Unchecking removes the key rather than storing false, so key presence alone means
	 * checked.
	 */
	public HashMap<SideModel,Boolean> state=null;
	private EditText query;
	private ImageButton clearSearch;
	private Sidebar sidebar;

	public ContactAdapter(Context context, int resource, List<?> objects) {
		super(context, resource, objects);
		layoutInflater = LayoutInflater.from(context);
		this.res = resource;
		state=new HashMap<SideModel, Boolean>();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 第一个条目显示搜索框
		if(position==0){
			
			// The search bar and its listeners are set up only when a fresh view is inflated; a
			// recycled row-0 view keeps its earlier listeners and query text.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.search_bar_with_padding, null);
				query = (EditText) convertView.findViewById(R.id.query);
				clearSearch = (ImageButton) convertView.findViewById(R.id.search_clear);
				query.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						getFilter().filter(s);
						if (s.length() > 0) {
							clearSearch.setVisibility(View.VISIBLE);
							if (sidebar != null)
								sidebar.setVisibility(View.GONE);
						} else {
							clearSearch.setVisibility(View.INVISIBLE);
							if (sidebar != null)
								sidebar.setVisibility(View.VISIBLE);
						}
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
					
					@Override
					public void afterTextChanged(Editable s) {}
				});
				clearSearch.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						// The keyboard is hidden only when the window's soft input mode is not the
						// hidden state and some view has focus. The text is cleared in every case,
						// which fires onTextChanged with an empty string.
						if(((Activity)getContext()).getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
				            if(((Activity)getContext()).getCurrentFocus() !=null) {
				            	imm.hideSoftInputFromWindow(((Activity)getContext()).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				            }
				        }
						query.getText().clear();
					}
				});
			}
			
		}else{
			
			// A recycled view with no name field, such as the search bar, is replaced by a freshly
			// inflated contact row.
			if (convertView == null || convertView.findViewById(R.id.name) == null)
				convertView = layoutInflater.inflate(res, null);
			
			TextView nameTextview = (TextView) convertView.findViewById(R.id.name);
			TextView tvHeader = (TextView) convertView.findViewById(R.id.header);
			
			SideModel user = getItem(position);
			if (user == null)
				Log.d("ContactAdapter", position + "");
            
			String username = user.getUsername();
			// A header letter is shown only when its first character differs from the previous
			// row's. For example, "A" followed by "B" shows "B". Row 1 compares against the
			// synthetic "搜" item. If the previous header is empty, the header is shown. An empty
			// header is hidden.
			tvHeader.setVisibility(View.GONE);
			if (!user.getHeader().equals("")) {
				String header = user.getHeader().substring(0, 1);
				if (!getItem(position-1).getHeader().equals("")) {
					if (position == 0 || header == null
							|| header.equals(getItem(position-1).getHeader().substring(0, 1))) {
						tvHeader.setVisibility(View.GONE);
					} else {
						if("".equals(header)) {
							tvHeader.setVisibility(View.GONE);
						} else {
							tvHeader.setVisibility(View.VISIBLE);
							tvHeader.setText(header);
						}
						
					}
				}else{
					tvHeader.setVisibility(View.VISIBLE);
					tvHeader.setText(header);
				}
			}
			nameTextview.setText(username);
		}
		// Position 0 is the search bar and has no check box, so only contact rows reach this
		// block.
		if(position>0){
			
			LinearLayout itemLayout=(LinearLayout)convertView.findViewById(R.id.item_layout);
			final CheckBox checkBox=(CheckBox)convertView.findViewById(R.id.checkbox);
			checkBox.setButtonDrawable(R.drawable.checkbox_bg_selector);
			// Listeners are reattached on every bind so they capture this row's position;
			// otherwise a recycled view's old listeners would update state for the contact it
			// showed before.
			itemLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping anywhere in the row toggles the box. The map is updated here and
					// again by the change listener below, which is harmless because putting or
					// removing the same key twice gives the same result.
					if(checkBox.isChecked()){
						state.remove(getItem(position));
						checkBox.setChecked(false);
					}else{
						state.put(getItem(position),true);
						checkBox.setChecked(true);
					}
				}
			});
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						state.put(getItem(position),isChecked);
					}else{
						state.remove(getItem(position));
					}
				}
			});
			// Runs after the new change listener is set, so restoring the box from state re-puts
			// or re-removes the same contact and leaves the map unchanged.
			if(state.get(getItem(position))!=null){
				checkBox.setChecked(true);
			}else{
				checkBox.setChecked(false);
			}
		}
		return convertView;
	}
	
	@Override
	public SideModel getItem(int position) {
		// Position 0 yields a placeholder whose header is "搜", so row 1's header comparison has a
		// previous item. Every other position shifts down by one into the underlying list, so
		// position 3 returns the contact at index 2.
		SideModel user= new SideModel();
		user.setHeader("搜");
		if(position!=0){
			user=super.getItem(position-1);
		}
		return user;
	}
	
	
	@Override
	public int getCount() {
		// One extra row for the search bar.
		return super.getCount()+1;
	}

}
