/*
 * Shows one of two TopOn banner slots over a grey background, and decides at random on each show
 * whether the banner itself is visible. loadBanner2 builds one slot for each call: the first entry
 * of IDDefine.BANNERID gets the 50dp slot, and any other id gets the 100dp slot. It also adds a
 * close button. showBanner2 needs both slots and the container loaded; it shows the matching
 * frame, points mBannerView at that slot's banner and passes it to bannerProb. bannerProb shows or
 * hides that banner and, on a miss, turns the close button into a way to report 1. The listener
 * reports -1 on failure or close and 1 on click to the latest callback, which is never cleared.
 */
package com.brivonex.topon;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.brivonex.commonlib.LLWApi;

import org.json.JSONObject;

/**
 * One instance listens to both banner views, so fail, click and close events from either slot go
 * to the same mCallback.
 */
public class ToponBanner2 implements ATBannerListener {
    private static ToponBanner2 _instance = null;
    /**
     * An alias for the banner of the slot that showBanner2 last showed. bannerProb toggles it, and
     * it is never loaded on its own.
     */
    private ATBannerView mBannerView;
    private ATBannerView mBannerView1;
    private ATBannerView mBannerView2;
    private FrameLayout mFramelayout1;
    private FrameLayout mFramelayout2;
    String bannerId;
    private ViewGroup mContainer;
    private LLWApi.LLWCallback mCallback;
    Activity mActivity;
    private Button mBtnClose;
    /**
     * The chance that a show reveals the banner. It resets to 0.3 on a hit and grows by 0.1 on
     * each miss.
     */
    private double mProb = 0.3;
	
    public static ToponBanner2 getInstance()
    {
    	if (_instance==null)
    	{
    		_instance = new ToponBanner2();
    	}
    	return _instance;
    }
   
    //加载banner广告
    public void loadBanner2(final ViewGroup container, final Activity activity, final String bannerId,int Index)
    {
    	    	// Nothing here checks for an earlier load, so each call adds a new set of views to
    	    	// the container.
    	    	mContainer = container;
    	    	mContainer.bringToFront();
    	    	mContainer.setVisibility(View.GONE);
    	    	mActivity = activity;
    	    	this.bannerId = IDDefine.BANNERID;
    	    	
    	    	// Only the first list entry selects slot 1. Every other id, including one missing
    	    	// from the list, builds slot 2.
    	    	if (this.bannerId.split(",")[0].equals(bannerId)){
    	    		
    	    		mFramelayout1 = new FrameLayout(activity);
    	    		mFramelayout1.setVisibility(View.GONE);
    	            mBannerView1 = new ATBannerView(activity);
    	            mBannerView1.setPlacementId(bannerId);
    	            mBannerView1.loadAd();
    	            
    	            // The frame fills the container, and the 50dp banner sits at its top.
    	            container.addView(mFramelayout1,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    	            
    	            mFramelayout1.addView(mBannerView1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dip2px(activity.getApplicationContext(),50)));
    	            
    	            mBannerView1.setBannerAdListener(this);
    	            
    	            // A non-clickable Button that only shows the grey image at the banner's 50dp
    	            // height; slot 2 uses a 100dp variant.
    	            Button btnImg = new Button(activity);
    	            btnImg.setBackgroundResource(R.drawable.bgbottomgrey);
    	            FrameLayout.LayoutParams fl =new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dip2px(activity.getApplicationContext(),50));
    	            fl.gravity=Gravity.CENTER_HORIZONTAL;
    	            btnImg.bringToFront();
    	            btnImg.setClickable(false);
    	            container.addView(btnImg,fl);
    	          
    	        }else{
    	        	
    	    		mFramelayout2 = new FrameLayout(activity);
    	    		mFramelayout2.setVisibility(View.GONE);
    	            mBannerView2 = new ATBannerView(activity);
    	            mBannerView2.setPlacementId(bannerId);
    	            mBannerView2.loadAd();   	            
    	            container.addView(mFramelayout2,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    	            
    	            mFramelayout2.addView(mBannerView2, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dip2px(activity.getApplicationContext(),100)));
    	            
    	            mBannerView2.setBannerAdListener(this);
    	            Button btnImg = new Button(activity);
    	            btnImg.setBackgroundResource(R.drawable.bgbottomgrey2);
    	            FrameLayout.LayoutParams fl =new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dip2px(activity.getApplicationContext(),100));
    	            fl.gravity=Gravity.CENTER_HORIZONTAL;
    	            btnImg.bringToFront();
    	            btnImg.setClickable(false);
    	            container.addView(btnImg,fl);  	
    	          
    	        }
    	    	
    	    	// A new close button is created on each call, and mBtnClose refers to the one from
    	    	// the latest call.
    	    	mBtnClose = new Button(activity);
    	    	mBtnClose.setBackgroundResource(R.drawable.invitepopclose);
    	    	FrameLayout.LayoutParams fl =new FrameLayout.LayoutParams(dip2px(activity.getApplicationContext(),50), dip2px(activity.getApplicationContext(),50));
    	        fl.gravity=Gravity.CENTER_HORIZONTAL;
    	        mBtnClose.bringToFront();
    	        mBtnClose.setClickable(false);
    	        container.addView(mBtnClose,fl);  			    	         
    }

    
    // 按概率决定是否显示banner，未显示时概率递增0.1并让关闭按钮可点击
    private void bannerProb(Button btnClose,LLWApi.LLWCallback callback)
    {
      double random = Math.random();
      // Example: with mProb at 0.3, a roll of 0.55 misses, hides the banner, raises mProb to 0.4
      // and makes the close button clickable. A later roll of 0.35 hits and resets mProb to 0.3.
      if (random <= mProb)
      {
    	mProb = 0.3;
    	// mBannerView is the banner of the slot showBanner2 just showed.
    	if (mBannerView != null) {
          mBannerView.setVisibility(View.VISIBLE);
    	}
    	// While the banner is visible, the close button takes no clicks.
    	btnClose.setClickable(false);
      }else{
    	if (mBannerView != null) {
    	  mBannerView.setVisibility(View.GONE);
    	  }
    	mProb += 0.1;
    	btnClose.setClickable(true);
        // Each click reports 1. The listener stays attached, so repeated clicks report again.
        btnClose.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view)
          {
        	  callback.onFinished(1, new JSONObject());           
          }
        });
      }
    }
    
	//显示带自定义样式的banner广告
	public void showBanner2(final ViewGroup container, final Activity activity, final String bannerId,final LLWApi.LLWCallback callback){
	    // Both mFramelayout1 and mFramelayout2 are used, so loadBanner2 must have run for both
	    // slots; mContainer must also be set.
	    mCallback = callback;
	    this.bannerId = IDDefine.BANNERID;
	    String[] Ids = this.bannerId.split(",");
	    mContainer.setVisibility(View.VISIBLE);
	    // As in loadBanner2, only the first list entry selects slot 1, and any other id shows slot
	    // 2.
	    if (Ids[0].equals(bannerId)){
	    	mFramelayout1.setVisibility(View.VISIBLE);
	    	mFramelayout2.setVisibility(View.GONE);
	    	mBannerView = mBannerView1;
	    }else{
	    	mFramelayout1.setVisibility(View.GONE);
	    	mFramelayout2.setVisibility(View.VISIBLE);
	    	mBannerView = mBannerView2;
	    }
		// The roll runs after the frame is visible, so a hit or miss changes only the banner view
		// inside the frame.
		bannerProb(mBtnClose,callback);
	}

    
    // dip转px
    public  int dip2px(Context context, float dpValue) {
        // Uses mActivity's density, not the context argument, so loadBanner2 must run before this.
        final float scale = mActivity.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    //隐藏自定义banner广告
    public void hideBanner2()
    {
    	mContainer.setVisibility(View.GONE);
    }
    //销毁banner
    public void onDestroy()
    {
    	// The banners are destroyed, but frames, buttons, the container reference and mProb are
    	// kept.
    	if (mBannerView1 != null) mBannerView1.destroy();
    	if (mBannerView2 != null) mBannerView2.destroy();
        mBannerView=null;
    }


	@Override
	public void onBannerLoaded() {
		
	}

	@Override
	public void onBannerFailed(AdError adError) {
		Log.d("adtrace", "onBannerFailed:"+adError.getCode()+adError.getDesc());
		// A failure from either slot reports -1 to the latest showBanner2 caller; before any
		// showBanner2 there is no callback to call.
		if (mCallback != null){
			mCallback.onFinished(-1, new JSONObject());
		}
	}

	@Override
	public void onBannerClicked(ATAdInfo adInfo) {
		Log.d("adtrace", "onBannerClicked");
		ReportAd.getInstance().reportAdClick(adInfo.getNetworkFirmId(), adInfo.getAdsourceId());
		// Reports 1 on each click, since the callback is kept after use.
		if (mCallback != null){
			mCallback.onFinished(1, new JSONObject());
		}
	}

	@Override
	public void onBannerShow(ATAdInfo adInfo) {
		Log.d("adtrace", "onBannerShow");
		ReportAd.getInstance().reportAdShow(adInfo.getNetworkFirmId(), adInfo.getAdsourceId());
	}

	@Override
	public void onBannerClose(ATAdInfo adInfo) {
		Log.d("adtrace", "onBannerClose");
		// Closing the banner reports -1 to the same callback.
		if (mCallback != null){
			mCallback.onFinished(-1, new JSONObject());
		}
	}

	@Override
	public void onBannerAutoRefreshed(ATAdInfo adInfo) {
		Log.d("adtrace", "onBannerAutoRefreshed");
	}

	@Override
	public void onBannerAutoRefreshFail(AdError adError) {
		Log.d("adtrace", "onBannerAutoRefreshFail");
	}
	
	
}
