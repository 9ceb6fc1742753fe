/*
 * A LinearLayout that declares fields for an add button, a list of ImageViewComponent rows and the
 * current row; the constructor only passes the context up.
 */
package com.zx.vlearning.activitys.live.view;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.List;

public class ImageViewRootComponent extends LinearLayout {
	private ImageButton addButton;
	private List<ImageViewComponent> childer;
	private ImageViewComponent currentChilder;

	public ImageViewRootComponent(Context context) {		
		super(context);
	}
}
