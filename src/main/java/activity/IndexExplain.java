/*
 * Shows a fixed "about" screen that explains three indices: composite, negative and government.
 * Each has four colored warning levels. onCreate sets the title, attaches the click listener to
 * the return layout only, and fills three TextViews with HTML text. onClick finishes the activity
 * without checking which view was clicked. onDestroy removes the activity from UrunApp, which
 * balances the registration made in onCreate.
 */
package activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelin.urnyq.R;

/**
 * 类描述：城市舆情指数介绍
 */
public class IndexExplain extends Activity implements View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.indexexplain_act);
		// Paired with removeActivitty in onDestroy.
		UrunApp.getInstance().addActivity(this);

		// 标题title
		TextView title = (TextView) this.findViewById(R.id.tv_newlist_title);
		title.setText("关于我们");

		// 返回主页面
		LinearLayout newreturn = (LinearLayout) this
				.findViewById(R.id.ll_newlist_return);
		// This is the only view given this listener, which lets onClick skip any id check.
		newreturn.setOnClickListener(this);

		// 指数说明信息
		TextView tvOpinionIndex = (TextView) this
				.findViewById(R.id.tv_opinion_index);
		// The text is rendered with Html.fromHtml. The &nbsp; runs indent each paragraph, and the
		// font tags color the red, orange, yellow and green warning levels.
		tvOpinionIndex
				.setText(Html
						.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;国家舆情指数“微政●千城舆情”是基于大数据挖掘的城市网络舆情评价应用。该应用通过构建科学的网络舆情指数模型，利用海量数据分析，旨在客观、实时地呈现城市网络舆情及城市形象的总体评价及演化状态，为各级政府部门建立有效的舆论引导机制提供技术和智力支持。<br /><br />"
								+ "<b>&nbsp;&nbsp;&nbsp;&nbsp;综合指数</b>：综合指数是综合衡量城市的政务、商务、社会生活、政府舆情处置的指标。指数越高，说明城市线上的综合形象越好、服务能力越强。"
								+ "<font color='#E53333'><strong>红色预警</strong></font>，高危，需高度重视，正面社论引导；"
								+ "<font color='#E56600'><strong>橙色预警</strong></font>，风险较高，需密切监测，有效引导；"
								+ "<font color='#FFE500'><strong>黄色预警</strong></font>，较为安全，要跟踪监测；"
								+ "<font color='#009900'><strong>绿色预警</strong></font>，安全，关注即可。<br />"));

		// Negative index text, using the same bold heading and the same four-color level markup as
		// the composite index.
		TextView tvNegativeIndex = (TextView) this
				.findViewById(R.id.tv_negative_index);
		tvNegativeIndex
				.setText(Html
						.fromHtml("<b>&nbsp;&nbsp;&nbsp;&nbsp;负面指数</b>：负面指数是综合评价城市相关负面新闻、微博、微信及网页的指标。指数越高，说明城市线上负面评价越差。"
								+ "<font color='#E53333'><strong>红色预警</strong></font>，高危，需加强处置，注重舆情引导和疏通；"
								+ "<font color='#E56600'><strong>橙色预警</strong></font>，风险较高，关注舆情隐患与热点，形成预案；"
								+ "<font color='#FFE500'><strong>黄色预警</strong></font>，较为安全，做好信息公开；"
								+ "<font color='#009900'><strong>绿色预警</strong></font>，安全，实时关注。<br />"));

		// Government index text; the warning levels keep the same order: red, orange, yellow,
		// green.
		TextView tvGovernmentIndex = (TextView) this
				.findViewById(R.id.tv_government_index);
		tvGovernmentIndex
				.setText(Html.fromHtml("<b>&nbsp;&nbsp;&nbsp;&nbsp;政务指数</b>：政务指数是综合评价政府门户网站、政务微博、 微信、APP及政府信息公开的指标。指数越高，说明城市线上政务服务效能越好。"
						+ "<font color='#E53333'><strong>红色预警</strong></font>，高危，多元强化政府线上服务能力；"
						+ "<font color='#E56600'><strong>橙色预警</strong></font>，风险较高，需及时发现问题，加强处置；"
						+ "<font color='#FFE500'><strong>黄色预警</strong></font>，较为安全，需根据舆论反馈不断完善；"
						+ "<font color='#009900'><strong>绿色预警</strong></font>，安全，动态跟踪舆论场变化。<br />"));
	}

	@Override
	public void onClick(View arg0) {
		// Any click closes the screen, because only the return layout sends clicks here.
		finish();
	}

	@Override
	protected void onDestroy() {
		UrunApp.getInstance().removeActivitty(this);
		super.onDestroy();
	}

}
