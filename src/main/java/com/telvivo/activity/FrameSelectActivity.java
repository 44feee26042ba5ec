/*
 * Builds a scrolling column of square frame previews, one per entry of
 * Constants.FRAME_BORDER_TYPE, each tagged with its index. A tap on a preview returns that index
 * to the caller as the text of the result Uri and closes the screen.
 */
package com.telvivo.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.telvivo.logic.Constants;
import com.telvivo.logic.Util;

/**
 * Shows every frame; a tap returns RESULT_OK with the frame's index as the text of the data Uri.
 */
public class FrameSelectActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView below, or the framework refuses it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout frames = new LinearLayout(this);
		frames.setOrientation(LinearLayout.VERTICAL);
		// Whole scallops, as the collage screens size their frames.
		int size = Util.dip2px(this, 120) / Constants.FLOWER_DIAMETER * Constants.FLOWER_DIAMETER;
		for (int i = 0; i < Constants.FRAME_BORDER_TYPE.length; i++) {
			View frame = new View(this);
			frame.setBackgroundDrawable(Util.getSvgDrawableFromResource(this, i, size, size));
			frame.setTag(i);
			frame.setOnClickListener(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			// The side and end margins are a quarter of the side and the top and bottom margins an
			// eighth, so a 120 pixel frame gets 30 and 15 pixels.
			params.setMargins(size / 4, size / 8, size / 4, size / 8);
			frames.addView(frame, params);
		}
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(frames);
		setContentView(scrollView);
	}

	@Override
	public void onClick(View v) {
		Intent data = new Intent();
		// The tag is the boxed index i, so a tap on the third frame returns the Uri "2".
		data.setData(Uri.parse(String.valueOf(v.getTag())));
		setResult(RESULT_OK, data);
		finish();
	}
}
