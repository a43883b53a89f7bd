/*
 * Holds the app's shared String and int constants as fields of one interface, so callers read each
 * value by name instead of repeating the literal. There are no methods and no state. The values
 * fall into a few families: hyphenated lowercase MOD identifiers, uppercase codes, paired URL_ADD
 * strings, numeric request and result codes, and Chinese text labels. Several names share a value,
 * so code that compares by value cannot tell those names apart.
 */
package com.draletor.app.utils;

/**
 * Interface fields are implicitly public, static and final. Each one is set by a constant
 * expression, so the compiler copies its value into every class that uses it. After changing a
 * value, recompile all users or they keep the old one.
 */
public interface MyConstants {
    String SOURCE_LIBRARY_MOD = "article-root";
    /**
     * Each URL_ADD_ROOT value is its URL_ADD counterpart below with "Root" put in front; for
     * example, "ArticleAddAudio" becomes "RootArticleAddAudio". URL_ADD_LIVE has no Root partner.
     */
    String URL_ADD_ROOT_TEXTIMAGE = "RootArticleAdd";
    String URL_ADD_ROOT_AUDIO = "RootArticleAddAudio";
    String URL_ADD_ROOT_VIDEO = "RootArticleAddVideo";
    String URL_ADD_ROOT_GROUPIMAGE = "RootArticleAddPhoto";
    String URL_ADD_ROOT_LINK = "RootArticleAddLink";
    String WILL_PUSH_DRAFT_MOD = "rr-bitui";
    String TODO = "todo";
    int TODO1 = 111;
    String SITE = "site";
    String COMMAND_DETAIL = "COMMAND_MODULE_DETAIL";
    String OFFICIAL_REPLY = "officialReply";
    String NIS_LIVE_MOD = "nis-live";
    String QK_LIVE_MOD = "qklive";
    /**
     * SERIES_TYPECODE is TV_TYPECODE with "GROUP" appended, so a startsWith test on "TVARTICLE"
     * matches both codes.
     */
    String SERIES_TYPECODE = "TVARTICLEGROUP";
    String TV_TYPECODE = "TVARTICLE";
    String USERCODE = "userCode";
    String DISPLAY_OUT_SCALE = "display_out_scale";
    String SERIES_MOD = "article-tvgroup";
    String TV_PUBLISH_MOD = "article-tv";
    String WEIXIN_GROUP_AUDIT_MOD = "article-wxgroupaudit";
    String WEIXIN_GROUP_MOD = "article-weixingroup";
    String WEIXIN_PUBLISH_MOD = "article-weixin";
    String APP_PUBLISH_MOD = "article-app";
    String ARTICLE_AUDIT_MOD = "article-audit";
    String OTHER_PUBLISH_MOD = "article-other";
    String NIS_DISCUSS_MOD = "nis-discuss";
    String DOUYIN_PUBLISH_MOD = "article-douyin";
    String WEIBO_PUBLISH_MOD = "article-weibo";
    String SELECT_LIVE_ID = "liveId";
    String SELECT_LIVE_NAME = "liveName";

    String TYPE_OTHER_PUBLISH = "TYPE_OTHER_PUBLISH";


    /**
     * TYPE is the one-character String "0", not the int 0, so it equals only a String holding
     * exactly that text.
     */
    String TYPE = "0";
    String IMAGE_TYPE = "image";
    String VIDEO_TYPE = "video";
    String AUDIO_TYPE = "audio";
    String WEIXIN_CROP_TYPE = "weixincrop";
    String CROP_TYPE = "cropType";
    String IMAGE_TEXT_CONTENT = "IMAGE_TEXT_CONTENT";
    /**
     * The five content-type ints are distinct and cover 0 to 4, with LEAD_TYPE as 0 listed last.
     * Writing public static final here changes nothing, since interface fields get those modifiers
     * anyway.
     */
    public static final int ACTUAL_SOUND_TYPE = 1;
    public static final int MOUTH_BROADCAST_TYPE = 2;
    public static final int CONTENT_TYPE = 3;
    public static final int ADDITIONAL_WORDS_TYPE = 4;
    public static final int LEAD_TYPE = 0;
    String MAX_SELECT_NUMBER = "maxNumber";
    String USER_ID = "USER_ID";
    String PDF_TYPE = "pdf";
    String PPT_TYPE = "ppt";
    String WORD_TYPE = "word";
    String EXCLE_TYPE = "excle";
    String ZIP_TYPE = "zip";
    String TXT_TYPE = "txt";
    String PRODUCTURL = "PRODUCTURL";
    String LOGIN_SERVER_ID = "LOGIN_SERVER_ID";
    String EDITOR_LOGIN = "EDITOR_LOGIN";
    String SERVER_VERSION_CODE = "SERVER_VERSION_CODE";
    String URL_ADD_GROUPIMAGE = "ArticleAddPhoto";
    String URL_ADD_IMAGETEXT = "ArticleAdd";
    String URL_ADD_AUDIO = "ArticleAddAudio";
    String URL_ADD_VIDEO = "ArticleAddVideo";
    String URL_ADD_LINK = "ArticleAddLink";
    String URL_ADD_LIVE = "ArticleAddLive";
    String PROCESS_RECORD = "PROCESS_RECORD";
    /**
     * The PC_VERSION values are dotted three-part version strings, listed in ascending order from
     * "2.1.0" to "5.1.0".
     */
    String PC_VERSION_2_1_0 = "2.1.0";
    String PC_VERSION_2_3_0 = "2.3.0";
    String PC_VERSION_2_8_0 = "2.8.0";
    String PC_VERSION_2_9_0 = "2.9.0";
    String PC_VERSION_3_0_0 = "3.0.0";
    String PC_VERSION_3_2_0 = "3.2.0";
    String PC_VERSION_3_9_0 = "3.9.0";
    String PC_VERSION_4_0_0 = "4.0.0";
    String PC_VERSION_5_1_0 = "5.1.0";
    String STORAGE = "/storage";
    /**
     * FILENAME contains a slash, so it names a file inside a subdirectory rather than a bare file
     * name. STORAGE starts with a slash, so it is an absolute path.
     */
    String FILENAME = "mediacloud/mediacloud";
    String PREVISOUS_USERCODE = "PREVISOUS_USERCODE";
    String GROUPID = "groupId";
    String GROUPNAME = "groupName";
    String GROUP_IN_TYPE = "GROUP_IN_TYPE";
    String GROUP_TYPE = "GROUP_TYPE";
    int MAX_UPLOAD_COUNT = 9;
    /**
     * PROTOCOL_TYPE and PRIVACY_TYPE hold Chinese text ("service agreement" and "privacy policy")
     * rather than ASCII codes, so any match against them must use these exact characters.
     */
    String PROTOCOL_TYPE = "服务协议";
    String PRIVACY_TYPE = "隐私政策";
    String PRIVACY_PROTOCOL_TYPE = "privacyOrProtocol";
    String IS_AGREEMENT_PROTOCOL = "isAgreementProtocol";
    String SELECT_MANU_POSITION = "SELECT_MANU_POSITION";
    String MANUSCRIPT_ID = "MANUSCRIPT_ID";
    String ZUHU_URL = "tenantUrl";
    String ZUHU_TOKEN = "tenantToken";
    String ZUHU_LOGINID = "tenantLoginId";
    String CONFIGFILE = "mediacloud_config";
    String USERID = "userId";
    String USERNAME = "userName";
    String PASSWORD = "user_password";
    String LOGINID = "loginId";
    String TOKEN = "token";
    String FROM_HOME = "home";
    String ISFROM = "isFrom";
    String SITE_POSITION = "site_position";
    String SITE_NAME = "site_name";
    String SELECTED_GROUP_PICTURE = "SELECTED_GROUP_PICTURE";
    String SELECTED_GROUP_AUDIO = "SELECTED_GROUP_AUDIO";
    String SELECT_MEDIA_TYPE = "selectMedia";
    String EDIT_MEDIA_TYPE = "editMedia";
    String SOURCE_COLUMNID = "SOURCE_COLUMNID";
    String SOURCE_COLUMNNAME = "SOURCE_COLUMNNAME";
    String SP_COLUMNNAME = "columnName";
    String SP_COLUMNID = "columnId";
    String SP_CLUES_COLUMNID = "clues_columnId";
    String SP_CLUES_COLUMNNAME = "clues_columnName";
    String SP_TOPIC_COLUMNID = "topic_columnId";
    String SP_TOPIC_COLUMNNAME = "topic_columnName";
    String SP_TASK_COLUMNNAME = "task_columnName";
    String SP_TASK_COLUMNID = "task_columnId";
    String SP_DEVICEID = "deviceID";
    String From_TYPE = "from_type";
    String MEDIA_TYPE = "media_type";
    String ROOTARTICLE = "ROOTARTICLE";
    /**
     * The request and result codes are consecutive ints, 3211 and 3212, so they stay distinct from
     * each other.
     */
    int SIGN_REQUEST_CODE = 3211;
    int SIGN_FILED_RESULT_CODE = 3212;
    String TYPE_TASK_MODULE = "TYPE_TASK_MODULE";
    String TYPE_TOPIC_MODULE = "TYPE_TOPIC_MODULE";
    String TYPE_CLUES_MODULE = "TYPE_CLUES_MODULE";
    String TYPE_COMMAND_FEEDBACK_MODULE = "TYPE_COMMAND_FEEDBACK_MODULE";
    String TYPE_COMMAND_MODULE = "TYPE_COMMAND_MODULE";
    String TYPE_APP_PUBLISH = "TYPE_APP_PUBLISH";
    String TYPE_COUNTRY_CONVERGE = "TYPE_COUNTRY_CONVERGE";
    String TYPE_ALL_NET_CONVERGE = "TYPE_ALL_NET_CONVERGE";
    String TYPE_ALL_NET_SAME = "TYPE_ALL_NET_SAME";
    String TYPE_TASK_MEMBERS_MODULE = "TYPE_TASK_MEMBERS_MODULE";
    /**
     * Here the value puts COPY after MEMBERS, the reverse of the field name, so unlike most TYPE_
     * fields the value text does not equal the name.
     */
    String TYPE_TASK_COPY_MEMBERS_MODULE = "TYPE_TASK_MEMBERS_COPY_MODULE";
    String TYPE_TV_PUBLISH = "TYPE_TV_PUBLISH";
    String TYPE_WEIXIN_SEND_PHONE_PREVIEW = "TYPE_WEIXIN_SEND_PHONE_PREVIEW";
    String TYPE_SERIES_PUBLISH = "TYPE_SERIES_PUBLISH";
    String TYPE_SOURCE_LIBRARY = "TYPE_SOURCE_LIBRARY";
    /**
     * TYPE_REJECT and TYPE_AUDIT break the TYPE_ pattern of values equal to names; they hold the
     * camel-case strings "rejectType" and "auditType".
     */
    String TYPE_REJECT = "rejectType";
    String TYPE_AUDIT = "auditType";
    String TYPE_WECHAT_PUBLISH = "TYPE_WECHAT_PUBLISH";
    String TYPE_DOUYIN_PUBLISH = "TYPE_DOUYIN_PUBLISH";
    String TYPE_COMMAND_SOURCE = "TYPE_COMMAND_SOURCE";
    String TYPE_WECHAT_GROUP = "TYPE_WECHAT_GROUP";
    String TYPE_AUTHORITY_RECOMMEND = "TYPE_AUTHORITY_RECOMMEND";

    String TYPE_WILL_PUSH = "TYPE_WILL_PUSH";
    //APP 类型标识
    String APP_CHANNEL = "App";
    String WEB_CHANNEL = "Web";
    /**
     * CH and TYPE_ARTICLE_PUBLISH_ROOT_CH both hold "1", so they compare equal.
     */
    String CH = "1";
    String TIME = "time";

    String MODE_URLS = "MODE_URLS";

    String GT_CID = "gt_cid";
    /**
     * The SIGN_*_TYPE values are Chinese text labels, except SIGN_APP_TYPE, which is "APP". Code
     * matching them must use exactly these strings.
     */
    String SIGN_XIANGYU_TYPE = "翔宇";
    String SIGN_TV_TYPE = "电视文稿";
    String SIGN_WEIXIN_TYPE = "微信";
    String SIGN_NEWSPAPER_TYPE = "报纸";
    String SIGN_APP_TYPE = "APP";
    String SIGN_OTHER_TYPE = "三方发布";
    String SIGN_DOUYIN_TYPE = "抖音";
    String SIGN_DEPARTMENT_TYPE = "部门库";
    String ARTICLEPUBLISH = "ArticlePublish";

    String CLOUD_TYPE = "cloud_type";
    String CLOUD_CHOOSE = "cloud_choose";

    String TASK_MOD = "newsplan-tasks";

    String CLUES_MOD = "newsplan-clues";
    String TOPIC_MOD = "newsplan-topics";
    String COMMAND_FEEDBACK_MOD = "rr-command-feedback";
    String CLUES_TYPECODE = "NPCLUES";
    String TOPIC_TYPECODE = "NPTOPICS";
    String TASK_TYPECODE = "NPTASKS";
    String AUTHORITY_RECOMMEND_MOD = "rr-am-article"; // 权威推荐
    String COMMAND_SENDER_MOD = "rr-command-sender"; // 接收指令
    String SCREEN_PAGE_MOD = "rr-screen_page"; // 播出单
    String ALLNET_CONVERGE_MOD = "rr-mbd-article"; // 全媒体下片
    String ARTICLE_MOD = "rr-mc-article";
    /**
     * COUNTRY_CONVERGE_MOD has the same value as ARTICLE_MOD, "rr-mc-article", so any check by
     * value treats both alike.
     */
    String COUNTRY_CONVERGE_MOD = "rr-mc-article";// 全国汇聚

    String AUDIO = "audio";
    /**
     * AUDIO and VIDEO repeat the values of AUDIO_TYPE and VIDEO_TYPE, "audio" and "video".
     */
    String VIDEO = "video";
    /**
     * These size limits are bare ints with no unit attached here. VIDEO_COMPRESS (150) is below
     * VIDEO_MAX_SIZE (500).
     */
    int VIDEO_MAX_SIZE = 500;
    int VIDEO_COMPRESS = 150;
    int AUDIO_MAX_SIZE = 100;

   String THIRD_PART_HOST= "THIRD_PART_HOST";
    String TYPE_ARTICLE_PUBLISH_ROOT_CH = "1";//下片类型
    String TYPE_ARTICLE_PUBLISH_ROOT_TREE = "3";//下载至栏目树
    String TRANSFORM_TYPE = "command_transform";
    String TRANSFORM_TYPE_ARTICLE_TYPE = "command_transform_type";
    String TRANSFORM_SELECTED_CITY_DATA = "command_transform_selected_city_data";
    int CHANNEL_ID_ARTICLE_PUBLISH_ROOT_SEND_TO_APP = 2;//下片APP
    /**
     * SELECETD_PICTURE_RESULT and RESULT_CODE_MEDIALIBRARY are both 356, so a result handler
     * cannot tell them apart by code. RESULT_CODE_AUDIO_LIBRARY is the next int, 357.
     */
    int SELECETD_PICTURE_RESULT = 356;
    int RESULT_CODE_MEDIALIBRARY = 356;
    int RESULT_CODE_AUDIO_LIBRARY = 357;
    String CHOOSE_ARTICLE_TYPE = "choose_article_type";
    String BIGDATA_PICTURE_SWITCH = "BIGDATA_PICTURE_SWITCH";
    String LIVE_PUBLISH_URL = "LIVE_PUBLISH_URL";
    String RESULT_SERVER_ID = "RESULT_SERVER_ID";
    String EDIT_FILE_LIST_TASK_BEAN = "file_list_task_bean";
    String TASK_ID = "taskId";
    String TOPIC_ID = "topicId";
    String TOPIC_TITLE = "topicTitle";
    String TASK_TITLE = "taskTitle";
    public static final String EDIT_COMMAND_CONTENT = "edit_command_content";
    String EXTRA_RELATE_BEAN = "relate_bean";
    String EDIT_TYPE = "edit_type";
    String MODIFY_TYPE = "modify";
    String EDIT_TASK_BEAN = "task_bean";
    String SAME_ARTICLE_DATA = "same_article_data";

    public static final String APP_GESTURES_SET = "app_gestures_set";
    public static final String MODULE_PERMS = "MODULE_PERMS";
    public static final String MAM_PERM = "MAM_PERM";
    public static final String LOCATION_SWITCH = "LOCATION_SWITCH";

    String WEIXIN_SELECT_SIMPLE_MOD = "wxarticle-select-simple";

    /**
     * Its value equals its lower-case name exactly, "docTypeCode".
     */
    String docTypeCode = "docTypeCode";

}
