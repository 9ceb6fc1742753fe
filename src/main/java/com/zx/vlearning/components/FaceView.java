/*
 * Builds a paged emoji picker and turns emoji codes in text into images. The picker lays out 105
 * face buttons, indexed 0 to 104, on pages of 5 rows by 7 columns, and reports the tapped face's
 * name through SelectLisenter. Face names are index strings such as "12", which map to the
 * drawable face12. formatImage and formatContent scan text for codes like [12] and replace known
 * ones with image spans; formatContent also colors @mentions. The name-to-drawable map is built on
 * first use and shared by all callers.
 */
package com.zx.vlearning.components;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.cyberway.frame.components.ViewPagerAdapter;
import com.zx.vlearning.R;
import com.zx.vlearning.utils.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceView extends ViewPager implements View.OnClickListener {
	/**
	 * Face names are the indices as decimal strings, "0" to "104", filled by the static block;
	 * they serve as the map keys and as the text between brackets.
	 */
	private static String[] faceNames = new String[105];
	private static HashMap<String, Integer> faces = null;
	private Context context = null;
	private SelectLisenter lisenter = null;

	static {
		for (int i = 0; i < faceNames.length; i++) {
			faceNames[i] = i + "";
		}
	}

	public FaceView(Context context) {
		super(context);
		this.context = context;
		initialize();
	}

	public FaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initialize();
	}

	private void initialize() {
		LinearLayout llMain = new LinearLayout(context);
		llMain.setBackgroundColor(Color.parseColor("#55000000"));
		llMain.setOrientation(LinearLayout.VERTICAL);
		llMain.setGravity(Gravity.BOTTOM);

		ArrayList<View> listViews = new ArrayList<View>();
		int m = 5;
		int n = 7;
		// With 105 faces and 35 per page, 105 % 35 is 0, so nx is 0 and size is 3 full pages; a
		// remainder would add one partial page.
		int nx = (105 % (m * n)) > 0 ? 1 : 0;
		int size = (105 / (m * n)) + nx;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams layoutIbtn = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutIbtn.weight = 1;
		int m_size = m;
		int n_size = n;
		for (int x = 0; x < size; x++) {
			LinearLayout llPage = new LinearLayout(context);
			llPage.setOrientation(LinearLayout.VERTICAL);

			// Only when a partial last page exists does its row count become the remainder divided
			// by 7; with 105 faces this branch does not run.
			if (x == size - 1 && nx > 0) {
				m_size = (105 % (m * n)) / n;
			}

			for (int i = 0; i < m_size; i++) {
				LinearLayout llItem = new LinearLayout(context);
				llItem.setOrientation(LinearLayout.HORIZONTAL);
				for (int j = 0; j < n_size; j++) {
					ImageButton ibtn = new ImageButton(context);
					// The tag is the face index: page x, row i and column j give x*35 + i*7 + j.
					// For example, page 1, row 2, column 3 is 35 + 14 + 3 = 52. The tag also picks
					// the image and is read back in onClick.
					ibtn.setTag(x * m * n + i * n + j);
					ibtn.setBackgroundColor(Color.TRANSPARENT);
					ibtn.setImageResource(getFaceForIndex(context,
							(Integer) ibtn.getTag()));
					ibtn.setOnClickListener(this);
					llItem.addView(ibtn, layoutIbtn);
				}
				llPage.addView(llItem, layoutParams);
			}
			listViews.add(llPage);
		}

		this.setBackgroundColor(Color.WHITE);
		this.setAdapter(new ViewPagerAdapter(listViews));
		this.setCurrentItem(0);
	}

	@Override
	public void onClick(View view) {
		// The tag set in initialize is the index into faceNames.
		Integer index = (Integer) view.getTag();

		if (lisenter != null) {
			lisenter.onSelect(this, faceNames[index]);
		}
	}

	public void setSelectLisenter(SelectLisenter lisenter) {
		this.lisenter = lisenter;
	}

	public static HashMap<String, Integer> getfaces(Context context) {
		// The map is filled on the first call, and the same instance is returned afterward.
		if (faces == null) {
			faces = new HashMap<String, Integer>();

			for (int i = 0; i <= 104; i++) {
				String name = "face" + i;
				try {
					// Reads the static int field face<i> from R.drawable by reflection; when a
					// field is missing, the error is printed and that name is left out of the map.
					int resourceId = R.drawable.class.getDeclaredField(name)
							.getInt(context);
					faces.put(faceNames[i], resourceId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return faces;
		} else {
			return faces;
		}
	}

	public static int getFaceForIndex(Context context, int index) {
		// Looks the drawable up by name through TextUtil rather than through the reflected map
		// that getfaces builds.
		return TextUtil.getImageForName(context, "face" + index);
	}

	public static SpannableString formatImage(CharSequence content,
			Context context) {
		SpannableString spannableString = new SpannableString(content);
		// 正则表达式 匹配字符串里是否含有表情，如： 我好[12]啊
		String zhengze = "\\[[0-9]{1,3}\\]";
		// 通过传入的正则表达式来生成一个pattern
		Pattern sinaPattern = Pattern.compile(zhengze);
		Matcher matcher = sinaPattern.matcher(spannableString);

		// Example: in "a[12]b" the match "[12]" becomes "12", which maps to face12, and an image
		// span covers those 4 characters; a code with no drawable, such as [999], stays as text.
		while (matcher.find()) {
			String emName = matcher.group();
			emName = emName.substring(1, emName.length() - 1);
			if (getfaces(context).containsKey(emName)) {
				ImageSpan span = new ImageSpan(context, getfaces(context).get(
						emName));
				spannableString.setSpan(span, matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		return spannableString;
	}

	public static SpannableString formatContent(CharSequence content,
			Context context) {
		SpannableString spannableString = new SpannableString(content);
		// 正则表达式 匹配字符串里的@用户名和表情，如： 我好[12]啊
		String zhengze = "@[^\\s:：]+[:：\\s]|\\[[0-9]{1,3}\\]";
		// 通过传入的正则表达式来生成一个pattern
		Pattern sinaPattern = Pattern.compile(zhengze);
		Matcher matcher = sinaPattern.matcher(spannableString);
		String emName = "";
		while (matcher.find()) {
			emName = matcher.group();
			if (emName.startsWith("@")) {
				// The colored span includes the closing colon or space, so in "@abc: hi" the text
				// "@abc:" is colored.
				spannableString.setSpan(new ForegroundColorSpan(0xFF0077FF),
						matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (emName.startsWith("[")) {
				// Bracket codes are handled the same way as in formatImage.
				emName = emName.substring(1, emName.length() - 1);
				if (getfaces(context).containsKey(emName)) {
					ImageSpan span = new ImageSpan(context, getfaces(context).get(emName));
					spannableString.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}

		return spannableString;
	}

	public interface SelectLisenter {
		void onSelect(FaceView faceView, String faceName);
	}
}
