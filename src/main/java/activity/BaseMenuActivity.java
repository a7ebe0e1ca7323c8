/*
 * Hosts a sliding side menu around a content page. initView inflates the scroll container, builds
 * the menu list from the JSON saved in UrunApp.jsonMenu, and hands a transparent spacer plus the
 * content page to SildMenuHorizontalScrollView. While the menu is out, a mask over the page is
 * visible, and tapping it closes the menu. On create, a saved login marked active is replayed
 * through a background request. That result, and results from the Login screen, reach the views
 * through the shared handler, which switches the avatar and the username label by message arg1
 * code.
 */
package activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtelin.urnyq.R;

import core.AsyncRunner;
import core.BaseRequestListener;
import core.RequestError;

import http.BaseHttp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ui.SildMenuHorizontalScrollView;
import ui.SildMenuHorizontalScrollView.KeyboardCloseListener;

public class BaseMenuActivity extends FragmentActivity {
	/**
	 * Static, so each instance's initView replaces the reference that every BaseMenuActivity and
	 * the static onMenuStatusChange use.
	 */
	public static SildMenuHorizontalScrollView scrollView ;
	private ImageView menuBtn;
	private static ListView menuList ;
	/**
	 * Static for the same reason as scrollView; onMenuStatusChange acts on whichever mask was set
	 * last.
	 */
	private static LinearLayout mask;
	private MenuListAdapter menuListAdapter;
	/**
	 * Read from the launching intent's "positoin" extra, or 0 when that extra is absent.
	 */
	private int curSelect=0;
	protected LayoutInflater inflater;
	protected View menuPage;
	private ImageView ivUserhead;
	private TextView tvUsername;
	private JSONObject jologin;
	/**
	 * Stays null when the saved menu JSON fails to parse; no list adapter is built then.
	 */
	public JSONArray menuJsonArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before login because the handler messages that login triggers update
		// ivUserhead and tvUsername, which initView assigns.
		curSelect=this.getIntent().getIntExtra("positoin", 0);
		initView();
		login();
	}
	/**
	 * 登录
	 */
	private void login() {
		UrunApp.getInstance().addActivity(this);
		// The saved credentials are replayed only when the stored "status" flag is true; otherwise
		// the labels keep their layout defaults.
		if(UrunApp.loginUser!=null && UrunApp.loginUser.getBoolean("status", false)){
			mLogin(UrunApp.loginUser.getString("username", ""),UrunApp.loginUser.getString("password", ""));
		}
		
	}

	public void initView() {
		inflater=LayoutInflater.from(this);
		setContentView(inflater.inflate(R.layout.menu_scroll_view, null));
		scrollView = (SildMenuHorizontalScrollView) findViewById(R.id.menu_scroll);
		menuList = (ListView) findViewById(R.id.main_menuList);
		// The empty default makes new JSONArray throw, so with no saved menu the catch leaves
		// menuJsonArray null.
		String jsonmenu = UrunApp.jsonMenu.getString("jsonmenu", "");
		try {
			menuJsonArray = new JSONArray(jsonmenu);
		} catch (JSONException e) {
		}
		// Must follow the parse above; when it built no adapter, setAdapter receives null.
		getScrollList();
		menuList.setAdapter(menuListAdapter);
		menuPage=getMenuPage();
		menuBtn=(ImageView)menuPage.findViewById(R.id.iv_menu);
		mask=(LinearLayout)menuPage.findViewById(R.id.mask);
		// mask is optional, so a subclass page from getMenuPage may leave it out.
		if(mask !=null){
			mask.setVisibility(View.GONE);
			mask.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(scrollView.menuOut){
						menuTogg();
					}
				}
			});
		}
		menuBtn.setOnClickListener(onClickListener);
		View leftView=new View(this);
		leftView.setBackgroundColor(Color.TRANSPARENT);
		// The order matters: the transparent spacer comes first and the content page second.
		View[] children = new View[] { leftView,menuPage};
		scrollView.initViews(children, new SizeCallBackForMenu(menuBtn),menuList);
		scrollView.setMenuBtn(menuBtn);
		// Lets the scroll view dismiss the soft keyboard through hiddenKeybord.
		scrollView.setKeyboardCloseListener(new KeyboardCloseListener() {
			
			@Override
			public void closeKeyClose() {
				hiddenKeybord();
			}
		});
		ivUserhead=(ImageView)findViewById(R.id.iv_userhead);
		ivUserhead.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BaseMenuActivity.this,Login.class);
				// Request code 0; onActivityResult reacts only to the result code, not to this
				// request code.
				startActivityForResult(intent, 0);
			}
		});
		tvUsername=(TextView)findViewById(R.id.tv_username);
		tvUsername.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BaseMenuActivity.this,Login.class);
				startActivityForResult(intent, 0);
			}
		});
	}
	
	/**
	 * Runs BaseHttp.login inside the listener's onRequesting and keeps the response in jologin. It
	 * then posts arg1 3, which switches the views to the logged-in state. If the call throws, it
	 * reaches onRequestError and nothing is posted.
	 */
	private void mLogin(String username,String userpwd){
		final Bundle bundle = new Bundle();
		bundle.putString("loginId",username);
		bundle.putString("loginPwd", userpwd);
		AsyncRunner.HttpGet(new BaseRequestListener(){
			@Override
			public void onReading(){
				super.onReading();
			}
			public void onRequesting() throws RequestError,JSONException{
				super.onRequesting();
				jologin = BaseHttp.login(bundle);
				// UI changes go through handler because it is bound to the thread that built the
				// activity, not the one running the request.
				Message msg = handler.obtainMessage();
				msg.arg1 = 3;
				handler.sendMessage(msg);
			}
			public void onRequestError(RequestError error){
				super.onRequestError(error);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Message msg = handler.obtainMessage();
		// Result codes 1 and 2 map to the logged-in look (arg1 1) and code 3 to the logged-out
		// look (arg1 2). Any other code, such as a cancel, sends nothing.
		switch (resultCode) {
		case 1:
		case 2:
			msg.arg1 = 1;
			handler.sendMessage(msg);
			break;
		case 3:
			msg.arg1 = 2;
			handler.sendMessage(msg);
			break;
		}
	}
	
	/**
	 * 获取菜单栏列表
	 */
	private void getScrollList() {
		if(menuJsonArray !=null){
			menuListAdapter =  new MenuListAdapter(BaseMenuActivity.this,menuJsonArray,handler);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if(scrollView.menuOut){
			scrollView.clickMenuBtn();
		}
	}
	
	/**
	 * The arg1 codes: 1 and 3 show the user avatar and the saved username, 2 shows the no-login
	 * avatar and the login prompt, and 4 runs login again. statusFlag follows the logged-in state.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.arg1 == 1){
				statusFlag = true;
				ivUserhead.setBackgroundResource(R.drawable.userhead);
				tvUsername.setText(UrunApp.loginUser.getString("username", ""));
			}else if(msg.arg1 == 2){
				statusFlag = false;
				ivUserhead.setBackgroundResource(R.drawable.nologin_userhead);
				tvUsername.setText("立即登录");
			}else if(msg.arg1 == 3){
				statusFlag = true;
				ivUserhead.setBackgroundResource(R.drawable.userhead);
				tvUsername.setText(UrunApp.loginUser.getString("username", ""));
			}else if(msg.arg1 == 4){
				login();
			}
			
		}
	};
	
	/**
	 * 切换菜单栏状态
	 */
	protected void menuTogg() {
		// menuOut is read after the toggle, so the mask follows the state the scroll view reports
		// afterwards.
		scrollView.clickMenuBtn();
		onMenuStatusChange(scrollView.menuOut);
	}
	private Boolean statusFlag = false;
	
	
	/**
	 * Overridable hook; the returned page must contain iv_menu, because initView sets a click
	 * listener on it without a null check.
	 */
	protected View getMenuPage() {
		return inflater.inflate(R.layout.menue_page, null);
	}

	/**
	 * 获取菜单键
	 */
	protected View getMenuBtn() {
		// Looks up iv_menu in the activity's own content and overwrites the menuBtn field.
		menuBtn=(ImageView)findViewById(R.id.iv_menu);
		return menuBtn;
	}
	
	public void hiddenKeybord(){
		//隐藏键盘
		try {
			InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			// getCurrentFocus can return null when nothing has focus; the resulting exception is
			// caught and logged, so hiding the keyboard here is best-effort.
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
		} catch (Exception e) {
			Log.i("hiddenKeybord", "error:"+e.getMessage());
		}
	}
	
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Hides the keyboard before the menu moves, then syncs the mask with the new menu
			// state.
			hiddenKeybord();
			scrollView.clickMenuBtn();
			onMenuStatusChange(scrollView.menuOut);
		}
	};
	
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Only the first back press, with a repeat count of 0, is handled here; repeats fall
		// through to super. The handled press returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// An open menu takes priority: back closes it instead of offering to exit.
			if (scrollView.menuOut) {
				menuTogg();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("确定要退出吗?");
				builder.setTitle("提示");
				builder.setCancelable(false);
				builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Asks UrunApp to exit as a whole, then finishes this activity.
						UrunApp.getInstance().exit();
						BaseMenuActivity.this.finish();
					}
				});

				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				builder.create().show();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Opens the options menu and still passes the key on to super.
			super.openOptionsMenu();
			ret = super.onKeyDown(keyCode, event);
		} else
			ret = super.onKeyDown(keyCode, event);
		return ret;
	}

	public static void onMenuStatusChange(boolean isMenuShow){
		// Does nothing when no mask was found in the current page.
		if(mask!=null){
			if(isMenuShow){
				mask.setVisibility(View.VISIBLE);
			}else{
				mask.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resyncs the mask with the menu state, which may have changed while the activity was
		// away.
		onMenuStatusChange(scrollView.menuOut);
		hiddenKeybord();
	}
	
}
