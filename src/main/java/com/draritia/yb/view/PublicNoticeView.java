/*
 * A TextView that cycles through notices. setPublicNotices shows the first one and, when there are
 * at least two, posts a task on the view's handler. Each time it runs, the task advances the index
 * cyclically and posts itself again after ROTATE_MILLIS.
 */
package com.draritia.yb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.draritia.yb.vo.GGInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the public notices one at a time, moving to the next every few seconds.
 */
public class PublicNoticeView extends TextView {

	private static final long ROTATE_MILLIS = 3000;

	private List<GGInfo> mNotices = new ArrayList<GGInfo>();

	private int mIndex = 0;

	private Runnable mRotateTask = new Runnable() {
		@Override
		public void run() {
			// Wraps around; with three notices the index goes 1, 2, 0, 1 and so on.
			mIndex = (mIndex + 1) % mNotices.size();
			setText(mNotices.get(mIndex).getContent());
			postDelayed(this, ROTATE_MILLIS);
		}
	};

	public PublicNoticeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPublicNotices(List<GGInfo> notices) {
		// Cancels any pending rotation first, so repeated calls never run two loops at once.
		removeCallbacks(mRotateTask);
		mNotices = notices;
		mIndex = 0;
		if (!mNotices.isEmpty()) {
			setText(mNotices.get(0).getContent());
			// A single notice stays fixed, since the task is posted only when there are two or
			// more.
			if (mNotices.size() > 1) {
				postDelayed(mRotateTask, ROTATE_MILLIS);
			}
		}
	}
}
