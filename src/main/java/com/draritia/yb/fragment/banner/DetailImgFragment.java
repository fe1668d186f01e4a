/*
 * Builds one pager page. It inflates the banner layout, whose root must be a NetworkImageView for
 * the cast to hold, and loads the "imgurl" argument as a goods image (type 2). Without arguments
 * the view stays as inflated.
 */
package com.draritia.yb.fragment.banner;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draritia.yb.R;
import com.draritia.yb.view.NetworkImageView;

/**
 * One image of the goods detail's image pager; the argument "imgurl" names it.
 */
public class DetailImgFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		NetworkImageView imageView = (NetworkImageView) inflater.inflate(R.layout.fragment_banner, container, false);
		Bundle bundle = getArguments();
		if (bundle != null) {
			imageView.setImageUrl(bundle.getString("imgurl"), 2);
		}
		return imageView;
	}
}
