/*
 * Bridges JavaScript in a web page to native actions. Each @JavascriptInterface method can be
 * called from page script once an instance is registered on a WebView, and it acts on the Activity
 * passed to the constructor. The cart methods add an item through the application singleton, show
 * a success or error toast, and post CommonEvent messages on the default EventBus. Most navigation
 * methods append the current uid as a query parameter and then open WebViewActivity, passing a
 * title and that URL as extras and sliding in from the left. openUrl skips the uid step, and
 * goToCart only shows a toast.
 */
package com.draritia.yb;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.draritia.yb.event.CommonEvent;

import de.greenrobot.event.EventBus;

public class QYJSInterface {

	/**
	 * Used as the context for toasts, string resources and starting WebViewActivity, and held for
	 * the whole life of this object.
	 */
	private Activity mActivity;
		
	public QYJSInterface(Activity activity)
	{
		mActivity=activity;
	}
	
	/**
	 * Shows the text supplied by the page, unchanged, as a short toast.
	 */
	@JavascriptInterface
	public void showToast(String toast) {
	    Toast.makeText(mActivity, toast, Toast.LENGTH_SHORT).show();
	}
	
	@JavascriptInterface
	public void addToCart(long id ,int qishu,String title,int marketprice,int count,String img){
		// The total passed is unit price times count: marketprice 25 and count 3 give 75. The two
		// zero arguments and qishu are passed through unchanged.
		boolean addRet= MainApplication.getInstance().addToCart(id, title, img, marketprice,marketprice*count,0,0,qishu);
		if(addRet){
			Toast.makeText(mActivity, mActivity.getString(R.string.add_to_cart_success), Toast.LENGTH_SHORT).show();
			// Event code 3 is posted only after a successful add, so subscribers never hear of a
			// failed one.
			EventBus.getDefault().post(new CommonEvent(3));
		}else{
			Toast.makeText(mActivity, mActivity.getString(R.string.add_to_cart_error), Toast.LENGTH_SHORT).show();
		}
   }
	/**
	 * Behaves like addToCart, but on success also posts event code 7 after code 3. On failure
	 * neither event is posted.
	 */
	@JavascriptInterface
	public void buy(long id ,int qishu,String title,int marketprice,int count,String img){
		boolean addRet= MainApplication.getInstance().addToCart(id, title, img, marketprice,marketprice*count,0,0,qishu);
		if(addRet){
			Toast.makeText(mActivity, mActivity.getString(R.string.add_to_cart_success), Toast.LENGTH_SHORT).show();
			EventBus.getDefault().post(new CommonEvent(3));
			EventBus.getDefault().post(new CommonEvent(7));
		}else{
			Toast.makeText(mActivity, mActivity.getString(R.string.add_to_cart_error), Toast.LENGTH_SHORT).show();
		}
	
   }	
	@JavascriptInterface
	public void openProduct(String url) {
        // uid stays 0 when nobody is logged in, so the page always receives a uid parameter.
        long uid=0;
        if(MainApplication.getInstance().isLogin()){
        	uid=MainApplication.getInstance().getActiveUserInfo().getUid();
        }
        // The separator depends on whether a query already exists: with uid 42, "item?id=9"
        // becomes "item?id=9&uid=42" and "item" becomes "item?uid=42". A null url throws here,
        // because contains is called on it.
        if(url.contains("?")){
        	url=url+"&uid="+uid;
        }else{
        	url=url+"?uid="+uid;
        }
        Intent intent=new Intent(Intent.ACTION_VIEW);
		intent.putExtra("title", mActivity.getString(R.string.activity_product_detail_title));
		intent.putExtra("url", url);
		intent.setClass(mActivity,WebViewActivity.class);
		mActivity.startActivity(intent);
		// Must come after startActivity, where it replaces the default transition with the
		// slide-left animations.
		mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	/**
	 * Identical to openProduct, including the product-detail title.
	 */
	@JavascriptInterface
	public void openJXProduct(String url) {
        long uid=0;
        if(MainApplication.getInstance().isLogin()){
        	uid=MainApplication.getInstance().getActiveUserInfo().getUid();
        }
        if(url.contains("?")){
        	url=url+"&uid="+uid;
        }else{
        	url=url+"?uid="+uid;
        }
        Intent intent=new Intent(Intent.ACTION_VIEW);
		intent.putExtra("title", mActivity.getString(R.string.activity_product_detail_title));
		intent.putExtra("url", url);
		intent.setClass(mActivity,WebViewActivity.class);
		mActivity.startActivity(intent);
		mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}	
	/**
	 * Also identical to openProduct, title included.
	 */
	@JavascriptInterface
	public void goProduct(String url) {
        long uid=0;
        if(MainApplication.getInstance().isLogin()){
        	uid=MainApplication.getInstance().getActiveUserInfo().getUid();
        }
        if(url.contains("?")){
        	url=url+"&uid="+uid;
        }else{
        	url=url+"?uid="+uid;
        }
        Intent intent=new Intent(Intent.ACTION_VIEW);
		intent.putExtra("title", mActivity.getString(R.string.activity_product_detail_title));
		intent.putExtra("url", url);
		intent.setClass(mActivity,WebViewActivity.class);
		mActivity.startActivity(intent);
		mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * Follows the same uid-appending flow as openProduct; only the title resource differs, here
	 * the history title.
	 */
	@JavascriptInterface
	public void goHistory(String url){
        long uid=0;
        if(MainApplication.getInstance().isLogin()){
        	uid=MainApplication.getInstance().getActiveUserInfo().getUid();
        }
        if(url.contains("?")){
        	url=url+"&uid="+uid;
        }else{
        	url=url+"?uid="+uid;
        }
        Intent intent=new Intent(Intent.ACTION_VIEW);
		intent.putExtra("title", mActivity.getString(R.string.activity_product_history_title));
		intent.putExtra("url", url);
		intent.setClass(mActivity,WebViewActivity.class);
		mActivity.startActivity(intent);
		mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
	}
	/**
	 * Same flow as openProduct, using the image title resource.
	 */
	@JavascriptInterface
	public void goImage(String url){
        long uid=0;
        if(MainApplication.getInstance().isLogin()){
        	uid=MainApplication.getInstance().getActiveUserInfo().getUid();
        }
        if(url.contains("?")){
        	url=url+"&uid="+uid;
        }else{
        	url=url+"?uid="+uid;
        }
        Intent intent=new Intent(Intent.ACTION_VIEW);
		intent.putExtra("title", mActivity.getString(R.string.activity_product_img_title));
		intent.putExtra("url", url);
		intent.setClass(mActivity,WebViewActivity.class);
		mActivity.startActivity(intent);
		mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
	}
	/**
	 * Same flow as openProduct, using the hot title resource.
	 */
	@JavascriptInterface
	public void goBanner(String url){
        long uid=0;
        if(MainApplication.getInstance().isLogin()){
        	uid=MainApplication.getInstance().getActiveUserInfo().getUid();
        }
        if(url.contains("?")){
        	url=url+"&uid="+uid;
        }else{
        	url=url+"?uid="+uid;
        }
        Intent intent=new Intent(Intent.ACTION_VIEW);
		intent.putExtra("title", mActivity.getString(R.string.activity_hot_title));
		intent.putExtra("url", url);
		intent.setClass(mActivity,WebViewActivity.class);
		mActivity.startActivity(intent);
		mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
	}
	/**
	 * Same flow as openProduct, using the FAQ title resource.
	 */
	@JavascriptInterface
	public void goFaq(String url){
        long uid=0;
        if(MainApplication.getInstance().isLogin()){
        	uid=MainApplication.getInstance().getActiveUserInfo().getUid();
        }
        if(url.contains("?")){
        	url=url+"&uid="+uid;
        }else{
        	url=url+"?uid="+uid;
        }
        Intent intent=new Intent(Intent.ACTION_VIEW);
		intent.putExtra("title", mActivity.getString(R.string.activity_faq_title));
		intent.putExtra("url", url);
		intent.setClass(mActivity,WebViewActivity.class);
		mActivity.startActivity(intent);
		mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
	}
	/**
	 * Same flow as openProduct, using the my_xyhao title resource.
	 */
	@JavascriptInterface
	public void goMyXyhao(String url){
        long uid=0;
        if(MainApplication.getInstance().isLogin()){
        	uid=MainApplication.getInstance().getActiveUserInfo().getUid();
        }
        if(url.contains("?")){
        	url=url+"&uid="+uid;
        }else{
        	url=url+"?uid="+uid;
        }
        Intent intent=new Intent(Intent.ACTION_VIEW);
		intent.putExtra("title", mActivity.getString(R.string.activity_my_xyhao_title));
		intent.putExtra("url", url);
		intent.setClass(mActivity,WebViewActivity.class);
		mActivity.startActivity(intent);
		mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
	}
	/**
	 * Same flow as openProduct, but the title is a literal string rather than a resource.
	 */
	@JavascriptInterface
	public void shaidan(String url){
        long uid=0;
        if(MainApplication.getInstance().isLogin()){
        	uid=MainApplication.getInstance().getActiveUserInfo().getUid();
        }
        if(url.contains("?")){
        	url=url+"&uid="+uid;
        }else{
        	url=url+"?uid="+uid;
        }
        Intent intent=new Intent(Intent.ACTION_VIEW);
		intent.putExtra("title", "晒单分享");
		intent.putExtra("url", url);
		intent.setClass(mActivity,WebViewActivity.class);
		mActivity.startActivity(intent);
		mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
	}
	/**
	 * Same flow as shaidan, with a different literal title.
	 */
	@JavascriptInterface
	public void shaidandetail(String url){
        long uid=0;
        if(MainApplication.getInstance().isLogin()){
        	uid=MainApplication.getInstance().getActiveUserInfo().getUid();
        }
        if(url.contains("?")){
        	url=url+"&uid="+uid;
        }else{
        	url=url+"?uid="+uid;
        }
        Intent intent=new Intent(Intent.ACTION_VIEW);
		intent.putExtra("title", "用户晒单");
		intent.putExtra("url", url);
		intent.setClass(mActivity,WebViewActivity.class);
		mActivity.startActivity(intent);
		mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
	}
	/**
	 * Opens the URL exactly as given, with a title supplied by the caller; unlike the other
	 * navigation methods, no uid is appended.
	 */
	@JavascriptInterface
	public void openUrl(String title ,String url) {
        Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.putExtra("title", title);
		intent.putExtra("url", url);
		intent.setClass(mActivity,WebViewActivity.class);
		mActivity.startActivity(intent);
		mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * Only shows a fixed toast text; no navigation or cart action happens.
	 */
	@JavascriptInterface
	public void goToCart() {
	    Toast.makeText(mActivity, "goToCart", Toast.LENGTH_SHORT).show();
	}
	

}
