/*
 * Shows one banner image taken from the fragment arguments and opens a destination when it is
 * tapped. onCreate reads the screen size and the arguments (type, image URL, target URLs, title)
 * and builds the image options. onCreateView inflates the layout only once and caches it in mView.
 * It attaches a click handler that branches on the type, then starts loading the image with a
 * listener that resizes the view to the picture's shape. onDestroyView detaches the cached view
 * from its parent so the same view can be reattached when the fragment's view is created again.
 */
package com.draritia.yb.fragment.banner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.draritia.yb.GoodListActivity;
import com.draritia.yb.MainApplication;
import com.draritia.yb.R;
import com.draritia.yb.WebViewActivity;
import com.draritia.yb.util.LogUtil;
import com.draritia.yb.view.NetworkImageView;

public class BannerFragment extends Fragment {

	private static final String TAG = "BannerFragment";

	/**
	 * Cached root view, kept after the view is destroyed, so the layout, click handler and image
	 * are set up once per fragment instance.
	 */
	protected View mView;

	protected FragmentActivity mActivity;

	private DisplayImageOptions mBannerDisplayImageOptions;

	private String mImgurl = "";
	private String mClienturl = "";
	private String mGourl = "";
	private String mTitle = "";
	/**
	 * Selects the tap action: 1 opens the goods list, 2 opens a web page with the user id
	 * appended, and any other value makes a tap do nothing.
	 */
	private int mType = 0;

	/**
	 * Screen width in pixels, used to scale the banner height so the image fills the full width.
	 */
	protected int mWidthPixels = 0;
	protected int mHeightPixels = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mActivity = getActivity();

		// 读取分辨率
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowMgr = (WindowManager) mActivity
				.getSystemService(Context.WINDOW_SERVICE);

		windowMgr.getDefaultDisplay().getMetrics(dm);
		mWidthPixels = dm.widthPixels;
		mHeightPixels = dm.heightPixels;

		Bundle bundle = this.getArguments();

		// Without arguments the fields keep their empty defaults and type 0, so the banner loads
		// nothing and ignores taps.
		if (bundle != null) {
			mType = bundle.getInt("type", 0);
			mImgurl = "" + bundle.getString("imgurl");
			mGourl = "" + bundle.getString("gourl");
			mClienturl = "" + bundle.getString("clienturl");
			mTitle = "" + bundle.getString("title");
		}

		LogUtil.d(TAG, "mImgurl=" + mImgurl);
		// img_empty is shown while loading, for an empty URI and on failure; RGB_565 stores two
		// bytes per pixel and keeps no alpha.
		this.mBannerDisplayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_empty)
				.showImageForEmptyUri(R.drawable.img_empty)
				.showImageOnFail(R.drawable.img_empty).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		// Only the first call inflates the layout; later calls return the cached view with its
		// listener and loaded image already in place.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_banner, container,
					false);

			final NetworkImageView bannerIv = (NetworkImageView) mView
					.findViewById(R.id.banner);
			bannerIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (1 == mType) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.putExtra("title", mTitle);
						// The client URL travels to GoodListActivity under the "type" key.
						intent.putExtra("type", mClienturl);
						intent.setClass(mActivity, GoodListActivity.class);
						mActivity.startActivity(intent);
						mActivity.overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);

					} else if (2 == mType) {
						String url = mGourl;
						// Stays 0 when no user is logged in, so the page still receives a uid
						// parameter.
						long uid = 0;
						if (MainApplication.getInstance().isLogin()) {
							uid = MainApplication.getInstance()
									.getActiveUserInfo().getUid();
						}

						// Chooses the separator from whether a query string already exists:
						// "page?x=1" with uid 42 becomes "page?x=1&uid=42", and "page" becomes
						// "page?uid=42".
						if (url.contains("?")) {
							url += "&uid=" + uid;
						} else {
							url += "?uid=" + uid;
						}
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.putExtra("title",
								mActivity
										.getString(R.string.activity_product_detail_title));
						intent.putExtra("url", url);
						intent.setClass(mActivity, WebViewActivity.class);
						mActivity.startActivity(intent);
						mActivity.overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);

					}

				}
			});
			ImageLoader.getInstance().displayImage(mImgurl, bannerIv,
					mBannerDisplayImageOptions, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap bitmap) {
							if (bitmap != null) {
								ViewGroup.LayoutParams layoutParams = bannerIv
										.getLayoutParams();
								// Height is the bitmap's height-to-width ratio times the screen
								// width, rounded by adding 0.5 before truncation: a 750×300 bitmap
								// on a 1080-pixel screen gives 0.4 × 1080 = 432.0, plus 0.5,
								// truncated to 432.
								layoutParams.height = (int) (((float) bitmap
										.getHeight() / (float) bitmap.getWidth())
										* mWidthPixels + 0.5f);
								bannerIv.setLayoutParams(layoutParams);
							}

						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});
		}
		return mView;
	}

	@Override
	public void onDestroyView() {
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			// The reused view must leave its old parent first, because Android throws an
			// IllegalStateException when a view that already has a parent is added again.
			parent.removeView(mView);
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
