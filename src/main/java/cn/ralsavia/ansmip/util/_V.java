/*
 * Holds the app's shared constants and process-wide state: menu-number-to-button-image lookups,
 * the client's permission list with an index by permission id, Handler message codes, server
 * action paths, default connection settings and event names. AnsmipHttpConnection uses the server
 * and timeout values only as fallbacks when the SYSTEM_CONFIG preferences lack a stored value. Its
 * callbacks post the HTTP_POST_RESPONSE codes as the Message what. The static maps and fields are
 * mutable and shared by every class that reads or writes them.
 */
package cn.ralsavia.ansmip.util;

import cn.ralsavia.ansmip.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *	ANSMIP 全局变量
 */
public class _V {

	/** 菜单编号与按钮图片资源的对应关系 */
	public static Map<Integer,Integer> menuBitmap=new HashMap<Integer,Integer>();
	
	/** 客户端保存的permiss */
	public static JSONArray permissions;
	/** 存放permissId，permiss对应关系 */
	public static Map<Integer,JSONObject> pmsidPermMap=new HashMap<Integer,JSONObject>();

	static {
		// Filled once when the class is first loaded; keys are menu numbers 1 to 7 and values are
		// mipmap resource ids.
		menuBitmap.put(1, R.mipmap.mbtn1);
		menuBitmap.put(2, R.mipmap.mbtn2);
		menuBitmap.put(3, R.mipmap.mbtn3);
		menuBitmap.put(4, R.mipmap.mbtn4);
		menuBitmap.put(5, R.mipmap.mbtn5);
		// Menu numbers 5, 6 and 7 all map to the mbtn5 image, so a lookup for 6 or 7 returns the
		// same id as 5.
		menuBitmap.put(6, R.mipmap.mbtn5);
		menuBitmap.put(7, R.mipmap.mbtn5);
	}

	/** HTTP成功响应 */
	public static final int HTTP_POST_RESPONSE_SUCCESS = 262144257;
	/** HTTP失败响应 */
	public static final int HTTP_POST_RESPONSE_FAIL = 262144256;
	/** HTTP POST 无法连接到服务器 */
	public static final int HTTP_POST_RESPONSE_NET_PROBLEM = 262144258;

	/** 默认 HTTP 请求路径 */
	public static final String HTTP_DEFAULT_ACTION = "ansmipEventAction.att";
	//信息注册
	public static final String ANSMIP_FRM_EVENT_ACTION = "ansmipFrmEventAction.att";
	//加载web页面
	public static final String ANSMIP_FRM_WEB_ACTION = "ansmipFrmWebAction.att";
	//阅卷参数配置相关
	public static final String ANSMIP_MARKING_EVENT_ACTION = "ansmipMarkingEventAction.att";
	//阅卷进度相关
	public static final String ANSMIP_PROGRESS_EVENT_ACTION = "ansmipProgressEventAction.att";
	//学生信息
	public static final String ANSMIP_STUDENTS_EVENT_ACTION = "ansmipStudentsEventAction.att";

	/** 系统服务器默认参数 */
	public static final String SERVER_IP = "www.marking-server.example";
	/**
	 * The port is a String because it is concatenated directly into the request URL, as protocol +
	 * host + ":" + port + "/". The timeouts below are in seconds and are read back as longs.
	 */
	public static final String SERVER_PORT = "80";
	public static final String SERVER_PROTOCOL = "http://";
	public static final String SERVER_PRJ_NAME = "";
	/**服务器连接超时时间（秒）*/
	public static final int SERVER_CONNECTION_TIMEOUT = 5;
	/**服务器读取返回超时时间（秒）*/
	public static final int SERVER_READ_TIMEOUT = 50;
	/**服务器写入返回超时时间（秒）*/
	public static final int SERVER_WRITE_TIMEOUT = 50;

	/**
	 * The text of these event values does not always match the constant name, so match on the
	 * value rather than the name.
	 */
	public static final String EVENT_ACCOUNT_LOGIN = "account_login";
	public static final String EVENT_CHK_ANDROID_VERSION = "chk_android_version";
	public static final String EVENT_LOAD_ANDROID_SPLASH = "load_android_splash";
	public static final String EVENT_GET_TOTALMARK = "event_get_totalmark";
	public static final String EVENT_GET_STUDENTSMARK = "event_get_studentsmark";
	public static final String EVENT_GET_QTSTUDENTMARK = "event_get_qtstudentmark";
	public static final String EVENT_UPDATE_QTMARK = "event_update_qtmark";
	public static final String EVENT_UPDATE_MARK = "event_update_mark";
	public static final String EVENT_GET_QTCOUNT = "event_get_qtcount";
	public static final String EVENT_GET_SUBIMGPATH = "event_get_subimgpath";
	public static final String EVENT_GET_OBIMGPATH = "event_get_obimgpath";
	public static final String EVENT_GET_ANSWERPAGE = "event_get_answerpage";
	public static final String EVENT_UPDATE_EXCEPTION = "event_update_exception";
	public static final String EVENT_GET_QTLIST = "event_get_qtlist";
	public static final String EVENT_GET_EXAMPLAN = "event_get_examplan";
	public static final String EVENT_GET_IMAGE = "event_get_image";
	public static final String EVENT_GET_ALREADYMARKINGNAV = "event_get_alreadymarkingnav";
	public static final String EVENT_GET_NEXTSTU = "event_get_nextstu";
	public static final String EVENT_GET_STUDENTS = "event_get_students";
	public static final String EVENT_ADD_NEWPAPER = "event_add_newpaper";
	/**
	 * The value says progress_students even though the constant name ends in EXAMPLAN.
	 */
	public static final String EVENT_GET_PROGRESS_EXAMPLAN = "event_get_progress_students";
	/**
	 * This value uses the account_ prefix rather than event_.
	 */
	public static final String EVENT_GET_PERMISSION ="account_get_permission";

	/**	项目中是否使用了敏感信息（0没使用,1已使用）*/ 
	public static int sensitiveData;

}
