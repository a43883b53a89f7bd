/*
 * A holder of public static final constants that callers read directly; the class has no methods
 * and no state that changes. It groups relative endpoint names, image style suffixes, count
 * limits, option label arrays, type and status codes, stored setting keys, and local file and
 * folder names. Nothing here builds a URL. Callers join these pieces, so a value's exact spelling,
 * case, slashes and trailing "?" decide what the joined string becomes. Several names share one
 * value, and one value is never derived from another. Changing one name therefore leaves its
 * duplicates unchanged.
 */
package com.draletor.app.ui.fragment.edit;

@SuppressWarnings({"WeakerAccess", "SpellCheckingInspection"})
public class UrlConstants {

	public static final String BASE_URL = "";

	public static final String URL_POST_MODITY = "modify";
	// The same "event" value is held by URL_POST_COMMITCOUNT and URL_TASK_SUBMIT, so all three
	// strings are equal; editing one does not change the other two.
	public static final String URL_POST_EVENT = "event";
	// Values that end in "?" already carry the query separator, so parameters can be appended
	// straight after them. Values without it, such as "feed" or "modify", need the caller to add
	// any separator.
	public static final String URL_MYCOMMENT = "getMyComment?";
	public static final String URL_POST_FEED = "feed";
	public static final String URL_POST_FEEDBACK = "feedBack?";
	public static final String URL_POST_COMMITWRITING = "commitWriting";
	public static final String URL_GET_FORUM = "forumView";

	// These are independent int counts. TEXT_NEWS_PER and IMAGE_NEWS_PER are both 20, and
	// TEXT_AUTHOR_NEWS_PER is 10, but none is computed from another, so changing one leaves the
	// rest unchanged.
	public static final int TEXT_NEWS_PER = 20;
	public static final int TEXT_AUTHOR_NEWS_PER = 10;
	public static final int IMAGE_NEWS_PER = 20;
	public static final int AD_INFO_PER = 5;
	// The "@!" suffixes contain no "?", so they can follow a URL that already has a query string.
	// Each is a size stem (sm, md, lg, hg) with optional ratio digits; for example, "@!md169" is
	// "md" plus "169". These digits match the imgratio strings near the end of the class.
	public static final String URL_IMGE_TYPE_SMALL = "@!sm";
	public static final String URL_IMGE_TYPE_SMALL11 = "@!sm11";
	public static final String URL_IMGE_TYPE_SMALL41 = "@!sm41";
	public static final String URL_IMGE_TYPE_SMALL43 = "@!sm43";
	public static final String URL_IMGE_TYPE_SMALL169 = "@!sm169";
	public static final String URL_IMGE_TYPE_MIDDLE = "@!md";
	public static final String URL_IMGE_TYPE_MIDDLE32 = "@!md32";
	public static final String URL_IMGE_TYPE_MIDDLE11 = "@!md11";
	public static final String URL_IMGE_TYPE_MIDDLE169 = "@!md169";
	public static final String URL_IMGE_TYPE_MIDDLE31 = "@!md31";
	public static final String URL_IMGE_TYPE_MIDDLE52 = "@!md52";
	public static final String URL_IMGE_TYPE_MIDDLE43 = "@!md43";
	public static final String URL_IMGE_TYPE_BIG = "@!lg";
	public static final String URL_IMGE_TYPE_BIG169 = "@!lg169";
	public static final String URL_IMGE_TYPE_BIG43 = "@!lg43";
	public static final String URL_IMGE_TYPE_BIG31 = "@!lg31";
    public static final String URL_IMGE_TYPE_HIGHG_BIG = "@!hg";
	// Unlike the "@!" forms, these two begin with "?". Appending one to a URL that already has a
	// query would give a second "?", so the two suffix families cannot be swapped for each other.
	public static final String URL_IMAGE_TYPE_SMLL = "?x-image-process=style/sm11";
	public static final String URL_IMAGE_TYPE_MD = "?x-image-process=style/md";
	
	public static final String URL_LOGINFO = "loginfo";
	public static final String URL_GET_ADV_DETAIL = "adv_detail?";
	public static final String URL_UPLOAD = "upload";
	/** 论坛点赞 */
	public static final String URL_POST_FORUM = "forum";
	/** 论坛 优秀帖子 */
	public static final String URL_GET_FORUM_GOOD = "forumGood";
	/** 我的论坛 */
	public static final String URL_POST_MYFORUM = "myForum";
	/** 作者 */
	public static final String URL_GET_AUTHORARTICLES = "authorArticles";
	/** 我的作者 */
	public static final String URL_GET_MYFOCUS = "myAuthorView";
	/** 取消订阅 */
	public static final String URL_POST_MYAUTHORCANCEL = "myAuthorCancel";
	/** 我的话题 */
	public static final String URL_GET_MYTOPICS = "myTopic";
	/** 平台化_领导 */
	public static final String URL_GET_PS_LEADER_COLUMN = "regionleaderView";
	/** 平台化_栏目 */
	public static final String URL_GET_PS_COLUMN = "getCats";
	// "discussCount" is also the value of URL_POST_GETGREATCOUNT, so the two names are equal
	// strings.
	public static final String URL_GET_COMMENT_MSG = "discussView";// 评论
	public static final String URL_GET_HOTCOMMENT_MSG = "discussHot"; // 热点评论
	public static final String URL_GET_COMMENT_REPLY = "discussReply"; // 我的回复
	public static final String URL_GET_COMMENT_COUNT = "discussCount"; // 评论数
	// "discuss" is also the start of the discussView, discussHot, discussReply and discussCount
	// values, but it is a separate constant with no trailing "?".
	public static final String URL_COMMINT_COMMENT="discuss";
	public static final String URL_TOPICSUBVIEW="topicSubView";//推送记录
	/** 投票项 */
	public static final String URL_GET_VOTES = "getVotes";
	// Both vote values have no "?", unlike the other three values next to them. Parameters added
	// to them need their own separator.
	public static final String URL_GET_VOTES_OPTIONS = "getVoteOption";
	public static final String URL_SUB_VOTEITEM = "voteItem";
	/** 点赞 */
	public static final String URL_GET_DIANZAN = "great";
	/** 订阅作者 */
	public static final String URL_POST_AUTHOR = "myAuthor";
	/** 订阅主题 */
	public static final String URL_GET_TOPICS = "topic";
	public static final String URL_POST_ISSUBAUTHOR = "isAttention";
	/** 查询网络天气 */
	public static final String URL_GET_WEATHER = "getWeatherByAreaID";
	/** 专题区分孩子 */
	public static final String TOPICSUB = "topicSub";
	
	/*********************************
	 * 一传二系统新增接口
	 **********************************/
	public static final String URL_GET_ARTICLE_SIMPLE = "getArticle?";
	// This value and URL_GET_ARTICLE_SIMPLE and URL_GET_ARTICLES hold the same "getArticle?"
	// pattern of a name followed by "?"; URL_GET_ARTICLES is exactly equal to
	// URL_GET_ARTICLE_SIMPLE.
	public static final String URL_GET_HOT_COMMENTS = "getHotComments?";
	public static final String URL_GET_HEADER_ARTICLES = "leaderView";
	/** 爆料 */
	public static final String URL_POST_TIPOFF = "tipoff";
	// "tipOff" differs from URL_POST_TIPOFF ("tipoff") only in case. Java string equality is
	// case-sensitive, so the two are distinct values and cannot stand in for each other.
	public static final String URL_POST_DISCLOSURE = "tipOff";
	/** 获取栏目的置顶文章 */
	public static final String URL_GET_COLUMN_TOPARTICLES = "getTopArticles";
	/** 获取栏目下文章的附件 */
	public static final String URL_GET_COLUMN_ATTACHMENTS = "getAttachment";
	// "getColumn" is also held by URL_GET_CURRENT_COLUMN, and URL_GET_CATS below equals
	// URL_GET_PS_COLUMN. These pairs are equal strings kept under separate names.
	public static final String URL_GET_COL_INFO = "getColumn";
	public static final String URL_GET_CATS = "getCats";
	public static final String URL_GET_ARTICLES = "getArticle?";

	// "getArticles" differs from "getArticle?" by the plural "s" and by having no trailing "?".
	// Confusing the two changes both the name and whether a separator is present.
	public static final String URL_GET_COLUMN_ARTICLES = "getArticles";
	public static final String URL_GET_NEW_COMMENTS = "getComments?";
	public static final String URL_POST_SUBMMIT_COMMENT = "submitComment?";
	public static final String URL_GET_ARTICLE = "getArticleContent";


	public static final String URL_GET_CURRENT_COLUMN = "getColumn";
	// URL_GET_COLUMNS carries "?", but URL_GET_CURRENT_COLUMN does not. Only the first is ready to
	// take parameters appended straight after it.
	public static final String URL_GET_COLUMNS = "getColumns?";

	public static final String URL_GET_SPECIAL = "getSubColumns?";
	/** 电子报 */
	public static final String URL_GET_PDF_COLUMNS = "getAllJournal";
	// 分栏目 全文搜索
	public static final String URL_GET_SEARCHALL = "searchAll?";

	// URL_POST_COMMITCOUNT and URL_TASK_SUBMIT repeat "event", and URL_POST_GETGREATCOUNT repeats
	// "discussCount". These equal values exist under several names.
	public static final String URL_TASK_GETSCORE = "getScore";
	public static final String URL_POST_COMMITCOUNT = "event";
	public static final String URL_POST_GETGREATCOUNT = "discussCount";
	public static final String URL_GET_HOTCOLUMN_ARTICLES = "articleHot";
	public static final String URL_TASK_SUBMIT = "event";

	public static final String URL_GET_AUTHORCOUNT = "authorCount";
	// "score" without "?" is separate from URL_MEMBER_CENTER_JIFEN_SCORE, which holds the full
	// "/api/member/score?".
	public static final String URL_GET_SCORE = "score";

	// This path starts and ends with "/", so the member names with no leading slash can follow it
	// directly. For example, URL_MEMBER_CENTER + URL_MEMBER_CENTER_LOGIN gives
	// "/api/member/login?".
	public static final String URL_MEMBER_CENTER = "/api/member/";

	public static final String URL_MEMBER_CENTER_LOGIN = "login?";


	// This source label and SCORE_SOURCE further down hold different strings, so they are not
	// interchangeable.
	public static final String URL_MEMBER_CENTER_SOURCE = "新空云APP";


	/** 推荐文章 */
	public static final String URL_GET_COLUMN_RECOMMEND = "searchArticlesByRec";

	// All three detail values end in "?", so parameters can be appended straight after them.
	public static final String URL_GET_NEWS_DETAIL = "news_detail?";

	public static final String URL_GET_NEWS_EPAPER_DETAIL = "epaper_detail?";
	public static final String URL_GET_LINK_DETAIL = "link_detail?";



	public static final String URL_APP_LOGIN = "cmsLogin?";
	public static final String URL_APP_LOGIN_USER_NAME = "app_login_user_name?";
	public static final String URL_APP_LOGIN_USER_PWD = "app_login_user_pwd?";
	public static final String URL_APP_REMEMBER_LOGIN_USER_NAME = "app_remember_login_user_name?";


	// The same file name pattern appears in LOCAL_APP_INTERFACESERVER, which differs only in its
	// "local" prefix. The two names stay separate, so swapping them changes which file is named.
	public static final String URL_APP_INTERFACESERVER = "produceInterfaceServer.cfg";

	// The same word appears with and without "?". Pick URL_APPCONFIG when parameters follow
	// directly, and URL_APP_CONFIG when the caller adds the separator.
	public static final String URL_APP_CONFIG = "getConfig";
	public static final String URL_APPCONFIG = "getConfig?";

	// Among the CMS_ values, only CMS_GET_COLUMNS ends in "?"; the rest are bare names.
	public static final String CMS_GET_COLUMNS = "cmsColumns?";
	public static final String CMS_MY_ARTICLES = "cmsMyArticles";
	public static final String CMS_MY_COLUMN_ARTICLES = "cmsColumnArticle";
	public static final String CMS_DETAIL_ARTICAL = "cmsArticle";
	public static final String CMS_NEW_ARTICAL = "cmsNewArticle";
	public static final String CMS_UPDATE_ARTICAL = "cmsUpdateArticle";
	public static final String CMS_PUSH_ARTICAL = "cmsPushArticle";


    // Each label array is read by position. Inserting or reordering entries shifts the index of
    // every later entry.
    public static final String[] RESOLUTION_NAMES={"720p","480p"};

	// Both arrays run from largest to smallest, from "5m" down to "1m" and from "50MB" down to
	// "5MB", so index 0 is the largest option.
	public static final String[] DURATION_NAMES={"5m","4m","3m","2m","1m"};
	public static final String[] FILE_SIZE_NAMES={"50MB","40MB","30MB","20MB","10MB","5MB"};
	// The spaces around each label are part of the value. Any equality test must include them.
	public static final String[] QUALITY_NAMES={" 高 "," 低 "};

	// Indexes are not shared across these arrays. The same label is at index 2 here but at index 0
	// of IMAGE_TITLE_IMAGES_NAMES, and LINK_TITLE_IMAGES_NAMES repeats only the first two entries
	// of TITLE_IMAGES_NAMES.
	public static final String[] TITLE_IMAGES_NAMES={"标准图文","大图图文","三张标图"};
	public static final String[] IMAGE_TITLE_IMAGES_NAMES={"三张标图","大图稿件"};
	public static final String[] LINK_TITLE_IMAGES_NAMES={"标准图文","大图图文"};

    // These int codes 0 to 2 use the same digits as the String ARTICAL_TYPE codes "0" to "2", but
    // an int and a String are never equal in Java, so each set must be compared with its own type.
    // The String set also has no "5".
    public static final int DOC_TYLE_TEXT=0;
    public static final int DOC_TYLE_IMAGE=1;
    public static final int DOC_TYLE_VIDEO=2;

    /**
     * 我的稿件栏目
     */
    public static final int PUBLISH_MYARTICAL_COLUMN_ID= 101010;

    /**
     * 我的稿件栏目在本地的fileID
     */

    public static final int PUBLISH_MYARTICAL_LOCAL_FILEID= 12345;
    /**
     * 编辑列表稿单类型新闻
     */
    public static final String ARTICAL_TYPE_CONTENT = "0";
    /**
     * 大图图文
     */
    public static final String ARTICAL_TYPE_IMAGES = "1";
    /**
     * 视频
     */
    public static final String ARTICAL_TYPE_VIDEO="2";
    /**
     * 专题
     */
    public static final String ARTICAL_TYPE_SPECIAL="3";

    /**
     * 链接
     */
    public static final String ARTICAL_TYPE_LINK="4";

    /**
     * 直播
     */
    public static final String ARTICAL_TYPE_LIVING="6";

    /**
     * 直播状态
     */
    public static final String LIVING_STATUS_STREAM_STOP="直播结束";
    // Status values are exact display text, and the last one contains a full-width comma. Matching
    // them requires the same characters.
    public static final String LIVING_STATUS_STREAM_STREAMING="直播中";
    public static final String LIVING_STATUS_STREAM_ADD_STREAM="等待添加直播源";
    public static final String LIVING_STATUS_STREAM_NO="未创建";
    public static final String LIVING_STATUS_STREAM_TEST="测试中";
    public static final String LIVING_STATUS_STREAM_PAUSE_STREAMING="暂停中，等待添加直播源";

    /**
     * 稿单运营操作
     */
    public static final String ARTICAL_OPERATION_TYPE_NEW="New";
    /**
     * 稿单运营操作
     */
    public static final String ARTICAL_OPERATION_TYPE_NEW_TIME_PUBLISH="NewTimePublish";
    /**
     * 稿单运营操作
     */
    public static final String ARTICAL_OPERATION_TYPE_NEW_PUBLISH="NewPublish";
    /**
     * 稿单运营操作
     */
    public static final String ARTICAL_OPERATION_TYPE_MODIFY="Modify";
    /**
     * 稿单运营操作
     */
    public static final String ARTICAL_OPERATION_TYPE_MODIFY_PUBLISH="ModifyPublish";
    /**
     * 稿单运营操作
     */
    public static final String ARTICAL_OPERATION_TYPE_MODIFY_TIME_PUBLISH="ModifyTimePublish";

    /**
     * 稿单运营操作  打回
     */
    public static final String ARTICAL_OPERATION_TYPE_RETURNBACK="Returnback";
    /**
     * 稿单运营操作 发布
     */
    public static final String ARTICAL_OPERATION_TYPE_PUBLISH="Publish";
    /**
     * 稿单运营操作 推送
     */
    public static final String ARTICAL_OPERATION_TYPE_PUSH="Push";
    /**
     *  稿单发布操作 草稿
     */
    public static final String PUBLISH_STATUS_DRAFT="101010";
    /**
     *  稿单发布操作 发布
     */
    public static final String PUBLISH_STATUS_PUBLISHED="1";
    /**
     *  稿单发布操作 定时发布
     */
    public static final String PUBLISH_STATUS_PUBLISHED_TO_TIME="2";
    /**
     *  稿单发布操作 未发布
     */
    public static final String PUBLISH_STATUS_NO_PUBLISHED="0";


    /**
     *  稿单发布操作 发布
     */
    public static final String PUBLISH_OPERATION_PUBLISH="发布";
    /**
     * 推送稿件
     */
    public static final String PUBLISH_OPERATION_PUSH="推送";
    /**
     * 撤回稿件
     */
    public static final String PUBLISH_OPERATION_CANCEL="撤稿";
    /**
     *  稿单发布操作 修改
     */

    public static final String PUBLISH_OPERATION_MODIFY="修改";

    /**
     *  稿单发布操作 上传
     */
    public static final String PUBLISH_OPERATION_UPLOAD="上传";

    // This delete label is plain display text like the other PUBLISH_OPERATION values, with no
    // comment of its own.
    public static final String PUBLISH_OPERATION_DELETE="删除";

    /**
     * 稿单服务器 全部
     */
    public static final String PUBLISH_SERVER_STATUS_ALL_PUBLISHED="-1";
    /**
     * 稿单服务器 未发布
     */
    public static final String PUBLISH_SERVER_STATUS_NO_PUBLISHED="0";
    /**
     * 稿单服务器 已发布
     */
    public static final String PUBLISH_SERVER_STATUS_PUBLISHED="1";

    /**
     * URL_APP_CAPP
     */
    public static final String URL_APP_CAPP = "capp";
    /**
     * URL_APP_CG
     */
    public static final String URL_APP_CG = "cg";
    /**
     * URL_APP_NISDIS
     */
    public static final String URL_APP_NISDIS = "nisdis";
    /**
     * URL_APP_NISFEED
     */
    public static final String URL_APP_NISFEED = "nisfeed";
    /**
     * URL_APP_NISLIVE
     */
    public static final String URL_APP_NISLIVE = "nislive";
    /**
     * URL_APP_NISTIP
     */
    public static final String URL_APP_NISTIP = "nistip";
    /**
     * URL_APP_NISVOTE
     */
    public static final String URL_APP_NISVOTE = "nisvote";
    /**
     * URL_APP_SCOL
     */
    public static final String URL_APP_SCOL = "scol";
    /**
     * URL_APP_SCUSTUSER
     */
    public static final String URL_APP_SCUSTUSER = "scustuser";
    /**
     * URL_APP_SEXT
     */
    public static final String URL_APP_SEXT = "sext";
    /**
     * URL_APP_SORG
     */
    public static final String URL_APP_SORG = "sorg";
    /**
     * URL_APP_SUSER
     */
    public static final String URL_APP_SUSER = "suser";
    /**
     * URL_APP_MON0
     */
    public static final String URL_APP_MON0 = "mon0";
    /**
     * URL_APP_MON1
     */
    public static final String URL_APP_MON1 = "mon1";
    /**
     * URL_APP_MON2
     */
    public static final String URL_APP_MON2 = "mon2";
    /**
     * URL_APP_CREVOKE
     */
    public static final String URL_APP_CREVOKE = "crevoke";
    /**
     * URL_APP_MY_AUDIT
     */
    public static final String URL_APP_MY_AUDIT = "myaudit";
    /**
     * URL_APP_RESAD
     */
    public static final String URL_APP_RESAD = "resad";
    /**
     * URL_APP_RESP
     */
    public static final String URL_APP_RESP = "resp";
    /**
     * URL_APP_RESV
     */
    public static final String URL_APP_RESV = "resv";

    /**
     * 直播栏目
     */
    public static final String URL_APP_LIING_COLUMNS="app_living_columns";

    /**
     * 存放直播栏目数据
     */
    public static final String URL_APP_CMS_LIING_COLUMNS="app_cms_living_columns";
    /**
     * 栏目ID
     */
    public static final String URL_APP_COLUMN_ID="app_column_id";

    /**
     * 发布系统用户名
     */
    public static final String URL_APP_LIVING_USER_NAME="app_living_user_name";
    // This is the LIVING_USER_NAME key with a "_type" suffix. Like the keys above it, it has no
    // "?", unlike the live endpoint names that follow.
    public static final String URL_APP_LIVING_USER_NAME_TYPE="app_living_user_name_type";

    /**
     * 获取直播详情
     */
    public static final String URL_APP_GET_LIVING_DETAIL="getLiveDetail?";
    /**
     * 获取直播评论
     */
    public static final String URL_APP_LIVING_COMMENT="cmsComments?";
    /**
     * 获取稿件审核流程评论
     */
    public static final String URL_APP_LIVING_AUDIT_COMMENT="cmsAuditComment?";
    /**
     * 直播列表
     */
    public static final String URL_APP_GET_LIVING_LIST="getLiveTopics?";
    /**
     * 直播稿件新增子稿件
     */
    public static final String URL_APP_LIVING_APPENDLIVI="newLiveDetail?";
    /**
     * 修改直播状态
     */
    public static final String URL_APP_UPDATE_LIVING_STATUS="updateLiveStatus?";
    /**
     * 获取直播状态
     */
    public static final String URL_APP_GET_LIVING_STATUS="getLiveStatus?";
    /**
     * 删除直播子稿件
     */
    public static final String URL_APP_DELETE_LIVING_ITEM="deleteLiveDetail?";
    /**
     * 直播稿件发布
     */
    public static final String URL_APP_LIVING_PUBLISH="newLiveArticle?";
    /**
     * 编辑直播稿件发布
     */
    public static final String URL_APP_MODIFY_LIVING="updateLiveArticle?";
    /**
     * 删除直播稿件
     */
    public static final String URL_APP_DELETE_LIVING="deleteLiveArticle?";

    // This pairs with newLiveDetail? and deleteLiveDetail? as the add, delete and update values
    // for live sub-items. All three end in "?".
    public static final String URL_APP_MODIFY_LIVING_ITEM="updateLiveDetail?";



    /*********************************
     * 一传三系统视频配置参数
     **********************************/
    /*********************************
     * 一传三系统视频分辨率的key
     **********************************/
    public static final String URL_APP_LIING_VIDEO_RESOLUTION="app_living_video_resolutio";
    /*********************************
     * 一传三系统视频最大时长
     **********************************/
    public static final String URL_APP_LIING_VIDEO_MAX_DURATION="app_living_video_max_duration";
    /*********************************
     * 一传三系统视频压缩质量
     **********************************/
    public static final String URL_APP_LIING_VIDEO_HQ="app_living_video_hq";
    /*********************************
     * 一传三系统最大文件大小
     **********************************/
    public static final String URL_APP_LIING_VIDEO_MAX_FILE_SIZE="app_living_video_max_file_size";

    /*********************************
     * 解锁
     **********************************/
    public static final String URL_APP_LOCK_PWD="mediacloud_app_lock_pwd";

    /*********************************
     * 解锁
     **********************************/
    public static final String URL_APP_SHOW_LOCK_PATH="app_show_lock_path";

    /*********************************
     * 本地APP信息
     **********************************/

    public static final String LOCAL_APP_ADVERTCONFIG="ycwbAd.plist";

    // This is the local counterpart of URL_APP_INTERFACESERVER; the two file names differ only in
    // their first word.
    public static final String LOCAL_APP_INTERFACESERVER="localInterfaceServer.cfg";

    public static final String LOCAL_GETUI_DIR = "localGetuiContent";

    // LOCAL_CONTENTTEMPLATE_DIR and LOCAL_CLIENTTEMPLATE_DIR hold the same "localClientTemplate"
    // value, so both name one directory. Changing one splits them apart.
    public static final String LOCAL_CONTENTTEMPLATE_DIR = "localClientTemplate";
    public static final String LOCAL_CONTENTTEMPLATE_NAME = "localContentTemplate.zip";
    public static final String LOCAL_CLIENTTEMPLATE_DIR = "localClientTemplate";
    // The weather folder and zip names share the "localWeatherTemplate" stem, with ".zip" added
    // only to the file name.
    public static final String LOCAL_WEATHERTAMPLATE_DIR = "localWeatherTemplate";
    public static final String LOCAL_WEATHERTAMPLATE_NAME = "localWeatherTemplate.zip";
    public static final String LOCAL_CUSTOMCOLUMN_CONFIG="webColumn.plist";

    public static final String CACHE_FOLDER = "FounderReader";


    /*********************************
     * MemberCenter
     **********************************/
    public static final String URL_MEMBER_CENTER_JIFEN_SCORE="/api/member/score?";
    // This path ends in "/", so the event names with no leading slash can follow it. For example,
    // adding URL_MEMBER_CENTER_SCOREEVENT gives "/api/event/event/scoreEvent?".
    public static final String URL_MEMBER_CENTER_JIFEN="/api/event/event/";
    public static final String URL_MEMBER_CENTER_GETJIFENMALLURL="getMall?";
    public static final String URL_MEMBER_CENTER_SCOREEVENT="scoreEvent?";
    // Each of these member names ends in "?" and has no leading slash, so it is ready to follow a
    // base path ending in "/" and then take parameters.
    public static final String URL_MEMBER_CENTER_GET_PORTRAIT="getPortrait?";
    public static final String URL_MEMBER_CENTER_GETUSERBASEINFO="getUserBaseInfo?";
    public static final String URL_MEMBER_CENTER_MODIFYUSERINFO="modifyUserInfo?";
    public static final String URL_MEMBER_CENTER_FORGETPASSWORD="forgetPassword?";
    public static final String URL_MEMBER_CENTER_REGISTER="register?";
    public static final String URL_MEMBER_CENTER_LOGINOTHER="loginByOther?";
    /**用户积分行为1：安装、注册*/
    public static final String MEMBER_CENTER_JIFEN_BEHAVIOR_INSTALL_REGIST="1";
    /**用户积分行为2：启动*/
    public static final String MEMBER_CENTER_JIFEN_BEHAVIOR_START="2";
    /**用户积分行为3：评论*/
    public static final String MEMBER_CENTER_JIFEN_BEHAVIOR_COMMENT="3";
    /**用户积分行为4：分享*/
    public static final String MEMBER_CENTER_JIFEN_BEHAVIOR_SHARE="4";
    /**用户积分行为5：阅读*/
    public static final String MEMBER_CENTER_JIFEN_BEHAVIOR_READ="5";

    // VOTES_COUNT is a separate int from COMMENT_PER_COUNT below. Neither is tied to the
    // TEXT_NEWS_PER count of 20, even though COMMENT_PER_COUNT has the same value.
    public static final int VOTES_COUNT = 5;
    public static final String SCORE_SOURCE = "交汇点APP";
    // These are two distinct key strings, even though "note" is the start of "note_id".
    public static final String INTENT_NOTE = "note";
    public static final String INTENT_KEY = "note_id";

    public static final int COMMENT_PER_COUNT = 20;

    // These digit strings match the ratio endings of the image suffixes, as "169" does in
    // "@!lg169". "2351" matches none of the suffixes in this class.
    public static final String imgratio11 = "11";
    public static final String imgratio169 = "169";
    public static final String imgratio31 = "31";
    public static final String imgratio43 = "43";
    public static final String imgratio2351 = "2351";
    // Column styles are display strings in the app's language, so comparisons must use this exact
    // text.
    public static final String COLUMN_STYLE_NEWS="新闻";
    public static final String COLUMN_STYLE_BAOLIAO="报料";
    public static final String COLUMN_STYLE_LIVING="直播";
    public static final String COLUMN_STYLE_NEWSPAGER="读报";
    public static final String COLUMN_STYLE_LINK="外链";
    public static final String COLUMN_STYLE_SERVICE="服务";
}
