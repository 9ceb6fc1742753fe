// Stand-in for the vudroid PDF viewer (a renderer): opens the file Uri it is given and shows the file's name.
package org.vudroid.pdfdroid.codec;

import java.io.IOException;
import java.io.InputStream;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Only checks that the intent's Uri can be opened and then shows the file name or a failure
 * notice; unlike vudroid, it renders no PDF pages.
 */
public class PdfViewerActivity extends Activity
{
	private TextView tvFileName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		tvFileName = new TextView(this);
		tvFileName.setGravity(Gravity.CENTER);
		tvFileName.setTextColor(Color.BLACK);
		tvFileName.setBackgroundColor(Color.WHITE);
		setContentView(tvFileName);

		Uri uri = getIntent().getData();
		String name = uri.getLastPathSegment();
		if (open(uri))
		{
			tvFileName.setText(name);
		}
		else
		{
			tvFileName.setText("无法打开文档 " + name);
		}
	}

	private boolean open(Uri uri)
	{
		try
		{
			InputStream in = getContentResolver().openInputStream(uri);
			in.close();
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
		catch (SecurityException e)
		{
			return false;
		}
	}
}
