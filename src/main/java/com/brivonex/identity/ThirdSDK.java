/*
 * Gates an Android app behind a real-name identity check and a daily online-time limit, all held
 * in one lazily created shared instance. showDialog reads a JSON limit. For users not yet verified
 * it shows the identity form. For verified users past the limit it shows a timeout dialog whose
 * only action ends the process. A successful server check stores a verified flag and an age
 * derived from the ID number, and an age under 18 turns on the countdown. onResume and onPause are
 * called from the host activity's lifecycle: onResume restores today's elapsed seconds and starts
 * a one-second Handler tick, and onPause stops the tick and saves the count with a timestamp, so a
 * new day starts from zero.
 */
package com.brivonex.identity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.brivonex.commonlib.IDDefine;
import com.brivonex.commonlib.LLWApi;
import com.brivonex.config.LLWConfig;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdSDK {
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static ThirdSDK _instance;

    /**
     * Inputs of the identity form; a rejected verification clears both.
     */
    EditText etName, etId;
    /**
     * One-second timers: handlerD counts duration while the user is unverified, and handlerF
     * counts fallTime once verified. A non-null handler means that timer is running, which is how
     * startCountdown avoids starting a second one. onPause sets both back to null.
     */
    Handler handlerD,handlerF;

    SharedPreferences sp;
    private String TAG="ricardo";
    ImageView ivClose;
    private Activity mActivity;
    /**
     * Raw JSON limit passed to showDialog, kept so the duration timer can reopen the identity form
     * with it.
     */
    String clock;
    /**
     * Limit in seconds, read from the "time" key of clock; it stays 0 until a clock with that key
     * is parsed.
     */
    private int time;
    /**
     * Age in whole years, as text, derived in sendOkGet and reloaded from preferences in onResume.
     */
    String age;
    /**
     * Set when the user closes the identity form without verifying. It lets the duration timer run
     * and reopen the form at the limit, and makes onPause save duration.
     */
    public boolean isStart = false;
    /**
     * True for a verified user under 18. Only then does reaching the limit end the session, and
     * only then is fallTime saved.
     */
    boolean isCountdown=false;

    /**
     * Identity form; it is null when none is showing, which lets showDialog build a new one.
     */
    AlertDialog dialog;
    LLWApi.LLWCallback mCallback;

    /**
     * Seconds played today while unverified.
     */
    private int duration=0;
    /**
     * Seconds played today after verification.
     */
    private int fallTime=0;

    /**
     * Returns the shared instance, creating it on first use; since all state lives in its fields,
     * every caller sees the same timers and counts.
     */
    public static ThirdSDK getInstance(){
        if (_instance==null){
            _instance = new ThirdSDK();
        }
        return _instance;
    }

    public void showDialog(LLWApi.LLWCallback mCallback,Activity activity,String clock){

        this.clock=clock;
        this.mCallback=mCallback;

        this.mActivity = activity;

        // The fields above are updated even when a form is already open, so a repeated call only
        // refreshes the callback, activity and clock.
        if (dialog!=null){
            return;
        }

        // On a parse failure or a missing "time" key, the previous limit is kept.
        if (!clock.isEmpty()){
            try {
                JSONObject json = new JSONObject(clock);
                time = json.getInt("time");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mActivity !=null){

            sp = activity.getSharedPreferences("checkInfo", Context.MODE_PRIVATE);
            // An empty "check" value means the user has not yet passed verification.
            if (sp.getString("check","").equals("")){

                View view = LayoutInflater.from(activity).inflate(R.layout.dialog_identity, null, false);

                dialog = new AlertDialog.Builder(activity, R.style.Translucent_NoTitle).setView(view).create();
                // Back presses and outside touches cannot dismiss the form; only the close icon or
                // a successful check removes it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);

                TextView tips = view.findViewById(R.id.agreetips);
                // Lets links inside the agreement text be tapped.
                tips.setMovementMethod(LinkMovementMethod.getInstance());

                etName = view.findViewById(R.id.etname);
                etId=view.findViewById(R.id.etid);
                Button btnSure = view.findViewById(R.id.sure);
                CheckBox cbAgree = view.findViewById(R.id.cbagree);
                ivClose = view.findViewById(R.id.close);

                btnSure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!cbAgree.isChecked()){
                            Toast.makeText(activity,"请先同意认证服务协议",Toast.LENGTH_SHORT).show();
                            return;
                        }

                        String name=etName.getText().toString();
                        String idNum=etId.getText().toString();
                        // Only emptiness is checked here; whether the ID number is valid is left
                        // to the server.
                        if ((name==null)||(name.length()<=0)||(idNum==null)||(idNum.length()<=0)){
                            Toast.makeText(activity,"请填写有效的身份信息",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The ID number is also passed as the last argument, which fills both the
                        // platId and ai query fields.
                        sendOkGet(activity,name,idNum,idNum);
                    }
                });

                ivClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When IDDefine.isMI is set, closing is refused: the user can only return
                        // to the form or end the process.
                        if (IDDefine.isMI){
                            closeDialog(activity);
                        }else {
                            // Marking isStart lets onResume start the duration timer; it is called
                            // here only when no onlinetime record is saved yet.
                            isStart = true;
                            dialog.dismiss();
                            dialog = null;

                            SharedPreferences mSP = activity.getSharedPreferences("onlineinfo", Context.MODE_PRIVATE);
                            String online= mSP.getString("onlinetime",null);
                            if (online == null){
                                onResume(activity);
                            }
                        }
                    }
                });
                dialog.show();

                // If the limit is already used up, for example time 60 and duration 60, the close
                // icon is hidden and the duration timer stopped, so verifying is the only way out.
                // With no limit parsed, time is 0 and this always holds.
                if (duration>=time){
                    ivClose.setVisibility(View.GONE);
                    if (handlerD!=null){
                        handlerD.removeCallbacksAndMessages(null);
                    }
                }
            }else{
                // Verified users who have reached the limit get the timeout dialog instead; their
                // tick is stopped first so it cannot fire again.
                if (fallTime>=time){
                    if (handlerF!=null){
                        handlerF.removeCallbacksAndMessages(null);
                    }
                    showDialog(activity);
                }

            }

        }

    }

    /**
     * Shows a warning with two choices: one dismisses the warning and returns to the still-open
     * identity form, the other kills the app's process.
     */
    private void closeDialog(Activity activity){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity) ;
        builder.setTitle("警告");
        builder.setMessage("请先完成实名认证!");
        builder.setPositiveButton("再想想", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("退出应用", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss(); //关闭dialog
                android.os.Process.killProcess(android.os.Process.myPid());//退出应用
            }
        });
        builder.show();
    }

    /**
     * Sends the verification request asynchronously with OkHttp. Callbacks arrive on a background
     * thread, so toasts and view changes are posted with runOnUiThread.
     */
    private void sendOkGet(Activity activity,String name, String idNum, String ai){

        // Name and ID number are URL-encoded, since they may hold non-ASCII or reserved
        // characters.
        String url = String.format("https://www.game-service.example/game/idcard?gameId=%s&channelId=%s&version=%s&platType=1&platId=%s&name=%s&idNum=%s&ai=%s", LLWConfig.GAMEID, LLWConfig.CHANNELID, LLWConfig.VERSION, ai,Uri.encode(name),Uri.encode(idNum),ai);
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .get()//默认就是GET请求，可以不写
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity,"认证失败",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The reply nests JSON: the "data" object holds "body" as a string, which is
                // parsed again to reach errcode.
                String result = response.body().string();
                Log.d(TAG, "onResponse: " + result);
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject data = json.getJSONObject("data");
                    String body = data.optString("body");
                    JSONObject jsonObject = new JSONObject(body);

                    // optInt gives 0 when errcode is absent, so a body without it counts as
                    // success.
                    int errcode = jsonObject.optInt("errcode");
                    if (errcode == 0) {
                        if (dialog!=null){
                            dialog.dismiss();
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // commit writes synchronously, so the verified flag is stored
                                // before onResume below reads it.
                                SharedPreferences.Editor editor = mActivity.getSharedPreferences("checkInfo", Context.MODE_PRIVATE).edit();
                                editor.putString("check", "success");
                                editor.commit();

                                Calendar ca = Calendar.getInstance();
                                int y = ca.get(Calendar.YEAR);
                                int m = ca.get(Calendar.MONTH) + 1;
                                int d = ca.get(Calendar.DATE);

                                // The birth date is read from characters 6 to 13 of the ID number
                                // as year, month and day.
                                int birthY = Integer.valueOf(idNum.substring(6, 10));
                                int birthM = Integer.valueOf(idNum.substring(10, 12));
                                int birthD = Integer.valueOf(idNum.substring(12, 14));

                                // Age is the year difference, minus one if this year's birthday is
                                // still ahead. With the current month 5 and day 10, a birth month
                                // of 6, or month 5 with day 12, subtracts one; month 5 with day
                                // 10, or month 4, does not.
                                if (birthM >= m) {
                                    if (birthM == m) {
                                        if (birthD > d) {
                                            age = String.valueOf(y - birthY - 1);
                                        } else {
                                            age = String.valueOf(y - birthY);
                                        }
                                    } else {
                                        age = String.valueOf(y - birthY - 1);
                                    }
                                } else {
                                    age = String.valueOf(y - birthY);
                                }
                                editor.putString("age", age).commit();

                                // A minor gets isCountdown set and a call to onResume, which now
                                // sees the verified flag and starts the fallTime timer.
                                if (Integer.parseInt(age) < 18) {
                                    Toast.makeText(activity, "认证成功,您未成年，防沉迷开启", Toast.LENGTH_SHORT).show();
                                    isCountdown = true;
                                    onResume(activity);
                                } else {
                                    Toast.makeText(activity, "认证成功,您已成年，请适度游戏", Toast.LENGTH_SHORT).show();
                                }
                                if (dialog!=null){
                                    dialog.dismiss();
                                }
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity,"认证失败",Toast.LENGTH_SHORT).show();
                                etName.setText("");
                                etId.setText("");
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed replies go through the same path as network errors and show the
                    // failure toast.
                    onFailure(call, new IOException(e));
                }
            }
        });
    }

    /**
     * Restores today's elapsed seconds for the current state and starts the matching timer. When
     * unverified, duration comes from the saved record; without a record, the timer starts only
     * after the form was closed. When verified, isCountdown follows the stored age, and fallTime
     * is restored the same way.
     */
    public void onResume(Activity activity){

        sp=activity.getSharedPreferences("checkInfo", Context.MODE_PRIVATE);
        if (sp.getString("check","").equals("")){
            SharedPreferences mSP = activity.getSharedPreferences("onlineinfo", Context.MODE_PRIVATE);
            String online= mSP.getString("onlinetime",null);

            if (online != null){

                try {
                    JSONObject json = new JSONObject(online);
                    duration = json.optInt("duration");
                    //跨天
                    boolean isToday = isToday(json.optLong("time"));
                    // A record saved on an earlier day counts as zero, so the limit applies per
                    // calendar day.
                    if (!isToday){
                        duration=0;
                    }
                    Log.d(TAG, "onresume duration:" + duration);
                    startCountdown(activity);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                duration=0;
                Log.d(TAG, "onresume duration:" + duration);
                if (isStart){
                    startCountdown(activity);
                }
            }
        }else{
            // Age comes from what sendOkGet saved, with the field's current value as the fallback.
            age = sp.getString("age", age);
            if (Integer.parseInt(age)<18){
                isCountdown = true;
            }else{
                isCountdown = false;
            }
            SharedPreferences mSP = activity.getSharedPreferences("onlineinfo", Context.MODE_PRIVATE);
            String online= mSP.getString("onlinetime",null);
            if (online != null){
                try {
                    JSONObject json = new JSONObject(online);
                    // This record shares the onlinetime key with the unverified duration record;
                    // optInt returns 0 when fallTime is absent.
                    fallTime = json.optInt("fallTime");
                    //跨天
                    boolean isToday = isToday(json.optLong("time"));
                    if (!isToday){
                        fallTime=0;
                    }
                    Log.d(TAG, "onresume fallTime:" + fallTime);
                    startCountdown(activity);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else{
                fallTime=0;
                Log.d(TAG, "onresume fallTime:" + fallTime);
                if (isCountdown){
                    startCountdown(activity);
                }

            }
        }

    }

    /**
     * Starts a one-second tick for the current state, at most one of each kind, because an
     * existing handler makes it return. The Handler posts to the calling thread's Looper, so the
     * tick runs on the main thread when started from there and can touch views.
     */
    private void startCountdown(Activity activity){
        sp=activity.getSharedPreferences("checkInfo", Context.MODE_PRIVATE);
        if (sp.getString("check","").equals("")){
            if (handlerD!=null){
                return;
            }
            handlerD = new Handler();
            Runnable runnable = new Runnable(){
                @Override
                public void run() {
                    // handler自带方法实现定时器
                    handlerD.postDelayed(this, 1000);
                    // The runnable reposts itself before counting, so it keeps ticking every
                    // second until its callbacks are removed.
                    duration++;
                    // Equality fires only once, when the limit is reached. The close icon is
                    // hidden, and if the form was closed it is reopened; there, duration>=time
                    // also stops this timer.
                    if (duration==time){
                        ivClose.setVisibility(View.GONE);
                        if (isStart){
                            showDialog(mCallback,activity,clock);
                        }
                    }

                    Log.d(TAG, "countdown duration:" + duration);
                }
            };
            handlerD.postDelayed(runnable, 1000);
        }else{
            if (handlerF!=null){
                return;
            }
            handlerF = new Handler();
            Runnable runnable = new Runnable(){
                @Override
                public void run() {
                    // handler自带方法实现定时器
                    handlerF.postDelayed(this, 1000);
                    fallTime++;
                    // Only minors are cut off: onPause saves the count and stops the timers, then
                    // the timeout dialog ends the session.
                    if ((fallTime==time)&&(isCountdown)){
                        onPause(activity);
                        showDialog(activity);
                    }

                    Log.d(TAG, "countdown fallTime:" + fallTime);
                }
            };
            handlerF.postDelayed(runnable, 1000);
        }

    }

    /**
     * Timeout dialog with one button that kills the process; back presses cannot cancel it.
     */
    private void showDialog(Activity activity){
        Dialog dialog = new Dialog(activity, R.style.native_insert_dialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_timeout, null);

        view.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //退出应用
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Stops both timers and sets them to null so the next onResume can start fresh ones. It then
     * saves the counts with the current time, which onResume uses to drop counts from earlier
     * days.
     */
    public void onPause(Activity activity) {
        // 暂停时停掉计时，onResume重新开始
        if (handlerD!=null){
            handlerD.removeCallbacksAndMessages(null);
            handlerD = null;
        }
        if (handlerF!=null){
            handlerF.removeCallbacksAndMessages(null);
            handlerF = null;
        }

        if (isStart){
            SharedPreferences mSP = activity.getSharedPreferences("onlineinfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSP.edit();
            JSONObject json = new JSONObject();
            try {
                json.putOpt("duration",duration);
                json.putOpt("time", System.currentTimeMillis());

                editor.putString("onlinetime",json.toString());
                editor.commit();
                Log.d(TAG, "onpause duration:" + duration);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (isCountdown){
            SharedPreferences mSP = activity.getSharedPreferences("onlineinfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSP.edit();
            JSONObject json = new JSONObject();
            try {
                json.putOpt("fallTime",fallTime);
                json.putOpt("time", System.currentTimeMillis());

                editor.putString("onlinetime",json.toString());
                editor.commit();
                Log.d(TAG, "onpause fallTime:" + fallTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts a millisecond timestamp to a Date truncated to whole seconds by formatting and
     * reparsing it; a parse failure yields the current time.
     */
    private Date stampToDate(long timestamp){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        String res;
        try {
            date = new Date(timestamp);
            res = simpleDateFormat.format(date);
            date = simpleDateFormat.parse(res);
            return date;
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    /**
     * True when the timestamp falls on today's calendar day in the default time zone; a timestamp
     * of 0, which a record without "time" gives, is not today.
     */
    public boolean isToday(long timestamp){
        Date date = stampToDate(timestamp);
        if(date == null)return false;
        return isThisTime(date,"yyyy-MM-dd");
    }

    /**
     * Compares the date and now by their formatted text, so the pattern sets the granularity:
     * "yyyy-MM-dd" means the same day, and "yyyy-MM" would mean the same month.
     */
    public boolean isThisTime(Date date ,String pattern){
        if(date == null)return false;
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        String param = sdf.format(date);//参数时间
        String now = sdf.format(new Date());//当前时间
        if(param.equals(now)){
            return true;
        }
        return false;
    }
}
