/*
 * A fragment that shows three swipeable pages of city index data: an overview page with hot words,
 * a page of contrast bar charts, and a trend chart page. Each fetch method runs an AsyncRunner
 * request whose onRequesting stores the JSON reply in a field and posts a message to handler. The
 * arg1 of that message picks which views handler refreshes. The views are bound once in inithome,
 * so replies must only arrive after onCreateView has run. show(city) reruns the same five fetches
 * for a new city. Outside the fragment, the state it writes is the static hotWordPage and
 * jaShareIndex, a per-city entry in UrunApp.jsonShareIndex, and a row in a local citylist table.
 */
package activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import chart.SalesStackedBarChart;

import com.evtelin.urnyq.R;

import core.AsyncRunner;
import core.BaseRequestListener;
import core.DBHelper;
import core.RequestError;

import http.BaseHttp;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ui.DefinedScrollView;
import ui.DefinedScrollView.PageListener;
import ui.PathView;

@SuppressLint({ "ValidFragment", "NewApi" })
public class Home extends BaseFragment implements OnClickListener {
	// The root view inflated in onCreateView; showPop anchors every popup to it, so a popup can
	// only open after onCreateView.
	private View globalView;
	// Replaced with a new DBHelper on each arg1 7 message rather than opened once.
	private DBHelper dbHelper;
	// Used as the request parameter, as the key of the city hot-word array, as the preference key
	// in showOneIndex and in the SQL where clause; show() replaces it.
	String cityname;
	private PathView pw;
	private ImageView homt_img_hotword_revolution;
	// Slots 1, 2, 4 and 5 take four national words from NationWord; slots 6, 7, 9 and 10 take the
	// first four city words. Each tag holds the TopicID that onClick passes to NewList.
	private TextView tvHotword1, tvHotword2, tvHotword4, tvHotword5, tvHotword6,
			tvHotword7, tvHotword9, tvHotword10;
	private LinearLayout question1, question2, question3;
	private TextView tvNegativeTrend, tvNegative, tvRankall, tvRank,
			tvComprehensiveTrend, tvComprehensive, tvComprehensiveRankall,
			tvComprehensiveRank, tvGovernmentTrend, tvGovernment,
			tvGovernmentRankall, tvGovernmentRank;
	private ImageView ivNegativeTrend, ivRankall, ivComprehensiveTrend,
			ivComprehensiveRankall, ivGovernmentTrend, ivGovernmentRankall;
	private DefinedScrollView descrollView;
	private int pageCount = 0;
	private PopupWindow popupWindow;
	private LinearLayout question4;
	private LinearLayout llHome2Government, llHome2Comprehensive,
			llHome2Negative;
	private TextView tvTrendHome2Government, tvTrendHome2Comprehensive,
			tvTrendHome2Negative;
	private TextView tvHome2Government, tvHome2Comprehensive, tvHome2Negative;
	private TextView home2Tvtop, home2Tvtemperature;
	private ImageView ivTrendHome2Government, ivTrendHome2Comprehensive,
			ivTrendHome2Negative;
	private LinearLayout.LayoutParams param;
	private LinearLayout mLinearLayout;
	JSONObject jsonIndexHomeData;
	JSONObject jsonhotWordData;
	JSONObject jsonindexTrendData;
	JSONObject jsonpmRankData;
	// Static, so it is shared by every Home instance; NationWord reads offset hotWordPage * 4, and
	// show() and the wrap in NationWord reset it to 0.
	public static int hotWordPage = 0;
	// Rebuilt by each showOneIndex call as three objects, in the order negative, opinion,
	// government, each with color, rank and tendency.
	public static JSONArray jaShareIndex;
	View ic_v3_national_barcharts, ic_v3_near_barcharts_layout,
			ic_v3_local_barcharts, inContrastView;
	LinearLayout in_contrast_v3_national_bar_charts_layout,
			in_contrast_v3_local_bar_charts_layout,
			in_contrast_v3_near_bar_charts_layout, ic_v3_1_negative_index,
			ic_v3_1_government_index, ic_v3_1_business_index,
			in_contrast_iv_contries_handle, home_contries_selector;
	int screenWidth, screenHeight;
	boolean page_state = true;
	TextView ic_v3_1_tv_negative_index, ic_v3_1_tv_government_index,
			ic_v3_1_tv_business_index;
	// The latest non-null GetIndexRank reply for tabs 0, 1 and 2; each stays null until its first
	// reply with content arrives.
	JSONObject opinion = null, government = null, negative = null;

	// Used by getInstance and by framework re-creation; on re-creation mainhandler and cityname
	// stay null.
	public Home() {
	}

	public Home(Handler mhandler, String city) {
		this.mainhandler = mhandler;
		this.cityname = city;
	}

	// Receives an arg1 5 message once trend data has been applied; it can be null, which handler
	// checks.
	private Handler mainhandler;

	// Length is tested with spaces removed, but the cut keeps the first 8 characters of the
	// original, spaces included. For example "ab cd efgh ij" has 11 non-space characters, so it
	// becomes "ab cd ef...". A 9-character word with two spaces stays whole.
	private String changeHotword(String word) {
		String newWord = word;
		if (word.replaceAll(" ", "").length() > 8) {
			newWord = word.substring(0, 8);
			newWord += "...";
		}
		return newWord;
	}

	// Sets the same two fields as the two-argument constructor, but starts from the no-argument
	// one.
	public static Home getInstance(Handler mhandler, String city) {
		Home home = new Home();
		home.mainhandler = mhandler;
		home.cityname = city;
		return home;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// inithome must run before the fetches, because every reply handler writes into views that
	// inithome binds. The five replies may arrive in any order, since each one updates its own
	// views. The source value 0 here, against 1 in show(), only reaches arg2 of the arg1 7
	// message.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		globalView = inflater.inflate(R.layout.home_act, container, false);
		inithome(globalView, inflater);
		getIndexHomeData(cityname);
		getHotWordData(cityname, 12);
		getInContrastData(0, cityname, "opinion");
		getIndexTrendData(cityname);
		getPmRankData(cityname, 0);
		return globalView;
	}

	// Resetting hotWordPage makes the national words for the new city start again at offset 0.
	@Override
	public void show(String city) {
		this.cityname = city;
		hotWordPage = 0;
		getIndexHomeData(cityname);
		getHotWordData(cityname, 12);
		getInContrastData(0, cityname, "opinion");
		getIndexTrendData(cityname);
		getPmRankData(cityname, 1);
	}

	// Builds pages 0, 1 and 2 in order, each wrapped in a new LinearLayout with MATCH_PARENT
	// params. The order of adding is what makes page number 1 in the listener mean the contrast
	// page.
	private void inithome(View view, LayoutInflater inflater) {

		descrollView = (DefinedScrollView) view
				.findViewById(R.id.home_srollview);
		pageCount = 3;
		for (int i = 0; i < pageCount; i++) {
			param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);

			if (i == 0) {
				View addview = inflater.inflate(R.layout.home_1, null);
				mLinearLayout = new LinearLayout(view.getContext());
				mLinearLayout.addView(addview, param);
				homt_img_hotword_revolution = (ImageView) addview
						.findViewById(R.id.homt_img_hotword_revolution);
				homt_img_hotword_revolution.setOnClickListener(this);

				LinearLayout llHomeCentre1 = (LinearLayout) addview
						.findViewById(R.id.ll_home_centre1);
				LinearLayout llHomeCentre2 = (LinearLayout) addview
						.findViewById(R.id.ll_home_centre2);
				LinearLayout llHomeCentre3 = (LinearLayout) addview
						.findViewById(R.id.ll_home_centre3);
				// An alpha of 120 out of 255 makes these panel backgrounds partly transparent.
				llHomeCentre1.getBackground().setAlpha(120);
				llHomeCentre2.getBackground().setAlpha(120);
				llHomeCentre3.getBackground().setAlpha(120);
				llHomeCentre1.setOnClickListener(this);
				llHomeCentre2.setOnClickListener(this);
				llHomeCentre3.setOnClickListener(this);
				tvHotword1 = (TextView) addview.findViewById(R.id.tv_hotword1);
				tvHotword2 = (TextView) addview.findViewById(R.id.tv_hotword2);
				tvHotword4 = (TextView) addview.findViewById(R.id.tv_hotword4);
				tvHotword5 = (TextView) addview.findViewById(R.id.tv_hotword5);
				tvHotword6 = (TextView) addview.findViewById(R.id.tv_hotword6);
				tvHotword7 = (TextView) addview.findViewById(R.id.tv_hotword7);
				tvHotword9 = (TextView) addview.findViewById(R.id.tv_hotword9);
				tvHotword10 = (TextView) addview
						.findViewById(R.id.tv_hotword10);
				tvHotword1.setOnClickListener(this);
				tvHotword2.setOnClickListener(this);
				tvHotword4.setOnClickListener(this);
				tvHotword5.setOnClickListener(this);
				tvHotword6.setOnClickListener(this);
				tvHotword7.setOnClickListener(this);
				tvHotword9.setOnClickListener(this);
				tvHotword10.setOnClickListener(this);
				question1 = (LinearLayout) addview
						.findViewById(R.id.ll_question1);
				question2 = (LinearLayout) addview
						.findViewById(R.id.ll_question2);
				question3 = (LinearLayout) addview
						.findViewById(R.id.ll_question3);
				question1.setOnClickListener(this);
				question2.setOnClickListener(this);
				question3.setOnClickListener(this);
				tvNegativeTrend = (TextView) addview
						.findViewById(R.id.tv_negative_trend);
				tvNegative = (TextView) addview.findViewById(R.id.tv_negative);
				tvRankall = (TextView) addview.findViewById(R.id.tv_rankall);
				tvRank = (TextView) addview.findViewById(R.id.tv_rank);
				ivNegativeTrend = (ImageView) addview
						.findViewById(R.id.iv_negative_trend);
				ivRankall = (ImageView) addview.findViewById(R.id.iv_rankall);
				tvComprehensiveTrend = (TextView) addview
						.findViewById(R.id.tv_comprehensive_trend);
				tvComprehensive = (TextView) addview
						.findViewById(R.id.tv_comprehensive);
				tvComprehensiveRankall = (TextView) addview
						.findViewById(R.id.tv_comprehensive_rankall);
				tvComprehensiveRank = (TextView) addview
						.findViewById(R.id.tv_comprehensive_rank);

				ivComprehensiveTrend = (ImageView) addview
						.findViewById(R.id.iv_comprehensive_trend);
				ivComprehensiveRankall = (ImageView) addview
						.findViewById(R.id.iv_comprehensive_rankall);
				tvGovernmentTrend = (TextView) addview
						.findViewById(R.id.tv_government_trend);
				tvGovernment = (TextView) addview
						.findViewById(R.id.tv_government);
				tvGovernmentRankall = (TextView) addview
						.findViewById(R.id.tv_government_rankall);
				tvGovernmentRank = (TextView) addview
						.findViewById(R.id.tv_government_rank);
				ivGovernmentTrend = (ImageView) addview
						.findViewById(R.id.iv_government_trend);
				ivGovernmentRankall = (ImageView) addview
						.findViewById(R.id.iv_government_rankall);

				descrollView.addView(mLinearLayout);
			} else if (i == 1) {
				View addview = inflater.inflate(
						R.layout.in_contrast_act_v3_1, null);
				mLinearLayout = new LinearLayout(view.getContext());
				mLinearLayout.addView(addview, param);

				in_contrast_v3_national_bar_charts_layout = (LinearLayout) addview
						.findViewById(R.id.in_contrast_v3_national_bar_charts_layout);
				in_contrast_v3_local_bar_charts_layout = (LinearLayout) addview
						.findViewById(R.id.in_contrast_v3_local_bar_charts_layout);
				in_contrast_v3_near_bar_charts_layout = (LinearLayout) addview
						.findViewById(R.id.in_contrast_v3_bar_near_charts_layout);
				ic_v3_1_negative_index = (LinearLayout) addview
						.findViewById(R.id.ic_v3_1_negative_index);
				ic_v3_1_government_index = (LinearLayout) addview
						.findViewById(R.id.ic_v3_1_government_index);
				ic_v3_1_business_index = (LinearLayout) addview
						.findViewById(R.id.ic_v3_1_business_index);
				ic_v3_1_tv_negative_index = (TextView) addview
						.findViewById(R.id.ic_v3_1_tv_negative_index);
				ic_v3_1_tv_government_index = (TextView) addview
						.findViewById(R.id.ic_v3_1_tv_government_index);
				ic_v3_1_tv_business_index = (TextView) addview
						.findViewById(R.id.ic_v3_1_tv_business_index);
				ic_v3_1_negative_index.setOnClickListener(this);
				ic_v3_1_government_index.setOnClickListener(this);
				ic_v3_1_business_index.setOnClickListener(this);
				// screenHeight is read here, while page 1 is built and before any reply can
				// arrive; each bar chart later gets screenHeight / 5 as its height.
				DisplayMetrics dm = getResources().getDisplayMetrics();
				screenHeight = dm.heightPixels;
				screenWidth = dm.widthPixels;

				ic_v3_1_negative_index.getBackground().setAlpha(90);
				ic_v3_1_government_index.getBackground().setAlpha(90);
				ic_v3_1_business_index.getBackground().setAlpha(90);
				ic_v3_1_negative_index.setOnClickListener(this);
				ic_v3_1_government_index.setOnClickListener(this);
				ic_v3_1_business_index.setOnClickListener(this);
				ic_v3_1_negative_index.getBackground().setAlpha(90);
				ic_v3_1_government_index.getBackground().setAlpha(90);
				ic_v3_1_business_index.getBackground().setAlpha(90);
				descrollView.addView(mLinearLayout);
			} else {
				View addview = inflater.inflate(R.layout.home_2, null);
				mLinearLayout = new LinearLayout(view.getContext());
				mLinearLayout.addView(addview, param);
				pw = (PathView) addview.findViewById(R.id.home_pv);
				// Placeholder axis of seven days with all-zero values; getTrend later replaces
				// both with as many points as the trend reply holds.
				pw.setXCount(100, 7);
				pw.setType(1);
				pw.setDays(new String[] { "10-15", "10-16", "10-17", "10-18",
						"10-19", "10-20", "今天" });
				pw.setData(new float[] { 0, 0, 0, 0, 0, 0, 0 });

				llHome2Government = (LinearLayout) addview
						.findViewById(R.id.ll_home2_government);
				llHome2Comprehensive = (LinearLayout) addview
						.findViewById(R.id.ll_home2_comprehensive);
				llHome2Negative = (LinearLayout) addview
						.findViewById(R.id.ll_home2_negative);

				tvTrendHome2Government = (TextView) addview
						.findViewById(R.id.tv_trend_home2_government);
				tvTrendHome2Comprehensive = (TextView) addview
						.findViewById(R.id.tv_trend_home2_comprehensive);
				tvTrendHome2Negative = (TextView) addview
						.findViewById(R.id.tv_trend_home2_negative);

				ivTrendHome2Government = (ImageView) addview
						.findViewById(R.id.iv_trend_home2_government);
				ivTrendHome2Comprehensive = (ImageView) addview
						.findViewById(R.id.iv_trend_home2_comprehensive);
				ivTrendHome2Negative = (ImageView) addview
						.findViewById(R.id.iv_trend_home2_negative);

				llHome2Government.getBackground().setAlpha(90);
				llHome2Comprehensive.getBackground().setAlpha(90);
				llHome2Negative.getBackground().setAlpha(90);
				llHome2Government.setOnClickListener(this);
				llHome2Comprehensive.setOnClickListener(this);
				llHome2Negative.setOnClickListener(this);
				home2Tvtop = (TextView) addview.findViewById(R.id.home2_tv_top);
				home2Tvtemperature = (TextView) addview
						.findViewById(R.id.home2_tv_temperature);

				tvHome2Government = (TextView) addview
						.findViewById(R.id.tv_home2_government);
				tvHome2Comprehensive = (TextView) addview
						.findViewById(R.id.tv_home2_comprehensive);
				// The comprehensive tab starts highlighted, matching the Synthesis trend that the
				// arg1 6 branch draws first.
				tvHome2Comprehensive.setTextColor(Color.RED);
				tvHome2Negative = (TextView) addview
						.findViewById(R.id.tv_home2_negative);
				question4 = (LinearLayout) addview
						.findViewById(R.id.ll_question4);
				question4.setOnClickListener(this);
				descrollView.addView(mLinearLayout);
			}
		}
		// When the user scrolls to page 1, the negative-index tab is highlighted and its "opinion"
		// data, tab 0, is requested again, so the charts match the tab.
		descrollView.setPageListener(new PageListener() {
			@Override
			public void page(int page) {
				if (page == 1) {
					ic_v3_1_tv_negative_index.setTextColor(Color.RED);
					ic_v3_1_tv_government_index.setTextColor(Color.WHITE);
					ic_v3_1_tv_business_index.setTextColor(Color.WHITE);
					getInContrastData(0, cityname, "opinion");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

		// The message is only sent by the three trend-tab cases, which route through handler's
		// arg1 1 branch with the tapped view id in arg2.
		Message msg = handler.obtainMessage();
		msg.arg1 = 1;

		switch (v.getId()) {

		case R.id.ll_question1:
			showPop(R.id.ll_question1);
			break;
		case R.id.ll_question2:
			showPop(R.id.ll_question2);
			break;
		case R.id.ll_question3:
			showPop(R.id.ll_question3);
			break;

		case R.id.homt_img_hotword_revolution:

			// Each tap advances by four words; NationWord wraps to 0 when fewer than four are left.
			hotWordPage++;
			NationWord(hotWordPage * 4);
			break;
		case R.id.tv_hotword1:
			// The tag is null before hot words load and after the reset to the placeholder, and a
			// tap is then ignored. The Integer TopicID is passed on as a string extra.
			if (tvHotword1.getTag() != null) {
				Intent newlist1 = new Intent(getActivity(), NewList.class);
				newlist1.putExtra("topicid", tvHotword1.getTag().toString());
				startActivity(newlist1);
			}
			break;
		case R.id.tv_hotword2:
			if (tvHotword2.getTag() != null) {
				Intent newlist2 = new Intent(getActivity(), NewList.class);
				newlist2.putExtra("topicid", tvHotword2.getTag().toString());
				startActivity(newlist2);
			}
			break;
		case R.id.tv_hotword4:
			if (tvHotword4.getTag() != null) {
				Intent newlist4 = new Intent(getActivity(), NewList.class);
				newlist4.putExtra("topicid", tvHotword4.getTag().toString());
				startActivity(newlist4);
			}
			break;
		case R.id.tv_hotword5:
			if (tvHotword5.getTag() != null) {
				Intent newlist5 = new Intent(getActivity(), NewList.class);
				newlist5.putExtra("topicid", tvHotword5.getTag().toString());
				startActivity(newlist5);
			}
			break;
		case R.id.tv_hotword6:
			if (tvHotword6.getTag() != null) {
				Intent newlist6 = new Intent(getActivity(), NewList.class);
				newlist6.putExtra("topicid", tvHotword6.getTag().toString());
				startActivity(newlist6);
			}
			break;
		case R.id.tv_hotword7:
			if (tvHotword7.getTag() != null) {
				Intent newlist7 = new Intent(getActivity(), NewList.class);
				newlist7.putExtra("topicid", tvHotword7.getTag().toString());
				startActivity(newlist7);
			}
			break;
		case R.id.tv_hotword9:
			if (tvHotword9.getTag() != null) {
				Intent newlist9 = new Intent(getActivity(), NewList.class);
				newlist9.putExtra("topicid", tvHotword9.getTag().toString());
				startActivity(newlist9);
			}
			break;
		case R.id.tv_hotword10:
			if (tvHotword10.getTag() != null) {
				Intent newlist10 = new Intent(getActivity(), NewList.class);
				newlist10.putExtra("topicid", tvHotword10.getTag().toString());
				startActivity(newlist10);
			}
			break;
		case R.id.ll_question4:
			showPop(R.id.ll_question4);
			break;

		// Sending a message instead of calling showTrend directly still ends in showTrend, which
		// reads the id from arg2.
		case R.id.ll_home2_comprehensive:
			msg.arg2 = R.id.ll_home2_comprehensive;
			handler.sendMessage(msg);
			break;
		case R.id.ll_home2_negative:
			msg.arg2 = R.id.ll_home2_negative;
			handler.sendMessage(msg);
			break;
		case R.id.ll_home2_government:
			msg.arg2 = R.id.ll_home2_government;
			handler.sendMessage(msg);
			break;

		// showPop has no case for this id, so the popup opens with whatever text the question_text
		// layout holds.
		case R.id.tv_negative_question:
			showPop(R.id.tv_negative_question);
			break;

		// The tab labels and the request types do not line up by name: the "negative" tab asks for
		// "opinion", the "government" tab for "negative", and the "business" tab for "government".
		// The tab numbers 0, 1 and 2 must match what the arg1 == 5 branch picks.
		case R.id.ic_v3_1_negative_index:
			ic_v3_1_tv_negative_index.setTextColor(Color.RED);
			ic_v3_1_tv_government_index.setTextColor(Color.WHITE);
			ic_v3_1_tv_business_index.setTextColor(Color.WHITE);
			getInContrastData(0, cityname, "opinion");
			break;
		case R.id.ic_v3_1_government_index:
			ic_v3_1_tv_negative_index.setTextColor(Color.WHITE);
			ic_v3_1_tv_government_index.setTextColor(Color.RED);
			ic_v3_1_tv_business_index.setTextColor(Color.WHITE);
			getInContrastData(1, cityname, "negative");
			break;
		case R.id.ic_v3_1_business_index:
			ic_v3_1_tv_negative_index.setTextColor(Color.WHITE);
			ic_v3_1_tv_government_index.setTextColor(Color.WHITE);
			ic_v3_1_tv_business_index.setTextColor(Color.RED);
			getInContrastData(2, cityname, "government");
			break;

		default:

			break;
		}
	}

	// Doubles each single quote so that a value ends its quoted SQL literal only at the closing
	// quote; O'Hare becomes O''Hare. A null argument is returned unchanged.
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	// arg1 selects the update: 1 trend switch, 3 index overview, 4 hot words,
	// 5 contrast charts, 6 trend data loaded, 7 air quality stored locally
	public Handler handler = new Handler() {
		// Runs on the thread whose Looper this Handler was created with, so all view updates from
		// replies are made there and not inside onRequesting.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			JSONObject jsonObject = null;
			if (msg.arg1 == 1) {
				showTrend(msg.arg2);
			} else if (msg.arg1 == 3) {
				showOneIndex();
			} else if (msg.arg1 == 4) {
				try {
					// Slots 6, 7, 9 and 10 are reset to "无" with no TopicID first, so if the city
					// array has fewer than four entries, the slots that follow the failure keep this
					// placeholder and a tap on them does nothing.
					tvHotword6.setText("无");
					tvHotword7.setText("无");
					tvHotword9.setText("无");
					tvHotword10.setText("无");
					tvHotword6.setTag(null);
					tvHotword7.setTag(null);
					tvHotword9.setTag(null);
					tvHotword10.setTag(null);
					// The national slots are redrawn first, at the current page, so they are
					// refreshed even if parsing the city array below fails.
					NationWord(hotWordPage * 4);
					// The city array is stored under the city name itself; if that key is missing,
					// getString throws and all four city slots keep the placeholder.
					JSONArray ja = new JSONArray(jsonhotWordData
							.getString(cityname));
					tvHotword6
							.setText(changeHotword(ja.getJSONObject(0)
									.getString("word")));
					tvHotword6.setTag(ja.getJSONObject(0).getInt("TopicID"));
					tvHotword7
							.setText(changeHotword(ja.getJSONObject(1)
									.getString("word")));
					tvHotword7.setTag(ja.getJSONObject(1).getInt("TopicID"));
					tvHotword9
							.setText(changeHotword(ja.getJSONObject(2)
									.getString("word")));
					tvHotword9.setTag(ja.getJSONObject(2).getInt("TopicID"));
					tvHotword10.setText(changeHotword(ja.getJSONObject(3)
							.getString("word")));
					tvHotword10.setTag(ja.getJSONObject(3).getInt("TopicID"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.arg1 == 5) {
				// arg2 carries the tab passed to getInContrastData, so 0, 1 and 2 must stay in
				// step with the switch there. A failed fetch leaves the earlier object in place
				// and redraws its charts.
				if (msg.arg2 == 0) {
					jsonObject = opinion;
				} else if (msg.arg2 == 2) {
					jsonObject = government;
				} else if (msg.arg2 == 1) {
					jsonObject = negative;
				}
				if (jsonObject != null) {
					try {
						// The keys are read in the order Global, Level, Province. A missing key
						// throws, and the charts after it keep their earlier content; for example,
						// a missing Level leaves both the local and the near charts unchanged.
						JSONArray Global = (JSONArray) jsonObject.get("Global");
						if (Global != null) {
							insertNationalBarCharts(Global);
						}
						JSONArray Level = (JSONArray) jsonObject.get("Level");
						if (Level != null) {
							insertLocalBarCharts(Level);
						}
						JSONArray Province = (JSONArray) jsonObject
								.get("Province");
						if (Province != null) {
							insertNearBarCharts(Province);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if (msg.arg1 == 6) {
				// The Synthesis call also refreshes the government and negative percentage labels,
				// so this one message fills all three trend tabs.
				getTrend("Synthesis", tvTrendHome2Comprehensive,
						ivTrendHome2Comprehensive);
				// Tells the main handler, with arg1 = 5, that the trend data has been applied; a
				// fragment re-created from saved state has no main handler to tell.
				if (mainhandler != null) {
					Message mainmsg = mainhandler.obtainMessage();
					mainmsg.arg1 = 5;
					mainhandler.sendMessage(mainmsg);
				}
			} else if (msg.arg1 == 7) {
				// Stores the latest air-quality reading in the local citylist row for the current
				// city. A reply that lacks one of the values leaves the row as it was.
				dbHelper = new DBHelper(getActivity(), "urun");
				String aqi = null, level = null, pollutant = null;
				try {
					if (jsonpmRankData != null) {
						aqi = jsonpmRankData.getString("Aqi");
						level = jsonpmRankData.getString("Level");
						pollutant = jsonpmRankData.getString("Pollutant");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				// Each value is put inside single quotes with its quotes doubled by escapeSql. The
				// where clause uses the current cityname, so a reply that arrives after show() has
				// switched cities is written to the new city's row.
				String sql = "update citylist set aqi='" + escapeSql(aqi)
						+ "',level='" + escapeSql(level) + "',pollutant='"
						+ escapeSql(pollutant) + "' where city_name='"
						+ escapeSql(cityname) + "'";
				dbHelper.update(sql);

			}
		};
	};

	// Inflates question_text and picks the explanation by the tapped id. For ll_question4, the
	// choice depends on the current page-2 heading, which showTrend sets. The popup covers the
	// screen, and a tap on its ll_question area dismisses it.
	private void showPop(int id) {
		LayoutInflater mLayoutInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mLayoutInflater.inflate(R.layout.question_text, null);
		TextView tvQuestiontext = (TextView) view
				.findViewById(R.id.tv_questiontext);
		switch (id) {
		case R.id.ll_question1:
			tvQuestiontext
					.setText("负面指数是综合评价城市相关负面新闻、微博、微信及网页的指标。指数越高，说明城市线上负面评价越差。");
			break;
		case R.id.ll_question2:
			tvQuestiontext
					.setText("综合指数是综合衡量城市的政务、商务、社会生活、政府舆情处置的指标。指数越高，说明城市线上的综合形象越好、服务能力越强。");
			break;
		case R.id.ll_question3:
			tvQuestiontext
					.setText("政务指数是综合评价政府门户网站、政务微博、 微信、APP及政府信息公开的指标。指数越高，说明城市线上政务服务效能越好。");
			break;
		case R.id.ll_question4:
			// If the heading matches none of the three labels, the layout's own text is shown.
			if (home2Tvtop.getText().toString().equals("综合指数")) {
				tvQuestiontext
						.setText("综合指数是综合衡量城市的政务、商务、社会生活、政府舆情处置的指标。指数越高，说明城市线上的综合形象越好、服务能力越强。");
			} else if (home2Tvtop.getText().toString().equals("负面指数")) {
				tvQuestiontext
						.setText("负面指数是综合评价城市相关负面新闻、微博、微信及网页的指标。指数越高，说明城市线上负面评价越差。");
			} else if (home2Tvtop.getText().toString().equals("政务指数")) {
				tvQuestiontext
						.setText("政务指数是综合评价政府门户网站、政务微博、 微信、APP及政府信息公开的指标。指数越高，说明城市线上政务服务效能越好。");
			}
			break;

		default:
			break;
		}
		// The true argument makes the popup focusable, so it takes input while shown.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popupWindow.showAtLocation(globalView, Gravity.CENTER, 0, 0);
		// 设置动画
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		// 设置背景颜色
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		popupWindow.setBackgroundDrawable(dw);
		// The animation and background are set after showAtLocation, and update() applies the
		// changed settings to the window already on screen.
		popupWindow.update();

		LinearLayout llQuestion = (LinearLayout) view
				.findViewById(R.id.ll_question);
		llQuestion.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	// source goes into arg2 of the arg1 7 message, but that branch never reads arg2, so 0 and 1
	// give the same result.
	public void getPmRankData(String city, final int source) {

		final Bundle bundle = new Bundle();
		bundle.putString("city", city);

		AsyncRunner.HttpGet(new BaseRequestListener() {

			@Override
			public void onReading() {
				super.onReading();
			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
				// The field is written before the message is posted, so the handler branch reads
				// this reply, or a newer one if another request has finished in between.
				jsonpmRankData = BaseHttp.getPmRank(bundle);
				Message msg = handler.obtainMessage();
				msg.arg1 = 7;
				msg.arg2 = source;
				handler.sendMessage(msg);
			}

			@Override
			public void onRequestError(RequestError e) {
				super.onRequestError(e);
			}
		});

	}

	public void getIndexHomeData(String city) {

		final Bundle bundle = new Bundle();
		bundle.putString("city", city);

		AsyncRunner.HttpGet(new BaseRequestListener() {

			@Override
			public void onReading() {
				super.onReading();
			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
				// On a reply, arg1 3 makes handler run showOneIndex, which reads this field.
				jsonIndexHomeData = BaseHttp.getIndexHome(bundle);
				Message msg = handler.obtainMessage();
				msg.arg1 = 3;
				handler.sendMessage(msg);
			}

			@Override
			public void onRequestError(RequestError e) {
				super.onRequestError(e);
			}
		});

	}

	public void getHotWordData(String city, int top) {

		final Bundle bundle = new Bundle();
		bundle.putString("city", city);
		// The count is sent as a decimal string; 12 gives three pages of four national words.
		bundle.putString("top", top + "");

		AsyncRunner.HttpGet(new BaseRequestListener() {

			@Override
			public void onReading() {
				super.onReading();
			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
				jsonhotWordData = BaseHttp.getHotWord(bundle);
				Message msg = handler.obtainMessage();
				msg.arg1 = 4;
				handler.sendMessage(msg);
			}

			@Override
			public void onRequestError(RequestError e) {
				super.onRequestError(e);
			}
		});

	}

	// 获取走势数据
	public void getIndexTrendData(String city) {

		final Bundle bundle = new Bundle();
		bundle.putString("city", city);

		AsyncRunner.HttpGet(new BaseRequestListener() {

			@Override
			public void onReading() {
				super.onReading();
			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
				// Read by getTrend through the arg1 6 branch and again each time a trend tab is
				// tapped, so tab switches need no new request.
				jsonindexTrendData = BaseHttp.getIndexTrend(bundle);

				Message msg = handler.obtainMessage();
				msg.arg1 = 6;
				handler.sendMessage(msg);
			}

			@Override
			public void onRequestError(RequestError e) {
				super.onRequestError(e);
			}
		});

	}

	// 同城对比数据
	void getInContrastData(final int tab, String city, String type) {

		// The city and the type string form the query for BaseHttp.URL + "GetIndexRank"; the tab
		// number only picks the slot and the handler branch.
		final Bundle bundle = new Bundle();
		bundle.putString("city", city);
		bundle.putString("type", type);
		AsyncRunner.HttpGet(new BaseRequestListener() {
			@Override
			public void onReading() {
				super.onReading();
			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
				Message msg = handler.obtainMessage();
				// opinion, negative and government are shared fields written from worker threads.
				// Replies for different tabs can arrive out of order, but each one goes only into
				// its own slot.
				JSONObject temp = BaseHttp.httpGet(BaseHttp.build_api(BaseHttp.URL
						+ "GetIndexRank", bundle));
				if (temp != null) {
					switch (tab) {
					case 0:
						opinion = temp;
						break;
					case 1:
						negative = temp;
						break;
					case 2:
						government = temp;
						break;
					default:
						break;
					}
				}

				msg.arg1 = 5;
				msg.arg2 = tab;
				handler.sendMessage(msg);
			}

			@Override
			public void onRequestError(RequestError e) {
				super.onRequestError(e);
			}
		});
	}

	// Needs at least four words under the fixed key. With three words, the check resets the offset
	// to 0, slots 1, 2 and 4 fill, and reading index 3 throws, so slot 5 keeps its older text and
	// tag. The length check on the outer object only ensures it has at least one key.
	public void NationWord(int currenPage) {
		try {
			if (jsonhotWordData != null && jsonhotWordData.length() > 0) {
				JSONArray jaall = new JSONArray(jsonhotWordData
						.getString("全国"));
				// The offset wraps to 0 when fewer than four words are left. For example, 12 words
				// give offsets 0, 4 and 8, and then 12 wraps to 0; 10 words give 0 and 4.
				if (currenPage + 4 > jaall.length()) {
					hotWordPage = 0;
					currenPage = 0;
				}

				tvHotword1.setText(changeHotword(jaall.getJSONObject(
						currenPage).getString("word")));
				tvHotword1.setTag(jaall.getJSONObject(currenPage)
						.getInt("TopicID"));
				tvHotword2.setText(changeHotword(jaall.getJSONObject(
						currenPage + 1).getString("word")));
				tvHotword2.setTag(jaall.getJSONObject(currenPage + 1).getInt(
						"TopicID"));
				tvHotword4.setText(changeHotword(jaall.getJSONObject(
						currenPage + 2).getString("word")));
				tvHotword4.setTag(jaall.getJSONObject(currenPage + 2).getInt(
						"TopicID"));
				tvHotword5.setText(changeHotword(jaall.getJSONObject(
						currenPage + 3).getString("word")));
				tvHotword5.setTag(jaall.getJSONObject(currenPage + 3).getInt(
						"TopicID"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// For each of the three indexes in turn it sets the change rate, the rounded value with its
	// color, the national rank, the province rank and the arrows, then adds a summary to
	// jaShareIndex. Any missing key throws, so the sections after it and the saved preference are
	// left unchanged.
	public void showOneIndex() {
		try {
			jaShareIndex = new JSONArray();
			JSONObject jonegative = new JSONObject();
			String negativeDifference = formateRate(jsonIndexHomeData
					.getString("NegativeDifference"));
			int negativeTendency = jsonIndexHomeData.getInt("NegativeTendency");
			tvNegativeTrend.setText(negativeDifference + "%");

			// Rounds half up to a whole number, for example 37.5 becomes "38". The plain integer
			// string is what showColor needs for parseInt.
			String dif = (new BigDecimal(jsonIndexHomeData
					.getDouble("Negative"))).setScale(0, BigDecimal.ROUND_HALF_UP)
					+ "";
			tvNegative.setText(dif);
			// Element 0 of the list is the int color for the text; element 1, the color name, goes
			// into the shared summary.
			tvNegative.setTextColor((Integer) showColor(dif).get(0));

			tvRankall.setText("全国排名："
					+ jsonIndexHomeData.getInt("NegativeRank"));
			// For the four names in isMunicipality, the province rank view is hidden rather than
			// removed, so the layout keeps its space.
			if (isMunicipality(cityname)) {
				tvRank.setVisibility(View.INVISIBLE);
			} else {
				tvRank.setVisibility(View.VISIBLE);
				tvRank.setText("全省排名："
						+ jsonIndexHomeData.getString("NegativeProvinceRank"));
			}

			tvRank.setText("全省排名："
					+ jsonIndexHomeData.getString("NegativeProvinceRank"));

			// The arrow is chosen by the sign in the formatted string, so a value like "-0.00"
			// still shows the down arrow.
			if (negativeDifference.contains("-")) {

				ivNegativeTrend.setImageResource(R.drawable.trend_down);
			} else {

				ivNegativeTrend.setImageResource(R.drawable.trend_up);
			}

			String strnegativerank = "";

			// Tendency 1 means rank up and 3 means rank down, and each sets its own image; 2 sets
			// only the text, so the rank image keeps whatever it showed before.
			if (negativeTendency == 1) {
				ivRankall.setImageResource(R.drawable.ranking_up);
				strnegativerank = "上升";
			} else if (negativeTendency == 2) {
				strnegativerank = "持平";
			} else if (negativeTendency == 3) {
				ivRankall.setImageResource(R.drawable.ranking_down);
				strnegativerank = "下降";
			}
			jonegative.put("color", showColor(dif).get(1));
			jonegative.put("rank", jsonIndexHomeData.getInt("NegativeRank"));
			jonegative.put("tendency", strnegativerank);
			jaShareIndex.put(jonegative);

			JSONObject joopinion = new JSONObject();

			String opinionDifference = formateRate(jsonIndexHomeData
					.getString("OpinionDifference"));

			int opinionTendency = jsonIndexHomeData.getInt("OpinionTendency");
			tvComprehensiveTrend.setText(opinionDifference + "%");
			String opindif = (new BigDecimal(jsonIndexHomeData
					.getDouble("Opinion"))).setScale(0, BigDecimal.ROUND_HALF_UP)
					+ "";
			tvComprehensive.setText(opindif);
			tvComprehensive.setTextColor((Integer) showColor1(opindif).get(0));
			tvComprehensiveRankall.setText("全国排名："
					+ jsonIndexHomeData.getInt("OpinionRank"));
			if (isMunicipality(cityname)) {
				tvComprehensiveRank.setVisibility(View.INVISIBLE);
			} else {
				tvComprehensiveRank.setVisibility(View.VISIBLE);
				tvComprehensiveRank.setText("全省排名："
						+ jsonIndexHomeData.getString("OpinionProvinceRank"));
			}

			tvComprehensiveRank.setText("全省排名："
					+ jsonIndexHomeData.getString("OpinionProvinceRank"));

			if (opinionDifference.contains("-")) {

				ivComprehensiveTrend.setImageResource(R.drawable.trend_down);
			} else {

				ivComprehensiveTrend.setImageResource(R.drawable.trend_up);
			}
			String stropinionrank = "";

			if (opinionTendency == 1) {
				ivComprehensiveRankall.setImageResource(R.drawable.ranking_up);
				stropinionrank = "上升";
			} else if (opinionTendency == 2) {
				stropinionrank = "持平";
			} else if (opinionTendency == 3) {
				ivComprehensiveRankall
						.setImageResource(R.drawable.ranking_down);
				stropinionrank = "下降";
			}
			joopinion.put("color", showColor1(opindif).get(1));
			joopinion.put("rank", jsonIndexHomeData.getInt("OpinionRank"));
			joopinion.put("tendency", stropinionrank);
			jaShareIndex.put(joopinion);

			JSONObject jogovernment = new JSONObject();

			String governmentDifference = formateRate(jsonIndexHomeData
					.getString("GovernmentDifference"));
			int governmentTendency = jsonIndexHomeData
					.getInt("GovernmentTendency");
			tvGovernmentTrend.setText(governmentDifference + "%");
			String goverdif = (new BigDecimal(jsonIndexHomeData
					.getDouble("Government"))).setScale(0,
					BigDecimal.ROUND_HALF_UP) + "";
			tvGovernment.setText(goverdif);
			tvGovernment.setTextColor((Integer) showColor1(goverdif).get(0));
			tvGovernmentRankall.setText("全国排名："
					+ jsonIndexHomeData.getInt("GovernmentRank"));
			if (isMunicipality(cityname)) {
				tvGovernmentRank.setVisibility(View.INVISIBLE);
			} else {
				tvGovernmentRank.setVisibility(View.VISIBLE);
				tvGovernmentRank.setText("全省排名："
						+ jsonIndexHomeData
								.getString("GovernmentProvinceRank"));
			}
			if (governmentDifference.contains("-")) {

				ivGovernmentTrend.setImageResource(R.drawable.trend_down);
			} else {

				ivGovernmentTrend.setImageResource(R.drawable.trend_up);
			}
			String strgovernmentrank = "";

			if (governmentTendency == 1) {
				ivGovernmentRankall.setImageResource(R.drawable.ranking_up);
				strgovernmentrank = "上升";
			} else if (governmentTendency == 2) {
				strgovernmentrank = "持平";
			} else if (governmentTendency == 3) {
				ivGovernmentRankall.setImageResource(R.drawable.ranking_down);
				strgovernmentrank = "下降";
			}
			jogovernment.put("color", showColor1(goverdif).get(1));
			jogovernment.put("rank", jsonIndexHomeData.getInt("GovernmentRank"));
			jogovernment.put("tendency", strgovernmentrank);
			jaShareIndex.put(jogovernment);
			// commit() writes synchronously and replaces any earlier entry for this city with the
			// JSON text of the three-element array.
			SharedPreferences.Editor editor = UrunApp.jsonShareIndex.edit();
			editor.putString(cityname, jaShareIndex.toString());
			editor.commit();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// A lower value is better here: 0–19 green, 20–49 yellow, 50–79 orange, and anything else,
	// including 80 and above or a negative value, red. For example 65 gives orange. Callers pass a
	// value rounded with setScale(0), so parseInt gets a whole number.
	public List showColor(String difference) {
		List co = new ArrayList();
		int dif = Integer.parseInt(difference);

		int[] colors = new int[] { Color.RED, Color.rgb(255, 102, 0),
				Color.YELLOW, Color.GREEN };

		if (dif >= 0 && dif < 20) {
			co.add(colors[3]);
			co.add("绿色");
		} else if (dif >= 20 && dif < 50) {
			co.add(colors[2]);
			co.add("黄色");
		} else if (dif >= 50 && dif < 80) {
			co.add(colors[1]);
			co.add("橙色");
		} else {
			co.add(colors[0]);
			co.add("红色");
		}
		return co;
	}

	// The bands are the reverse of showColor, so a higher value is better: 0–19 red, 20–49 orange,
	// 50–79 yellow, and 80 and above green. A negative value also falls through to green.
	public List showColor1(String difference) {
		List co = new ArrayList();
		int dif = Integer.parseInt(difference);

		int[] colors = new int[] { Color.RED, Color.rgb(255, 102, 0),
				Color.YELLOW, Color.GREEN };

		if (dif >= 0 && dif < 20) {
			co.add(colors[0]);
			co.add("红色");
		} else if (dif >= 20 && dif < 50) {
			co.add(colors[1]);
			co.add("橙色");
		} else if (dif >= 50 && dif < 80) {
			co.add(colors[2]);
			co.add("黄色");
		} else {
			co.add(colors[3]);
			co.add("绿色");
		}
		return co;
	}

	// Cuts to two decimals without rounding and pads a single decimal: "12.3456" gives "12.34",
	// "3.999" gives "3.99", "5.5" gives "5.50". Of the whole-number strings, only "1" is changed,
	// to "100"; "7" stays "7".
	public String formateRate(String rateStr) {
		if (rateStr.indexOf(".") != -1) {
			int num = rateStr.indexOf(".");
			// Holds the integer part plus the dot, for example "-0." for "-0.5", so removing it
			// leaves "5", which is padded to give "-0.50".
			String dianAfter = rateStr.substring(0, num + 1);
			String afterData = rateStr.replace(dianAfter, "");
			if (afterData.length() < 2) {
				afterData += "0";
			}
			rateStr = rateStr.substring(0, num) + "."
					+ afterData.substring(0, 2);
		} else {
			if ("1".equals(rateStr)) {
				rateStr = "100";
			}
		}
		return rateStr;
	}

	/**
	 * 全国排名方法
	 * 
	 * @param jsonArray
	 */
	public void insertNationalBarCharts(JSONArray jsonArray) {

		SalesStackedBarChart national = new SalesStackedBarChart();
		// With the pattern "#" and its default half-even rounding, 12.5 formats as "12" and 13.5
		// as "14"; the result is parsed back to a whole-valued double.
		DecimalFormat df = new DecimalFormat("#");
		int len = jsonArray.length();
		String[] Xtitle = new String[len];
		double[] indexValues = new double[len];
		for (int i = 0; i < len; i++) {
			JSONObject jsonObject;
			try {
				// If an entry fails, its title stays null and its value 0 while the loop goes on,
				// so the chart still gets len bars.
				jsonObject = (JSONObject) jsonArray.get(i);

				Xtitle[i] = jsonObject.get("city").toString();
				indexValues[i] = Double.parseDouble(df.format(jsonObject
						.getDouble("index")));

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// Removing the old chart first makes each tab switch replace it rather than stack a new
		// chart below it.
		in_contrast_v3_national_bar_charts_layout.removeAllViews();
		ic_v3_national_barcharts = national.executeView(getActivity(), Xtitle,
				indexValues);
		in_contrast_v3_national_bar_charts_layout.setVisibility(View.VISIBLE);
		in_contrast_v3_national_bar_charts_layout
				.addView(ic_v3_national_barcharts);

		// This must come after addView: adding the view to the LinearLayout gives it
		// LinearLayout.LayoutParams, which getLayoutParams casts to.
		LinearLayout.LayoutParams lp = getLayoutParams(ic_v3_national_barcharts);
		// The height is one fifth of the screen, for example 384 px on a 1920 px tall display; the
		// margins are 20 px on the left and 10 px on the right.
		lp.height = screenHeight / 5;
		lp.setMargins(20, 0, 10, 0);
		ic_v3_national_barcharts.setLayoutParams(lp);
	}

	/**
	 * 本省排名方法
	 * 
	 * @param jsonArray
	 */
	public void insertLocalBarCharts(JSONArray jsonArray) {
		DecimalFormat df = new DecimalFormat("#");
		int len = jsonArray.length();
		String[] Xtitle = new String[len];
		double[] indexValues = new double[len];
		for (int i = 0; i < len; i++) {
			JSONObject jsonObject;
			try {
				jsonObject = (JSONObject) jsonArray.get(i);

				Xtitle[i] = jsonObject.get("city").toString();
				indexValues[i] = Double.parseDouble(df.format(jsonObject
						.getDouble("index")));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// Same steps as insertNationalBarCharts, with the local layout as the target.
		SalesStackedBarChart local = new SalesStackedBarChart();
		in_contrast_v3_local_bar_charts_layout.removeAllViews();
		ic_v3_local_barcharts = local.executeView(getActivity(), Xtitle,
				indexValues);
		in_contrast_v3_local_bar_charts_layout.setVisibility(View.VISIBLE);
		in_contrast_v3_local_bar_charts_layout.addView(ic_v3_local_barcharts);

		LinearLayout.LayoutParams lp = getLayoutParams(ic_v3_local_barcharts);
		lp.height = screenHeight / 5;
		lp.setMargins(20, 0, 10, 0);
		ic_v3_local_barcharts.setLayoutParams(lp);
	}

	/**
	 * 周边城市排名
	 * 
	 * @param jsonArray
	 */

	public void insertNearBarCharts(JSONArray jsonArray) {
		DecimalFormat df = new DecimalFormat("#");
		int len = jsonArray.length();
		String[] Xtitle = new String[len];
		double[] indexValues = new double[len];
		for (int i = 0; i < len; i++) {
			JSONObject jsonObject;
			try {
				jsonObject = (JSONObject) jsonArray.get(i);

				Xtitle[i] = jsonObject.get("city").toString();
				indexValues[i] = Double.parseDouble(df.format(jsonObject
						.getDouble("index")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Same steps again for the near layout; each of the three charts is built from its own
		// array in the same reply.
		SalesStackedBarChart near = new SalesStackedBarChart();
		in_contrast_v3_near_bar_charts_layout.removeAllViews();
		ic_v3_near_barcharts_layout = near.executeView(getActivity(), Xtitle,
				indexValues);
		in_contrast_v3_near_bar_charts_layout.setVisibility(View.VISIBLE);
		in_contrast_v3_near_bar_charts_layout
				.addView(ic_v3_near_barcharts_layout);

		LinearLayout.LayoutParams lp = getLayoutParams(ic_v3_near_barcharts_layout);
		lp.height = screenHeight / 5;
		lp.setMargins(20, 0, 10, 0);
		ic_v3_near_barcharts_layout.setLayoutParams(lp);

	}

	// The cast holds only once the view sits in a LinearLayout, as it does in all three chart
	// methods.
	public LinearLayout.LayoutParams getLayoutParams(View view) {
		return (LinearLayout.LayoutParams) view.getLayoutParams();
	}

	// name picks the Synthesis, Government or Negative object in the trend reply. tv and iv get
	// its change rate and arrow, and the chart gets its daily values. The big number is the last
	// day's value rounded half up; for example 72.4 gives "72", which showColor1 colors yellow,
	// while Negative uses showColor.
	@SuppressLint("NewApi")
	public void getTrend(String name, TextView tv, ImageView iv) {

		// One point a day, as many as the trend holds; an empty trend leaves the chart as it was.
		String[] strDays;
		float[] indexValues;
		try {
			if (jsonindexTrendData != null) {

				String difference = jsonindexTrendData.getJSONObject(name)
						.getString("difference");
				tv.setText(formateRate(difference) + "%");
				// Here the sign is tested on the raw difference, before formateRate.
				if (difference.contains("-")) {
					iv.setImageResource(R.drawable.ranking_down);
				} else {
					iv.setImageResource(R.drawable.ranking_up);
				}

				JSONArray ja = jsonindexTrendData.getJSONObject(name)
						.getJSONArray("trends");
				// Throwing here skips all chart updates and the Synthesis extras below, but the
				// rate label and arrow above are already set.
				if (ja.length() == 0) {
					throw new JSONException("no trend days");
				}
				strDays = new String[ja.length()];
				indexValues = new float[ja.length()];
				for (int i = 0; i < ja.length(); i++) {
					strDays[i] = ja.getJSONObject(i).getString("day");
					indexValues[i] = (float) ja.getJSONObject(i).getDouble("index");
				}
				// The last day's label is replaced with the fixed label, as in the placeholder
				// axis.
				strDays[ja.length() - 1] = "今天";
				pw.setXCount(100, ja.length());
				pw.setDays(strDays);
				pw.setData(indexValues);

				String temperature = (new BigDecimal(jsonindexTrendData
						.getJSONObject(name).getJSONArray("trends")
						.getJSONObject(ja.length() - 1).getDouble("index")))
						.setScale(0, BigDecimal.ROUND_HALF_UP) + "";
				home2Tvtemperature.setText(temperature);

				if (name.equals("Negative")) {
					home2Tvtemperature.setTextColor((Integer) showColor(
							temperature).get(0));
				} else {
					home2Tvtemperature.setTextColor((Integer) showColor1(
							temperature).get(0));
				}
			}
			// Only the Synthesis call also fills the government and negative rate labels, so a
			// single arg1 6 message fills all three tabs.
			if (name == "Synthesis" && jsonindexTrendData != null) {
				String difference = jsonindexTrendData
						.getJSONObject("Government").getString("difference");
				tvTrendHome2Government.setText(formateRate(difference) + "%");
				if (difference.contains("-")) {
					ivTrendHome2Government
							.setImageResource(R.drawable.ranking_down);
				} else {
					ivTrendHome2Government
							.setImageResource(R.drawable.ranking_up);
				}
				String difference1 = jsonindexTrendData
						.getJSONObject("Negative").getString("difference");
				tvTrendHome2Negative.setText(formateRate(difference1) + "%");
				if (difference1.contains("-")) {
					ivTrendHome2Negative
							.setImageResource(R.drawable.ranking_down);
				} else {
					ivTrendHome2Negative
							.setImageResource(R.drawable.ranking_up);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Exactly the tab matching viewId turns red, and the others turn white. The chosen tab's label
	// becomes the heading that showPop reads for ll_question4, and its trend is redrawn from the
	// stored reply. Any other id turns all three white and leaves the chart unchanged.
	public void showTrend(int viewId) {
		if (viewId == R.id.ll_home2_government) {
			tvHome2Government.setTextColor(Color.RED);
			home2Tvtop.setText(tvHome2Government.getText().toString());
			getTrend("Government", tvTrendHome2Government,
					ivTrendHome2Government);
		} else {
			tvHome2Government.setTextColor(Color.WHITE);
		}
		if (viewId == R.id.ll_home2_comprehensive) {
			tvHome2Comprehensive.setTextColor(Color.RED);
			home2Tvtop.setText(tvHome2Comprehensive.getText().toString());
			getTrend("Synthesis", tvTrendHome2Comprehensive,
					ivTrendHome2Comprehensive);
		} else {
			tvHome2Comprehensive.setTextColor(Color.WHITE);
		}
		if (viewId == R.id.ll_home2_negative) {
			tvHome2Negative.setTextColor(Color.RED);
			home2Tvtop.setText(tvHome2Negative.getText().toString());
			getTrend("Negative", tvTrendHome2Negative, ivTrendHome2Negative);
		} else {
			tvHome2Negative.setTextColor(Color.WHITE);
		}
	}

	// Exact match against four fixed names; a null city matches none and returns false.
	boolean isMunicipality(String city) {
		String[] municipality = { "北京", "重庆", "上海", "天津" };
		for (int i = 0; i < municipality.length; i++) {
			if (municipality[i].equals(city)) {
				return true;
			}
		}
		return false;
	}

	// Redraws the national slots at the current page from data already loaded, with no new
	// request.
	@Override
	public void motifyHotWord() {
		NationWord(hotWordPage * 4);
	}
}
