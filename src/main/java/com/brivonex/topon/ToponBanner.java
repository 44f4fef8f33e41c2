/*
 * Places TopOn banner ads at the bottom of a host container and can wrap them in a grey background
 * with a close button. loadBanner must run first: it hides the container, builds a frame and
 * banner view for one placement, and adds the background and close button, both hidden. showBanner
 * then shows the frame that matches the id. showBanner2 also shows the extras and uses bannerProb
 * to decide whether the banner itself appears. The singleton listens to every banner it builds,
 * logs SDK events and sends shows and clicks to ReportAd, and its failure flag changes what the
 * next showBanner2 does.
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
 * One instance serves as the listener for every banner view it creates, so a callback cannot tell
 * which slot fired it.
 */
public class ToponBanner implements ATBannerListener {
    /**
     * Created on the first getInstance call and then shared, so all callers see the same views,
     * probability and flags.
     */
    private static ToponBanner _instance = null;
    /**
     * Used when IDDefine.BANNERID holds a single entry; the numbered views and frames below belong
     * to list positions 0, 1 and 2.
     */
    private ATBannerView mBannerView;
    private ATBannerView mBannerView1;
    private ATBannerView mBannerView2;
    private ATBannerView mBannerView3;
    private FrameLayout mFramelayout1;
    private FrameLayout mFramelayout2;
    private FrameLayout mFramelayout3;
    private FrameLayout mFramelayout;
    String bannerId;
    private ViewGroup mContainer;
    private LLWApi.LLWCallback mCallback;
    Activity mActivity;
    private Button mImg;
    private Button mBtn;
    /**
     * Running chance for bannerProb. Starting at 0 means the first call raises it to the prob that
     * caller passes in.
     */
    private double mProb = 0.0;
    /**
     * Set by onBannerFailed and cleared by the next showBanner2 that goes on to show the banner.
     */
    private boolean isBannerFailed = false;
	
    public static ToponBanner getInstance()
    {
    	if (_instance==null)
    	{
    		_instance = new ToponBanner();
    	}
    	return _instance;
    }
   
    //加载banner广告
    public void loadBanner(final ViewGroup container, final Activity activity, final String bannerId)
    {
    	// Only mBannerView is checked here. The container starts hidden and stays so until
    	// showBanner or showBanner2.
    	if (mBannerView == null) {
        	mContainer = container;
        	mContainer.bringToFront();
        	mContainer.setVisibility(View.GONE);
        	mActivity = activity;
        	// The field holds the whole comma-separated list, while the parameter of the same name
        	// is the one placement loaded here.
        	this.bannerId = IDDefine.BANNERID;
        	String[] Ids = this.bannerId.split(",");
        	// With a list of "a,b,c", id "a" builds slot 1 (50dp), "b" builds slot 2 (100dp) and
        	// "c" builds slot 3 (100dp). With a one-entry list, whatever id is passed goes to the
        	// single 50dp slot.
        	if (Ids.length>1){
        		if (Ids[0].equals(bannerId)){
        		mFramelayout1 = new FrameLayout(activity);
        		mFramelayout1.setVisibility(View.GONE);
                mBannerView1 = new ATBannerView(activity);
                mBannerView1.setPlacementId(bannerId);
                mBannerView1.loadAd();
                // The frame spans the container's width, wraps its height and is pinned to the
                // bottom, so the banner sits at the bottom edge.
                FrameLayout.LayoutParams fl =new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                fl.gravity=Gravity.BOTTOM;
                container.addView(mFramelayout1,fl);
                mFramelayout1.addView(mBannerView1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dip2px(activity.getApplicationContext(),50)));
                mBannerView1.setBannerAdListener(this);
        		}else if (Ids[1].equals(bannerId)){
        		mFramelayout2 = new FrameLayout(activity);
        		mFramelayout2.setVisibility(View.GONE);
                mBannerView2 = new ATBannerView(activity);
                mBannerView2.setPlacementId(bannerId);
                mBannerView2.loadAd();
                FrameLayout.LayoutParams fl =new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                fl.gravity=Gravity.BOTTOM;
                container.addView(mFramelayout2,fl);
                mFramelayout2.addView(mBannerView2, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dip2px(activity.getApplicationContext(),100)));
                mBannerView2.setBannerAdListener(this);
        		} else if (Ids.length>2 && Ids[2].equals(bannerId)){
                mFramelayout3 = new FrameLayout(activity);
                mFramelayout3.setVisibility(View.GONE);
                mBannerView3 = new ATBannerView(activity);
                mBannerView3.setPlacementId(bannerId);
                mBannerView3.loadAd();
                FrameLayout.LayoutParams fl =new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                fl.gravity=Gravity.BOTTOM;
                container.addView(mFramelayout3,fl);
                mFramelayout3.addView(mBannerView3, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dip2px(activity.getApplicationContext(),100)));
                mBannerView3.setBannerAdListener(this);
        		}
        	}else{
        		mFramelayout = new FrameLayout(activity);
        		mFramelayout.setVisibility(View.GONE);
                mBannerView = new ATBannerView(activity);
                mBannerView.setPlacementId(bannerId);
                mBannerView.loadAd();
                FrameLayout.LayoutParams fl1 =new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                fl1.gravity=Gravity.BOTTOM;
                container.addView(mFramelayout,fl1);
                mFramelayout.addView(mBannerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dip2px(activity.getApplicationContext(),50)));
                mBannerView.setBannerAdListener(this);                        
        	}
            // These are added after the banner frame and start hidden; only showBanner2 makes them
            // visible.
            addImgBg(container,activity);
        	addBtnClose(container,activity);
        	}
    }
    //自定义cancel按钮
    private void addBtnClose(ViewGroup container,Activity activity)
    {
    	mBtn = new Button(activity);
    	mBtn.setBackgroundResource(R.drawable.invitepopclose);
    	// A 50dp square, centred horizontally.
    	FrameLayout.LayoutParams fl =new FrameLayout.LayoutParams(dip2px(activity.getApplicationContext(),50), dip2px(activity.getApplicationContext(),50));
        fl.gravity=Gravity.CENTER_HORIZONTAL;
    	mBtn.bringToFront();
    	// It takes no clicks until showBanner2 makes it clickable and attaches a listener.
    	mBtn.setClickable(false);
    	mBtn.setVisibility(View.GONE);
    	container.addView(mBtn,fl);
    }
    //自定义图片
    private void addImgBg(ViewGroup container,Activity activity)
    {
    	// A non-clickable Button used only to show the grey image, full width and 50dp tall.
    	mImg = new Button(activity);
    	mImg.setBackgroundResource(R.drawable.bgbottomgrey);
    	FrameLayout.LayoutParams fl =new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dip2px(activity.getApplicationContext(),50));
        fl.gravity=Gravity.CENTER_HORIZONTAL;
    	mImg.bringToFront();
    	mImg.setClickable(false);
    	mImg.setVisibility(View.GONE);
    	container.addView(mImg,fl);
    }
    
    //显示banner广告
    public void showBanner(final ViewGroup container, final Activity activity, final String bannerId)
    {
    	// mContainer is set only by loadBanner and cleared by onDestroy. When it is null, this
    	// call loads instead, and the new frame stays hidden until a later show.
    	if (mContainer != null){
    		mContainer.setVisibility(View.VISIBLE);
    		this.bannerId = IDDefine.BANNERID;
    		String[] Ids = this.bannerId.split(",");
    		if (Ids.length > 1){
    			// Each match shows one slot and hides the other two. Slots not loaded yet have no
    			// frame and are skipped.
    			for (int i=0;i<Ids.length;i++){
    				// Each index is tied to one slot, so list entries beyond index 2 never show
    				// anything.
    				if (i == 0 && Ids[i].equals(bannerId)){
    					if (mFramelayout1 != null) mFramelayout1.setVisibility(View.VISIBLE);
    					if (mFramelayout2 != null) mFramelayout2.setVisibility(View.GONE);
    					if (mFramelayout3 != null) mFramelayout3.setVisibility(View.GONE);
    				}else if (i == 1 && Ids[i].equals(bannerId)){
    					if (mFramelayout1 != null) mFramelayout1.setVisibility(View.GONE);
    					if (mFramelayout2 != null) mFramelayout2.setVisibility(View.VISIBLE);
    					if (mFramelayout3 != null) mFramelayout3.setVisibility(View.GONE);
    				}else if (i ==2 && Ids[i].equals(bannerId)){
    					if (mFramelayout1 != null) mFramelayout1.setVisibility(View.GONE);
    					if (mFramelayout2 != null) mFramelayout2.setVisibility(View.GONE);
    					if (mFramelayout3 != null) mFramelayout3.setVisibility(View.VISIBLE);
    				}
    				
    			}
    		}else{
    			// With a one-entry list, mFramelayout comes from the single-slot branch of
    			// loadBanner.
    			mFramelayout.setVisibility(View.VISIBLE);
    		}
    	}
    	else
    	{
    		loadBanner(container, activity, bannerId);
    	}
    }
    //显示带自定义样式的banner广告
    public void showBanner2(final ViewGroup container, final Activity activity, final String bannerId,final String prob,final LLWApi.LLWCallback callback){
        // Kept so that onBannerClicked can also report 1 to this caller and clear it.
        mCallback = callback;
        // mImg is null before the first load and after onDestroy. loadBanner creates mImg and
        // mBtn, which the next lines dereference.
        if (mImg == null)
        {
        	loadBanner(container, activity, bannerId);
        }
        // The background and close button show in both branches, whether or not the banner
        // appears.
        container.setVisibility(View.VISIBLE);
        mImg.setVisibility(View.VISIBLE);
        mBtn.setVisibility(View.VISIBLE);
        // If the roll succeeds, the banner shows. Otherwise every frame is hidden, and the close
        // button both ends the session and reveals the banner.
        if (bannerProb(prob))
        {
        	// The frame for this id: the single one, or its slot.
        	showBanner(container, activity, bannerId);
        	// Any load failure since the last check lets the close button end the session: the
        	// click hides the extras, reports 1 and clears mCallback so onBannerClicked won't
        	// report again.
        	if (isBannerFailed)
        	{
        		mBtn.setClickable(true);
        		mBtn.setOnClickListener(new View.OnClickListener() {
        			@Override
                    public void onClick(View view) {
        	            mImg.setVisibility(View.GONE);
                        mBtn.setVisibility(View.GONE);
        	            callback.onFinished(1, new JSONObject());
        	            ToponBanner.this.mCallback = null;
                    }
                });
        		// Only the first successful showBanner2 after a failure gets a usable close button
        		// this way.
        		isBannerFailed = false;
        	}
        	else
        	{
        		// While a banner is shown and has not failed, the close button takes no clicks, so
        		// a click on the banner is how the session ends.
        		mBtn.setClickable(false);
        	}
        }
        else
        {
        	// Every frame is hidden, so only the grey background and the close button remain.
        	if (mFramelayout != null){
        		mFramelayout.setVisibility(View.GONE);
        		}
        	if (mFramelayout1 != null) mFramelayout1.setVisibility(View.GONE);
        	if (mFramelayout2 != null) mFramelayout2.setVisibility(View.GONE);
        	if (mFramelayout3 != null) mFramelayout3.setVisibility(View.GONE);
        	mBtn.setClickable(true);
        	mBtn.setOnClickListener(new View.OnClickListener() {
        		@Override
                public void onClick(View view) {
        	        mImg.setVisibility(View.GONE);
                    mBtn.setVisibility(View.GONE);
        	        callback.onFinished(1, new JSONObject());
        	        ToponBanner.this.mCallback = null;
        	        // After the callback, the banner is shown without another probability roll.
        	        showBanner(container, activity, bannerId);
               }
           });
        }
    }
    
    // 按概率决定是否显示banner，未显示时概率递增0.1
    private boolean bannerProb(String probString)
    {
      // Double.parseDouble throws NumberFormatException for text that is not a number and
      // NullPointerException for null.
      double random = Math.random();
      double prob = Double.parseDouble(probString);
      // The running chance never falls below the caller's prob. A caller with a higher prob raises
      // it at once; a lower prob leaves it unchanged.
      if (this.mProb < prob) {
        this.mProb = prob;
      }
      // Math.random is in [0,1), so any mProb of 1 or more always succeeds. Example with prob
      // "0.3": mProb goes 0 to 0.3; a roll of 0.5 fails and leaves 0.4; a later roll of 0.35
      // succeeds and resets mProb to 0.3.
      if (random <= this.mProb)
      {
        this.mProb = prob;
        return true;
      }
      this.mProb += 0.1D;
      return false;
    }
    
    // dip转px
    public  int dip2px(Context context, float dpValue) {
        // Density comes from mActivity, not the context argument, so loadBanner must have set
        // mActivity first. Example: 50dp at density 3.0 gives 150 + 0.5, which truncates to 150px.
        final float scale = mActivity.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    public void hideBanner()
    {
    	// Needs a prior loadBanner, because mContainer is null before it and after onDestroy.
    	mContainer.setVisibility(View.GONE);
    }
    //隐藏自定义banner广告
    public void hideBanner2()
    {
    	// mImg and mBtn are created together in loadBanner and cleared together in onDestroy, so
    	// checking one covers both.
    	if (mImg != null){
    		mImg.setVisibility(View.GONE);
    		mBtn.setVisibility(View.GONE);
    	}
    	mContainer.setVisibility(View.GONE);
    }
    //销毁banner
    public void onDestroy()
    {
    	// Destroys every banner made and lets go of the container, so the next load starts anew.
    	if (mBannerView != null) mBannerView.destroy();
    	if (mBannerView1 != null) mBannerView1.destroy();
    	if (mBannerView2 != null) mBannerView2.destroy();
    	if (mBannerView3 != null) mBannerView3.destroy();
        // Only views and references are dropped; mProb, isBannerFailed and mCallback keep their
        // values into the next load.
        mBannerView=null;
        mBannerView1 = mBannerView2 = mBannerView3 = null;
        mFramelayout = mFramelayout1 = mFramelayout2 = mFramelayout3 = null;
        mContainer = null;
        mImg = null;
        mBtn = null;
        mActivity = null;
    }

	@Override
	public void onBannerLoaded() {
		Log.d("adtrace", "onBannerLoaded:");
	}

	@Override
	public void onBannerFailed(AdError adError) {
		Log.d("adtrace", "onBannerFailed:"+adError.getFullErrorInfo()+adError.getCode()+adError.getDesc());
		// Only the flag is set; nothing is reported to the caller until the next showBanner2 makes
		// the close button usable.
		isBannerFailed = true;
	}

	@Override
	public void onBannerClicked(ATAdInfo adInfo) {
		Log.d("adtrace", "onBannerClicked");
		// The network firm and ad source ids of the clicked ad go to ReportAd before any caller is
		// notified.
		ReportAd.getInstance().reportAdClick(adInfo.getNetworkFirmId(), adInfo.getAdsourceId());
    	// A click ends a showBanner2 session only once: the extras are hidden, 1 is reported and
    	// the callback is dropped.
    	if (mCallback != null)
        {
    		if (mImg != null) 
    		{
    			mImg.setVisibility(View.GONE);
    		    mBtn.setVisibility(View.GONE);
    		}
        	mCallback.onFinished(1, new JSONObject());
        	mCallback = null;
        }
	}

	@Override
	public void onBannerShow(ATAdInfo adInfo) {
		Log.d("adtrace", "onBannerShow"+adInfo.getNetworkFirmId());
		// Shows are sent to ReportAd.
		ReportAd.getInstance().reportAdShow(adInfo.getNetworkFirmId(), adInfo.getAdsourceId());
	}

	@Override
	public void onBannerClose(ATAdInfo adInfo) {
		Log.d("adtrace", "onBannerClose");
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
