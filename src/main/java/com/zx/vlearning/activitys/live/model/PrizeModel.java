/*
 * Holds three prize tiers, each with a size string, a prize name and a list of user names. Size
 * and name are stored as given. Each user-name setter takes a JSON array string and builds a new
 * list from it. The list getters return null until the matching setter has run.
 */
package com.zx.vlearning.activitys.live.model;

import com.cyberway.frame.models.BaseModel;
import com.cyberway.frame.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PrizeModel extends BaseModel{
	 private final String TAG = "PrizeModel";
	    /**
	     * Sizes are kept as strings exactly as set; nothing here converts them to numbers.
	     */
	    private String  firstSize = null;
		private String  firstPrizeName= null;
		private ArrayList<String> firstUserNameList= null;
		private String  secondSize= null;
		private String  secondPrizeName= null;
		private ArrayList<String>  secondUserNameList= null;
		private String  threeSize= null;
		private String  threePrizeName= null;
		private ArrayList<String>  threeUserNameList= null;
		
		
		public String getFirstSize() {
			return firstSize;
		}
		public void setFirstSize(String firstSize) {
			this.firstSize = firstSize;
		}
		public String getFirstPrizeName() {
			return firstPrizeName;
		}
		public void setFirstPrizeName(String firstPrizeName) {
			this.firstPrizeName = firstPrizeName;
		}
		public ArrayList<String> getFirstUserNameList() {
			return firstUserNameList;
		}
		/**
		 * A fresh list replaces any earlier one. For example, '["a","b"]' gives a list of two
		 * names. If parsing fails at any point, the error is logged and the list keeps only the
		 * names added before the failure, which may be none.
		 */
		public void setFirstUserName(String firstUserName) {
			this.firstUserNameList = new ArrayList<String>();
			try {
				JSONArray datas = new JSONArray(firstUserName);
				for(int i=0;i<datas.length();i++){
					firstUserNameList.add(datas.getString(i));
				}
			} catch (JSONException e) {
				LogUtil.e(TAG, e.getMessage());
			}
		}
		public String getSecondSize() {
			return secondSize;
		}
		public void setSecondSize(String secondSize) {
			this.secondSize = secondSize;
		}
		public String getSecondPrizeName() {
			return secondPrizeName;
		}
		public void setSecondPrizeName(String secondPrizeName) {
			this.secondPrizeName = secondPrizeName;
		}
		public ArrayList<String> getSecondUserNameList() {
			return secondUserNameList;
		}
		/**
		 * Parses the second tier the same way as the first: a new list is filled from a JSON
		 * array, and a parse error is logged.
		 */
		public void setSecondUserName(String secondUserName) {
			this.secondUserNameList  = new ArrayList<String>();
			try {
				JSONArray datas = new JSONArray(secondUserName);
				for(int i=0;i<datas.length();i++){
					secondUserNameList.add(datas.getString(i));
				}
			} catch (JSONException e) {
				LogUtil.e(TAG, e.getMessage());
			}
		}
		public String getThreeSize() {
			return threeSize;
		}
		public void setThreeSize(String threeSize) {
			this.threeSize = threeSize;
		}
		public String getThreePrizeName() {
			return threePrizeName;
		}
		public void setThreePrizeName(String threePrizeName) {
			this.threePrizeName = threePrizeName;
		}
		public ArrayList<String> getThreeUserNameList() {
			return threeUserNameList;
		}
		/**
		 * Parses the third tier the same way: a new list each call, with a parse error logged.
		 */
		public void setThreeUserName(String threeUserName) {
			this.threeUserNameList  = new ArrayList<String>();
			try {
				JSONArray datas = new JSONArray(threeUserName);
				for(int i=0;i<datas.length();i++){
					threeUserNameList.add(datas.getString(i));
				}
			} catch (JSONException e) {
				LogUtil.e(TAG, e.getMessage());
			}
		}
}
