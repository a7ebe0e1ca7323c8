/*
 * Shows the account page and switches it between a logged-in and a logged-out look. Every look
 * change goes through the handler, chosen by msg.arg1: 1 and 3 show the stored username, the
 * userhead image and the exit button, and 2 restores the not-logged-in look. mLogin logs in again
 * in the background with the credentials kept in UrunApp.loginUser, both at creation when the
 * stored status is true and on each pull-to-refresh. The head and the name open Login only while
 * statusFlag is false.
 */
package activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelin.urnyq.R;
import com.evtelin.urnyq.wxapi.WXEntryActivity;

import core.AsyncRunner;
import core.BaseRequestListener;
import core.RequestError;

import http.BaseHttp;

import org.json.JSONException;
import org.json.JSONObject;

public class Mine extends BaseMenuActivity implements View.OnClickListener {

    private JSONObject jologin;

    /**
     * Root view of the mine_act layout, inflated in getMenuPage.
     */
    View mineView;

    /** 保存状态，用于区分是否登陆 */
    private Boolean statusFlag = false;

    /** 刷新控件 */
    private SwipeRefreshLayout swipeRefreshLayout;


    /** 用户头像 */
    private ImageView ivUserhead;


    /** 用户登陆名称 */
    private TextView tvUsername;

    /** 退出按钮 */
    private TextView tvExit;

    /** 设置按钮 */
    private LinearLayout llMineSetup;

    /** 消息按钮 */
    private LinearLayout llMineMessage;

    /** 分享按钮 */
    private LinearLayout llMineShare;

    /** 指数释义按钮 */
    private LinearLayout llMineIndexExplain;

    /**
     * Created on the activity's main thread, so the request callbacks post messages to it instead
     * of touching views themselves; an arg1 other than 1, 2 or 3 changes nothing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 1) {
                statusFlag = true;
                // 修改头像
                ivUserhead.setBackgroundResource(R.drawable.userhead);
                // 修改用户名称
                tvUsername.setText(UrunApp.loginUser.getString("username", ""));
                // 退出按钮显示
                tvExit.setVisibility(View.VISIBLE);
            } else if (msg.arg1 == 2) {
                statusFlag = false;
                // 修改头像
                ivUserhead.setBackgroundResource(R.drawable.nologin_userhead);
                // 修改用户名称
                tvUsername.setText("立即登录");
                // 退出按钮隐藏
                tvExit.setVisibility(View.GONE);
            } else if (msg.arg1 == 3) {
                // Code 3 comes only from mLogin's reply, so this branch also stops the spinner
                // that mLogin turned on.
                swipeRefreshLayout.setRefreshing(false);
                statusFlag = true;
                // 修改头像
                ivUserhead.setBackgroundResource(R.drawable.userhead);
                // 修改用户名称
                tvUsername.setText(UrunApp.loginUser.getString("username", ""));
                // 退出按钮显示
                tvExit.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added to the app-wide activity list here and removed again in onDestroy, so the two
        // calls stay paired.
        UrunApp.getInstance().addActivity(this);
        init();

        // init has already filled the views the handler writes to; this field must also be set
        // before mLogin below, which turns its spinner on.
        swipeRefreshLayout=(SwipeRefreshLayout) findViewById(R.id.swipe_mine);
        swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh repeats the login with the stored username and password; a missing key
                // sends an empty string.
                mLogin(UrunApp.loginUser.getString("username", ""),UrunApp.loginUser.getString("password", ""));
            }
        });

        // Auto-login happens only when preferences exist and their status flag is true; otherwise
        // the logged-out look from init stays, with the exit button hidden.
        if (UrunApp.loginUser != null && UrunApp.loginUser.getBoolean("status", false)) {
            mLogin(UrunApp.loginUser.getString("username", ""),UrunApp.loginUser.getString("password", ""));
        }

    }

    @Override
    protected void onDestroy(){
        UrunApp.getInstance().removeActivitty(this);
        super.onDestroy();
    }
    @Override
    protected View getMenuPage() {
        // Inflated with a null parent, so nothing is attached here; the caller places the returned
        // view.
        mineView = inflater.inflate(R.layout.mine_act, null);
        return mineView;
    }


    private void init() {
        ivUserhead = (ImageView) findViewById(R.id.iv_userhead);
        ivUserhead.setOnClickListener(this);

        tvUsername = (TextView) findViewById(R.id.tv_username);
        tvUsername.setOnClickListener(this);

        tvExit = (TextView) findViewById(R.id.tv_exit);
        tvExit.setVisibility(View.GONE);
        tvExit.setOnClickListener(this);

        llMineSetup = (LinearLayout) findViewById(R.id.ll_mine_setup);
        llMineMessage = (LinearLayout) findViewById(R.id.ll_mine_message);
        llMineShare = (LinearLayout) findViewById(R.id.ll_mine_share);
        llMineIndexExplain = (LinearLayout) findViewById(R.id.ll_mine_index_explain);


        llMineSetup.setOnClickListener(this);
        llMineMessage.setOnClickListener(this);
        llMineShare.setOnClickListener(this);
        llMineIndexExplain.setOnClickListener(this);



    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_userhead:
                // While logged in, a tap does nothing; otherwise Login opens with request code 0,
                // and its outcome comes back through onActivityResult.
                if (!statusFlag) {
                    Intent intent = new Intent(Mine.this, Login.class);
                    startActivityForResult(intent, 0);
                }
                break;

            case R.id.tv_username:
                if (!statusFlag) {
                    Intent intent = new Intent(Mine.this, Login.class);
                    startActivityForResult(intent, 0);
                }
                break;

            case R.id.tv_exit:
                // Clearing every stored key drops the status flag too, so the next onCreate skips
                // auto-login; commit writes synchronously before the look switches.
                UrunApp.loginUser.edit().clear().commit();
                // Code 2 sets statusFlag to false, which makes the head and the name open Login
                // again.
                android.os.Message msg = handler.obtainMessage();
                msg.arg1 = 2;
                handler.sendMessage(msg);
                break;
            case R.id.ll_mine_setup:
                Intent intent = new Intent(Mine.this, Setup.class);
                startActivity(intent);
                break;
            case R.id.ll_mine_message:
                Intent intent2 = new Intent(Mine.this, Message.class);
                startActivity(intent2);
                break;
            case R.id.ll_mine_share:
                Intent intent3 = new Intent(Mine.this, WXEntryActivity.class);
                startActivity(intent3);
                break;
            case R.id.ll_mine_index_explain:
                Intent intent4 = new Intent(Mine.this, IndexExplain.class);
                startActivity(intent4);
                break;
        }
    }

    /**
     * Turns the spinner on from the calling thread and sends loginId and loginPwd through
     * AsyncRunner.HttpGet. onRequesting runs BaseHttp.login, keeps its reply in jologin and posts
     * code 3, so the look is then drawn from the stored username.
     */
    private void mLogin(String username,String userpwd) {
        Bundle bundle = new Bundle();
        bundle.putString("loginId", username);
        bundle.putString("loginPwd", userpwd);
        swipeRefreshLayout.setRefreshing(true);
        AsyncRunner.HttpGet(new BaseRequestListener() {
            @Override
            public void onReading() {
                super.onReading();
            }

            @Override
            public void onRequesting() throws RequestError, JSONException {
                super.onRequesting();
                jologin = BaseHttp.login(bundle);
                android.os.Message msg = handler.obtainMessage();
                msg.arg1 = 3;
                handler.sendMessage(msg);
            }

            @Override
            // 出现异常，关闭进度条
            public void onRequestError(RequestError e) {
                // A failed request only stops the spinner; no message is posted, so the current
                // look stays.
                swipeRefreshLayout.setRefreshing(false);
                super.onRequestError(e);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode, not requestCode: 1 and 2 both switch to the logged-in look, and
        // 0 or any other value leaves the page unchanged.
        switch (resultCode) {
            case 1:
            case 2:
                android.os.Message msg = handler.obtainMessage();
                msg.arg1 = 1;
                handler.sendMessage(msg);
                break;

            default:
                break;
        }
    }

}
