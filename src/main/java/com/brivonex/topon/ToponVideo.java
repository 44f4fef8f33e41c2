/*
 * Loads and shows rewarded video ads through AnyThink as a singleton that keeps two ad objects:
 * one for IDDefine.VideoIDRedbag and one shared by every other id. loadVideo must be called before
 * showVideo for the same kind of id, because showVideo dereferences the matching object. showVideo
 * stores the caller's callback. The SDK then drives play start, onReward and close, and the close
 * handler preloads the next ad and reports 1 or -1 depending on whether onReward arrived. mAdid
 * decides which object each step uses, and the last id passed wins.
 */
package com.brivonex.topon;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.brivonex.commonlib.LLWApi;

import org.json.JSONException;
import org.json.JSONObject;

public class ToponVideo implements ATRewardVideoListener {
    private static ToponVideo _instance = null;
    private Activity mActivity;
    private String mAdid;
    /**
     * Set only by onReward and reset at every play start; read at close to choose the result code.
     */
    private boolean mAdRewarded = false;
    /**
     * One slot per kind of id; each load replaces only the object in its own slot.
     */
    private ATRewardVideoAd mRewardVideoAd;
    private ATRewardVideoAd mRewardVideoAdOther;
    JSONObject json;
    private LLWApi.LLWCallback mCallback;
    /**
     * Stays 1 until the first play start of this instance, so event_1 is sent once.
     */
    private int first = 1;
    /**
     * Becomes 1 after a click. It is sent in the close payload when popularValue is set, and reset
     * to 0 only after a rewarded close in that branch.
     */
    private int isAdClick = 0;

    public static ToponVideo getInstance() {
        if (_instance == null) {
            _instance = new ToponVideo();
        }
        return _instance;
    }

    /**
     * Builds a new ATRewardVideoAd on every call, replacing the previous object in that slot, with
     * this as its listener.
     */
    public void loadVideo(Activity activity, String adid) {
        mAdid = adid;
        mActivity = activity;
        if (mAdid.equals(IDDefine.VideoIDRedbag)) {
            mRewardVideoAd = new ATRewardVideoAd(activity, mAdid);
            mRewardVideoAd.setAdListener(this);
            mRewardVideoAd.load();

        } else {
            mRewardVideoAdOther = new ATRewardVideoAd(activity, mAdid);
            mRewardVideoAdOther.setAdListener(this);
            mRewardVideoAdOther.load();

        }

    }


    /**
     * The callback is stored even when nothing is ready. In that case a short toast is shown and
     * the slot reloads, so the callback only fires on a later close.
     */
    public void showVideo(Activity activity, String adid, LLWApi.LLWCallback callback) {
        mCallback = callback;
        mAdid = adid;

        if (mAdid.equals(IDDefine.VideoIDRedbag)) {
            if (mRewardVideoAd.isAdReady()) {
                mRewardVideoAd.show(activity);
            } else {
                Toast.makeText(activity, "广告正在准备中", Toast.LENGTH_SHORT).show();
                mRewardVideoAd.load();
            }
        } else {
            if (mRewardVideoAdOther.isAdReady()) {
                mRewardVideoAdOther.show(activity);
            } else {
                Toast.makeText(activity, "广告正在准备中", Toast.LENGTH_SHORT).show();
                mRewardVideoAdOther.load();
            }
        }

    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.d("devlog", "onRewardedVideoAdLoaded");
    }

    @Override
    public void onRewardedVideoAdFailed(AdError adError) {
        Log.d("devlog", "onRewardedVideoAdFailed" + adError.getFullErrorInfo());
    }

    @Override
    public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
        Log.d("devlog", "onRewardedVideoAdPlayStart" + entity.getNetworkFirmId());
        mAdRewarded = false;
        if (first==1){//自定义事件
            ReportAd.getInstance().setEvent("event_1");
        }
        first=2;
        ReportAd.getInstance().reportAdShow(entity.getNetworkFirmId(),entity.getAdsourceId());
    }

    @Override
    public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
        Log.d("devlog", "onRewardedVideoAdPlayEnd");

    }

    @Override
    public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo entity) {
        Log.d("devlog", "onRewardedVideoAdPlayFailed" + adError.getFullErrorInfo());

    }


    /**
     * Preloads the next ad for the same slot before reporting, so a following show can be ready.
     * IDDefine.popularValue chooses the payload: {"isAdClick":0 or 1} or {"AdID": placement id}.
     * Example: with popularValue set, a user who clicked and then closed without a reward yields
     * onFinished(-1, {"isAdClick":1}), and isAdClick stays 1 for the next close.
     */
    @Override
    public void onRewardedVideoAdClosed(ATAdInfo entity) {
        Log.d("devlog", "onRewardedVideoAdClosed:" + entity.getNetworkFirmId() + "ECPM:" + entity.getEcpm() + "---" + entity.getNetworkPlacementId());
        if (mAdid.equals(IDDefine.VideoIDRedbag)) {
            mRewardVideoAd.load();
        } else {
            mRewardVideoAdOther.load();
        }
        if (IDDefine.popularValue) {
            //受欢迎行为激活
            json = new JSONObject();
            try {
                json.putOpt("isAdClick", isAdClick);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (mAdRewarded) {
                // The click flag is reset only after a rewarded close, so an unrewarded close
                // carries it forward.
                mCallback.onFinished(1, json);
                isAdClick = 0;
            } else {
                mCallback.onFinished(-1, json);
                Toast.makeText(mActivity, "观看完整视频才能获取奖励", Toast.LENGTH_SHORT).show();
            }
        } else {
            //奖励回掉
            json = new JSONObject();
            try {
                json.putOpt("AdID", entity.getNetworkPlacementId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (mAdRewarded) {
                //可以获取奖励
                mCallback.onFinished(1, json);
            } else {
                //不能获取奖励
                mCallback.onFinished(-1, json);
                Toast.makeText(mActivity, "观看完整视频才能获取奖励", Toast.LENGTH_SHORT).show();
            }

        }
    }


    @Override
    public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
        Log.d("devlog", "激励视频点击回调" + entity.toString());
        // Marks the click for the close payload and reports it with the network firm and ad source
        // ids.
        isAdClick = 1;
        ReportAd.getInstance().reportAdClick(entity.getNetworkFirmId(),entity.getAdsourceId());

    }

    @Override
    public void onReward(ATAdInfo entity) {

        Log.d("devlog", "onReward");

        // Closing after this yields result 1; the flag is cleared again at the next play start.
        mAdRewarded = true;
    }
}
