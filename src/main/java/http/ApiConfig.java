/*
 * Holds endpoint paths that BaseHttp appends to its base addresses: user account actions,
 * statistics queries and news queries, plus an absolute base and paths for app updates. All fields
 * are public static and not final, so any caller can reassign them at runtime.
 */
package http;

public class ApiConfig {
	//用户
	public static String register="UserManager/useract!saveUserInfo.action";
	public static String checkLoginid="UserManager/useract!checkLoginId.action";
	public static String login="UserManager/useract!login.action";
	public static String feedBack="UserManager/feedact!saveFeedBack.action";
	
	//统计接口
	public static String getIndexHome="GetIndexHome";
	public static String getPmRank="GetPmRank";
	public static String getHotWord="GetHotWord2";
	public static String getNegativeTopic="GetNegativeTopic";
	public static String getIndexTrend="GetIndexTrend";
	
	//新闻
	public static String getNewsList="GetNewsList2";
	public static String getArticle="GetArticle";
	
	//版本更新
	public static String updateUrl="http://203.0.113.10:7101/";
	public static String check="AplicationUpdate/checkapp!check.action";
	public static String update="AplicationUpdate/download.action";
	public static String feedBackError="AplicationUpdate/errorlog!feedBackError.action";
}
