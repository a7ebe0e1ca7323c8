package core;

/**
 * Shared OAuth settings. SCOPE is one comma-separated string, so every piece needs a trailing
 * comma except the last one.
 */
public interface Constants {

    /**
     * 应用的 APP_KEY，需替换为自己的 APP_KEY
     */
    public static final String APP_KEY      = "YOUR_APP_KEY";

    /**
     * 授权回调页。
     * 
     * <p>
     * 注：关于授权回调页对移动客户端应用来说对用户是不可见的，所以定义为何种形式都将不影响，
     * 但是没有定义将无法使用 SDK 认证登录。
     * </p>
     */
    public static final String REDIRECT_URL = "http://www.sina.com";

    /**
     * Scope 是 OAuth2.0 授权机制中 authorize 接口的一个参数，用于申请应用所需的权限。
     * 
     * 多个 Scope 权限用逗号分隔。
     */
    public static final String SCOPE        = 
    		// 邮件
			"email,"
			// 私信
			+ "direct_messages_read,direct_messages_write,"
			// 关注与粉丝
			+ "friendships_groups_read,friendships_groups_write,"
			// 微博@我的列表
			+ "statuses_to_me_read,"
			// 关注微博
			+ "follow_app_official_microblog,"
			// 邀请
			+ "invitation_write";
}
