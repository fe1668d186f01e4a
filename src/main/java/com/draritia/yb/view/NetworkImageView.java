package com.draritia.yb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.draritia.yb.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * ImageView that loads its picture from a URL through Universal Image Loader.
 */
public class NetworkImageView extends ImageView {

	public NetworkImageView(Context context) {
		super(context);
	}

	public NetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Type 1 is a user avatar, shown as the default portrait until it loads or when it fails; any
	 * other type, such as 2 for a goods image, falls back to the empty image.
	 */
	public void setImageUrl(String url, int type) {
		int placeholder = type == 1 ? R.drawable.handportrait : R.drawable.img_empty;
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(placeholder)
				.showImageForEmptyUri(placeholder)
				.showImageOnFail(placeholder)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(url, this, options);
	}
}
