/*
 * Holds the app's server addresses as string constants in a final class whose fields are all
 * static. Most endpoint constants are built by appending a relative path to DOMAIN. The rest are
 * absolute page or share addresses written out in full, and a few of those are prefixes that a
 * caller completes by appending a value. Every field is a static final String set from a constant
 * expression, so the compiler folds each concatenation and copies the resulting text into every
 * class that reads it. A change here therefore reaches a caller only after that caller is
 * recompiled. Nothing changes at runtime and no call order is needed.
 */
package com.app.pinealgland.http;

/**
 * URLs管理类
 */

public final class HttpUrl {
    /**
     * An absolute address on its own host, with its query string written inline. It does not use
     * DOMAIN, so changing DOMAIN leaves it unchanged.
     */
    public static final String VERSION_UPDATE = "http://melaka.fir.im/api/v2/app/version/YOUR_FIR_APP_ID?token=YOUR_FIR_API_TOKEN";//最新版本查询
    public static final String DOMAIN = "http://www.service.example/app/";
    /**
     * Each of these image-host constants ends with a slash, so a relative file name appended to it
     * forms a full address. None of them is used to build any other constant in this class.
     */
    public static final String PIC_DOMAIN = "http://avatar.service.example/user/";
    public static final String PIC_CACHE = "http://cache-img1.service.example/";
    /**
     * Repeats PIC_CACHE's host text instead of being built from PIC_CACHE, so moving the cache
     * host means editing both strings.
     */
    public static final String DEFAULT_PIC = "http://cache-img1.service.example/defaultTopic/";


    /**
     * Must stay below DOMAIN. Java rejects a static field initializer that reads another static
     * field by simple name before that field's declaration, so every DOMAIN-based constant added
     * later must also come after DOMAIN.
     */
    public static final String IS_FOLLOW = DOMAIN + "follow/isFollow";//判断是否已经关注
    public static final String DEL_FOLLOW = DOMAIN + "follow/del";//取消关注
    /**
     * app 接口地址
     */
    public static final String REGIST = DOMAIN + "user/SignupForNormal";//注册用户
    /**
     * Related actions sit under different server prefixes. The mail-code constants use "newUser/"
     * while the SMS-code ones use "user/". Each constant names its exact path, so when adding a
     * neighbour copy the prefix of the specific endpoint rather than the group's.
     */
    public static final String BACKUP_RECORD = DOMAIN + "newUser/chatLog";//备份聊天记录
    public static final String CHECK_INVITE_VI = DOMAIN + "randomChat/checkInvi";//监测是否有邀请过来
    public static final String CHECK_EMAIL_COED = DOMAIN + "newUser/checkMail";//效验邮箱验证码
    public static final String GET_COED_BY_EMAIL = DOMAIN + "newUser/sendMail";//发送邮箱验证码
    public static final String GET_COED = DOMAIN + "user/sendMobileMsg";//发送验证码
    public static final String GET_VOICE_COED = DOMAIN + "user/SendMobileVoiceMsg";//获取语音验证码
    public static final String CHECK_MOBILE_CODE = DOMAIN + "user/checkMobileCode";//效验短信验证码
    public static final String ADD_ROLE = DOMAIN + "newUser/addRole";//升级高级用户
    public static final String DEL_ROLE = DOMAIN + "user/delRole";
    /**
     * The path starts with a capital "User/" while UPLOAD_THUMB and others use "user/". Each
     * string is sent exactly as written, so keep the casing of each path when editing it.
     */
    public static final String GET_USERINFO = DOMAIN + "User/GetUserInfo";//获得用户信息
    public static final String EDIT_INFO = DOMAIN + "User/EditInfo";//编辑基础信息
    public static final String UPLOAD_THUMB = DOMAIN + "user/UploadUserPic";//上传头像
    public static final String CHANGE_USER = DOMAIN + "user/ChangeRole";//用户切换角色
    public static final String SUB_USER = DOMAIN + "user/UserListBySubNew";//获取认证小号/符合范围的认证小号
    public static final String POST_BANKINFO = DOMAIN + "bankInfo/add";//添加银行卡信息
    public static final String GET_BALANCE = DOMAIN + "User/GetUserMoney";//获得余额
    public static final String GET_ORDER_INFO = DOMAIN + "order/orderList";
    /**
     * Sits beside GET_ORDER_INFO as a separate constant with its own path, "newOrder/orderListV12"
     * against "order/orderList". A caller selects the version by which field it reads.
     */
    public static final String NEW_GET_ORDER_INFO = DOMAIN + "newOrder/orderListV12";
    public static final String NEW_GET_ORDER_VIEW = DOMAIN + "newOrder/orderView";//订单详情
    public static final String GET_HOMEPAGE_INFO = DOMAIN + "homePage/getPage";//v10首页
    public static final String GET_NEWHOMEPAGE_INFO = DOMAIN + "homePage/getPageV11";//v11首页
    public static final String GET_NEWNEWHOMEPAGE_INFO = DOMAIN + "homePage/getPageV14";//v14首页
    public static final String GET_NEWNEWNEWHOMEPAGE_INFO = DOMAIN + "homePage/getPageV16";//v16首页
    public static final String HOMEPAGE_ZHIBO = DOMAIN + "homePage/zhiBo";//首页直播

    public static final String GET_PAYVIEW_INFO = DOMAIN + "user/getPayViewInfo";
    public static final String GET_INVITE = DOMAIN + "invite/InviteCode";//获取邀请码和奖励
    public static final String POST_CreateOrder = DOMAIN + "order/CreateOrder";//提交预约订单
    public static final String CALL_TIME_USED = DOMAIN + "newOrder/duraction";//消耗通话时间
    public static final String UPDATE_SERVICE_TIME = DOMAIN + "orderSmart/updateOrder";//结束通话更新时间
    /**
     * CREATE_ORDER and CREATE_RECHARGE resolve to the same text, ".../app/orderSmart/CreateOrder".
     * Java interns equal string constants, so the two fields hold the same String object, yet each
     * is declared separately and editing one leaves the other unchanged.
     */
    public static final String CREATE_ORDER = DOMAIN + "orderSmart/CreateOrder";
    public static final String CREATE_RECHARGE = DOMAIN + "orderSmart/CreateOrder";//充值试提交订单
    public static final String PURCHASE_CREATE_ORDER = DOMAIN + "purchase/CreateOrder";//购买提交订单
    public static final String UPDATE_ORDER_STATUE = DOMAIN + "order/UpdateOrder";//订单支付结果反馈服务器
    public static final String GET_ORDER_STATU = DOMAIN + "order/OrderBySid";//查询订单状态，预防意外
    public static final String CREATE_SID = DOMAIN + "service/CreateService";//充值完毕申请sid
    public static final String GET_SERIVE = DOMAIN + "service/getService";//根据时间获取这个时间所有服务
    public static final String IM_LISTENER = DOMAIN + "newOrder/iMRequest";//im咨询创建订单返回添加当前会话用户的信息
    public static final String TRANSORDER = DOMAIN + "newOrder/transOrder";//拨打电话的预处理
    public static final String FOCUS_USER = DOMAIN + "follow/add";//关注用户
    public static final String MY_FOLLOW = DOMAIN + "follow/myFollow";//我的关注列表
    public static final String MY_FAN = DOMAIN + "follow/myFan";//我的粉丝列表
    public static final String MY_RELEASED = DOMAIN + "topic/myList";//我的发布列表
    /**
     * MY_RELEASED_DEL and DEL_RELEASED both resolve to ".../app/topic/delTopic". A change to that
     * server path has to be made in both declarations.
     */
    public static final String MY_RELEASED_DEL = DOMAIN + "topic/delTopic";//删除自己的贴子
    public static final String DEL_RELEASED = DOMAIN + "topic/delTopic";//删除贴子
    public static final String NEW_MY_ZONE = DOMAIN + "userZone/myZone";//我个人空间
    public static final String GET_NEW_CHAT = DOMAIN + "userZone/userChat";//用户空间聊天
    public static final String MY_LIKE_LIST = DOMAIN + "topic/myPraiseListNew";//我个人点过赞的列表
    public static final String MY_GIFT = DOMAIN + "gift/myGiftList";//我的礼物
    public static final String GIFT_PURCHASE = DOMAIN + "gift/giftPurchase";//购买礼物
    public static final String MY_ACCOUNT = DOMAIN + "newOrder/myClient";//我的客户
    public static final String DELETE_ACCOUNT = DOMAIN + "newOrder/delClient";//删除客户
    public static final String DEL_SERIVE = DOMAIN + "service/removeServices";
    public static final String DEL_MOBILE = DOMAIN + "user/delMobile";//解绑手机
    public static final String EDIT_MOBILE = DOMAIN + "user/editMobile";//编辑手机
    public static final String MY_PHONE = DOMAIN + "user/getMobile";//获取手机
    public static final String GET_USER_INFO_DETAIL = DOMAIN + "user/getUserExtra";
    public static final String MY_KEHU = DOMAIN + "newUser/clientCard";//用户版我的客户
    public static final String MY_GUANZHU = DOMAIN + "newUser/followCard";
    public static final String GET_REMARK = DOMAIN + "newUser/getUserRemark";//用户版获取用户备注名等信息
    public static final String SET_REMARK = DOMAIN + "newUser/setRemark";
    public static final String MY_GAINLIST = DOMAIN + "property/myGainList";//陪聊收入列表
    public static final String INCOME_PAGE = DOMAIN + "property/myProperty";//我的资产
    /**
     * The property endpoints come in versioned pairs, such as myGiftV12 against myGiftV16. Each
     * suffix is part of the path the server receives, so the two are distinct endpoints rather
     * than aliases.
     */
    public static final String MY_ZICHAN = DOMAIN + "property/myPropertyV16";//我的资产详情
    public static final String PROPERTY_ORDER = DOMAIN + "property/myOrderV12";//余额详情
    public static final String PROPERTY_GIFT = DOMAIN + "property/myGiftV12";//礼物收益
    public static final String PROPERTY_GIFTV16 = DOMAIN + "property/myGiftV16";//礼物收益
    public static final String ZICHAN_DETAIL = DOMAIN + "property/myGainListV16";//资产详情
    public static final String GET_USER_REPLY = DOMAIN + "comment/listByTheme";//或得主题回复
    public static final String ADD_COMMENT = DOMAIN + "topic/addComment";//留下评论
    public static final String REPORT_ADD = DOMAIN + "report/add";//补全资料并提交审核
    public static final String RELEASE = DOMAIN + "topic/add";//发贴
    public static final String UPDATE_TOPIC = DOMAIN + "topic/updateTopic";//更新贴子状态
    public static final String TOPIC_DETAIL = DOMAIN + "topic/viewTopicById";//贴子详情
    public static final String TOPIC_PRAISE = DOMAIN + "topic/praise";//贴子点赞
    public static final String TOPIC_DELPRAISE = DOMAIN + "topic/delPraise";//取消贴子点赞
    public static final String NEW_HOMEPAGE_LIST = DOMAIN + "topic/homeTopicList";//首页贴子列表
    public static final String NEW_HOMEPAGE_LONG_LIST = DOMAIN + "topic/homeTopicListV17";//首页贴子列表V17
    public static final String PINEAL_HUDONG = DOMAIN + "topic/myReplyedList";//和自己互动
    public static final String TIEZIPRAISE = DOMAIN + "topic/praiseComment";//评论点赞
    public static final String GIVE_GIFT = DOMAIN + "gift/add";//赠送礼物
    public static final String REPORT_NEED = DOMAIN + "report/demandReport";//报名约单
    public static final String SPECIAL_COMMENT = DOMAIN + "live/albumCommentList";// 专辑评论列表
    public static final String FOCUS_DYNAMIC = DOMAIN + "topic/focusTrends";
    public static final String LONG_LIST = DOMAIN + "topic/longList";//长文列表
    public static final String TOPIC_DATA = DOMAIN + "topic/viewArticleById";// 查看单个文章内容
    public static final String SEARCH_PERSON = DOMAIN + "search/searchSyn";//快捷搜索
    public static final String SEARCH_PERSON_RESPOND = DOMAIN + "search/respondSearch";//响应快捷搜索
    /**
     * Resolves to the same string as APPLY_LISTENER_ACTION further down, "newUser/applyListener".
     * Both fields must be edited together if that path changes.
     */
    public static final String USER_APPLY = DOMAIN + "newUser/applyListener";//申请成为陪聊师
    public static final String USER_APPLY_EDIT = DOMAIN + "User/editApplyInfo";//编辑资料
    public static final String GET_ZHIBO_CONMENT = DOMAIN + "live/commentList";//获取评论列表
    public static final String SEND_SPCEIAL_COMMENT = DOMAIN + "live/addAlbumComment";//发送评论
    public static final String ZHIBO_LIVE_ING = DOMAIN + "live/into";// 进入直播
    public static final String ZHIBO_LIVE_LEAVE = DOMAIN + "live/quick";// 离开直播
    public static final String GOLD_CONSUME = DOMAIN + "gold/consumeList";//获取消费记录
    public static final String GUOBI_TOPUP_RECORD = DOMAIN + "gold/rechargeList";//获取充值记录
    public static final String ZHIBO_INDEX = DOMAIN + "live/foreshow";//直播列表
    public static final String ZHIBO_DETAILS = DOMAIN + "live/liveView";//直播详情
    public static final String ALBUM_DETAILS = DOMAIN + "live/liveAlbumView";//专辑详情页
    public static final String SEARCH_HOT = "www.service.example/html/hotSearch/wordList.html";// 快捷搜索热词
    public static final String SEARCH_USER = DOMAIN + "search/user";// 搜索用户
    public static final String SEARCH_SERVICE = DOMAIN + "search/service";// 搜索服务
    public static final String SPECIAL_DETAILS = DOMAIN + "live/albumView";// 点播详情
    public static final String HOMEPAGE_LIST = DOMAIN + "topic/topicList";
    /**
     * Same text as PURCHASE_CREATE_ORDER, ".../app/purchase/CreateOrder". It is kept as a separate
     * field, so callers of either one see a change only if both declarations are updated.
     */
    public static final String REWARD_ = DOMAIN + "purchase/CreateOrder";
    /**
     * An absolute ".html" page under the site root rather than under DOMAIN's "/app/" path.
     * Changing DOMAIN does not move it.
     */
    public static final String COMBO_ = "http://www.service.example/html/orderIndex/combo.html";//套餐列表
    public static final String REFUND_ONE = DOMAIN + "order/refundOne";//申请退款
    public static final String NEW_REFUND_ONE = DOMAIN + "newOrder/tasteRefun";//体验退款
    public static final String PAY_BACK = DOMAIN + "newOrder/applyRefun";//申请退款
    public static final String REFUND_RECOMMEND = DOMAIN + "newOrder/commendListener";
    public static final String SET_ONLINE = DOMAIN + "newUser/setOnline";//设置在线
    public static final String NEWUSER_USERLIST_TEST = DOMAIN + "newUser/userListTest";//随叫随到异步第一次加载
    public static final String LISTENER_LIST = DOMAIN + "newUser/userListV13";//随叫随到异步加载点击
    public static final String NEWUSER_ADD_BOOK = DOMAIN + "newUser/addBook";//预约语音请求
    public static final String NEWUSER_ORDER_CURRENT = DOMAIN + "newOrder/orderCurrent";//是否有当前叫人的请求
    public static final String NEWUSER_UPDATE_LOGIN_TIME = DOMAIN + "newUser/updateLoginTime";//更新用户最后一次登录时间
    public static final String GET_withdrawinfo = DOMAIN + "withdraw/giftApplyList";//账户信息
    public static final String GET_withdraw = DOMAIN + "withdraw/giftApply";//提现钱包
    public static final String ZHIBO_MY_LIST = DOMAIN + "live/myV16";//我的直播列表
    public static final String RANDOM_CHAT_FIND = DOMAIN + "randomChat/lookforListener";//随机聊天查找用户
    public static final String RANDOM_CHAT_ACCEPT = DOMAIN + "randomChat/acceptInvi";//随机聊天接受和拒绝
    public static final String LISTENER_EDIT = DOMAIN + "newUser/getListenerEditInfo";//获取陪聊师表白编辑信息
    public static final String MESSAGE_LIST = DOMAIN + "Service/ServiceList";//获取电台底部信息
    public static final String SET_PACKAGE = DOMAIN + "package/setPackage";//设置包月新
    public static final String GET_PACKAGE = DOMAIN + "package/getPackage";//获取包月信息
    public static final String ZHIBO_SHARE = "http://www.service.example/index/liveShare&id=";//直播分享
    public static final String COMMENT_LIST = DOMAIN + "topic/commentList";//评论列表V10
    public static final String NEW_COMMENT_LIST = DOMAIN + "topic/commentListV17";//评论列表V17
    public static final String COMMENT_DEL = DOMAIN + "topic/delComment";
    public static final String DEL_VOICE = DOMAIN + "voice/deleteVoice";
    public static final String VOICE_MYLIST = DOMAIN + "voice/myList";//获取自己的语音列表
    public static final String DIANTAI_GIFT_LIST = DOMAIN + "zhibo/giftList";//直播礼物列表
    public static final String COMMENT_ADD = DOMAIN + "comment/add";
    public static final String HUODONG_LIST = DOMAIN + "checkIn/huodongList";
    /**
     * Both topic page constants end directly after "topic" with no separator or extension.
     * Whatever a caller appends is joined straight onto that word, so the caller supplies any
     * separator itself.
     */
    public static final String STATIC_TOPIC = "http://www.service.example/html/topic/topic";
    public static final String STATIC_TOPIC_V17 = "http://www.service.example/html/topicV17/topic";
    /**
     * Full ".html" addresses written out independently of DOMAIN. They share only the host text
     * with DOMAIN, so a host change must be repeated here.
     */
    public static final String GLOBAL_VAR = "http://www.service.example/html/config/list.html";
    public static final String UPDATE_VERSION = "http://www.service.example/html/updateApp/data.html";//版本更新信息
    public static final String SIGNIN = DOMAIN + "checkIn/add";//签到和恋爱基金
    public static final String LIVE_HOME = DOMAIN + "live/homePage";//电台首页信息
    public static final String LIVE_REC = DOMAIN + "live/rec";//电台请求录制
    public static final String LIVE_FINISH = DOMAIN + "live/recFinish";//电台结束录制
    public static final String VIP_NOTICE = DOMAIN + "assistant/inform";//推送新动态
    public static final String VISITOR_LIST = DOMAIN + "userZone/visitor";
    public static final String VISIT_ZONE = DOMAIN + "userZone/visitZone";
    public static final String SHARE_COUNT = DOMAIN + "userZone/countShare";//技能分享排行榜
    public static final String PHONE_ERROR_LOG = DOMAIN + "updateLog/write";//日志上传
    public static final String ADD_CLIENT = DOMAIN + "demand/addClient";
    public static final String FIND_NEED_PLAZA = DOMAIN + "demand/list";//约单广场数据
    public static final String RELEASENEED = DOMAIN + "demand/add";//发布约单
    public static final String RELEASENEED_NEW = DOMAIN + "demand/addV16";//发布约单
    public static final String RELEASE_SHOW_ORDER = DOMAIN + "topic/shareOrder";//晒单
    /**
     * Unlike the share constants around it, this one and QIUZHU_SHARE end without a trailing
     * parameter name. Used as written, they produce a finished address rather than a prefix.
     */
    public static final String RETURN_SHOW_ORDER = "http://www.service.example/index/returnShowOrder";//晒单
    /**
     * The caller appends an order identifier after "orderId=". For example, a value of 1001 gives
     * ".../index/showOrder&orderId=1001".
     */
    public static final String ORDER_SHARE = "http://www.service.example/index/showOrder&orderId=";//晒单接口
    public static final String RECORD_SHARE = "http://www.service.example/index/zhiboShare&id=";//直播回访分享
    /**
     * Holds the same text as LONG_STORY in the article section below, both ending in "&id=".
     * Either one yields an identical address once an id is appended.
     */
    public static final String ARTICLE_SHARE = "http://www.service.example/index/article&id=";//文章分享
    public static final String TOPIC_SHARE = "http://www.service.example/index/share&id=";//命题分享
    public static final String QIUZHU_SHARE = "http://www.service.example/index/DemandShare";//约单分享
    public static final String SHARDSUCCEED = DOMAIN + "checkIn/activityPacket";
    public static final String REDPACKET = DOMAIN + "checkIn/sendPacket";
    public static final String SEND_NEED_COMMENT = DOMAIN + "demand/addComment";//约单评论
    public static final String COMMENT_IS_PAY = DOMAIN + "demand/commentIsPay";//约单支付
    public static final String MY_NEED_FIND = DOMAIN + "demand/my";//我的约单
    public static final String MY_NEED_DELETE = DOMAIN + "demand/delete";//删除约单
    public static final String CLOSE_NEED = DOMAIN + "demand/close";//关闭约单
    /**
     * Duplicates USER_APPLY's path. Both constants resolve to ".../app/newUser/applyListener".
     */
    public static final String APPLY_LISTENER_ACTION = DOMAIN + "newUser/applyListener";//申请成为陪聊师
    public static final String LISTENER_UPGRADE_ACTION = DOMAIN + "newUser/listenerUpgrade";//陪聊师升级
    public static final String UPLOAD_IDENTITY_PIC_ACTION = DOMAIN + "newUser/uploadIdentityPic";//上传身份证
    /**
     * These share prefixes end in "uid=", so the caller appends a user identifier. The agent share
     * address sits under "/agent/" and the app invite under "/share/", not "/index/".
     */
    public static final String LISTENER_SHARE = "http://www.service.example/index/shareZone&uid=";//陪聊师空间分享
    public static final String ANSWER_VOICE_ACTION = DOMAIN + "newUser/answerVoice";//录制语音
    public static final String SPOKESMAN_APPLY = DOMAIN + "agent/applyAgent";//申请代言人
    public static final String SPOKESMAN_SHARE = "http://www.service.example/agent/index&uid=";//推广代言人分享
    public static final String APP_SHARE = "http://www.service.example/share/invite&uid=";//app推广分享
    public static final String SPOKESMAN_CHECK_MOBILE = DOMAIN + "agent/checkMobile";//申请代言人判断手机号
    public static final String SPOKESMAN_INFO = DOMAIN + "agent/agentHome";//首页信息
    public static final String SPOKESMAN_INCOME = DOMAIN + "agent/myIncome";//我的收益，直接订单
    public static final String SPOKESMAN_WITHDRAW = DOMAIN + "agent/withdraw";//体现
    public static final String SPOKESMAN_INCOME_TWO = DOMAIN + "agent/subIncome";//我的收益，二级
    public static final String SPOKESMAN_OFFLINE = DOMAIN + "agent/subuserList";//我的代言用户列表
    public static final String SPOKESMAN_EXTRACT_CASH = DOMAIN + "agent/agentFinance";
    public static final String SPOKESMAN_ORDERLIST = DOMAIN + "agent/orderList";//代言人提成
    public static final String SETING_SWITCHLIST = DOMAIN + "switch/switchList";//设置开关
    public static final String BALANCE_WITHDRAW = DOMAIN + "withdraw/balanceWithdraw";//余额提现
    public static final String WITHDRAW_GIFT = DOMAIN + "withdraw/rewardWithdraw";//奖励提现
    public static final String WITHDRAW_GIFTV16 = DOMAIN + "withdraw/rewardWithdrawV16";//奖励提现
    public static final String UPDATE_STATUS = DOMAIN + "service/updateStatus";//订单状态改变
    public static final String BANKINFO = DOMAIN + "bankInfo/infoByUid";//银行卡信息
    public static final String SYSTEM_ZHULI_CHANGE = DOMAIN + "assistant/systemAssist";//系统切换助理
    public static final String ZHULI_CHANGE = DOMAIN + "assistant/change";//切换助理
    public static final String ZHULI_INVITE = DOMAIN + "assistant/invite";//邀请助理
    public static final String ZHULI_LIEBIAO = DOMAIN + "assistant/list";//助理列表
    /**
     * ZHULI_MODIFY and ZHULI_XIUGAI both resolve to ".../app/assistant/audit". They are two names
     * for one server path.
     */
    public static final String ZHULI_MODIFY = DOMAIN + "assistant/audit";//助理审核
    public static final String ZHULI_TUIJIAN = DOMAIN + "assistant/commend";//推荐助理
    public static final String ZHULI_XIUGAI = DOMAIN + "assistant/audit";//助理审核
    /**
     * Uses the "withdraw/" prefix, while UPLOAD_IDENTITY_PIC_ACTION uses "newUser/". They are
     * different server paths despite the similar upload purpose, so one cannot stand in for the
     * other.
     */
    public static final String UPLOAD_IDENTITY = DOMAIN + "withdraw/uploadIdentityPic";//上传银行卡身份证
    public static final String GET_FINANCE_INFO = DOMAIN + "finance/myFinanceList";//新版明细和账单
    /**
     * Versioned counterpart of GET_FINANCE_INFO. Only the "V16" suffix differs, and it is part of
     * the path.
     */
    public static final String ZHANGDAN_JILU = DOMAIN + "finance/myFinanceListV16";//账单记录
    public static final String ORDER_FINISH = DOMAIN + "orderSmart/orderFinishV12";//结束订单
    /**
     * Uses the "orderGold/" prefix, while ORDER_FINISH uses "orderSmart/...V12". The two finish
     * endpoints are separate paths.
     */
    public static final String ORDER_GUOBI_FINISH = DOMAIN + "orderGold/orderFinish";//结束订单
    public static final String OFFLINE_NOTIFICATION = DOMAIN + "notice/OfflineNoticeNew";//离线消息通知
    public static final String GET_GIFTNUM_INFO = DOMAIN + "withdraw/giftInfoByUid";
    public static final String NEED_PLAZA_COMMENT = DOMAIN + "demand/commentList";//约单回复列表
    public static final String SEND_SYSMSG = DOMAIN + "newUser/sentSysMsg";//发送系统通知
    public static final String ADD_AUDIO = DOMAIN + "voice/introVoice";
    public static final String ADD_AUTH_AUDIO = DOMAIN + "voice/voiceVerify";
    public static final String VOICE_CHOSE = DOMAIN + "voice/editChoose";//修改当前语音
    public static final String GET_coupon = DOMAIN + "userPromoCode/myPromoCode";//我的优惠码
    public static final String GET_take_coupon = DOMAIN + "userPromoCode/add";//领取优惠码
    public static final String GET_feedback = DOMAIN + "feedback/add";//意见反馈

    /**
     * im修改上线
     */
    public static final String LOGOUT_APP = DOMAIN + "user/updateOffline";//用户掉线
    /**
     * The three sale-info constants share the upper-case "AD/" prefix. Keep that casing when
     * adding to the group.
     */
    public static final String AD_GET_SALE_INFO = DOMAIN + "AD/getSaleInfo";//销售信息
    public static final String AD_GET_SALE_HISTORY = DOMAIN + "AD/getSaleHistory";//销售信息
    public static final String AD_GET_SALE_CLICKRATE = DOMAIN + "AD/getSaleClickrate";//销售信息

    /**
     * 群聊
     */
    public static final String CHAT_GROUP_BUILD = DOMAIN + "chatGroup/add";//聊天分组
    /**
     * The group endpoints sit under "chatGroup/", except CHAR_VIDEO_CLOSE under "videoCall/" and
     * the three report constants under "report/". Their section placement does not imply a shared
     * prefix.
     */
    public static final String CHAT_GROUP_APPLY = DOMAIN + "chatGroup/apply";//申请
    public static final String CHAT_GROUP_LIST = DOMAIN + "chatGroup/my";//群聊列表/我加入的群列表
    public static final String CHAT_GROUP_INFO = DOMAIN + "chatGroup/groupInfo";//群聊群资料
    public static final String CHAT_GROUP_NOTICE_INFO = DOMAIN + "chatGroup/announce";//群聊公告信息
    public static final String CHAR_FORBID = DOMAIN + "chatGroup/forbidChar";//群内禁言
    public static final String CHAR_VIDEO_CLOSE = DOMAIN + "videoCall/videoPause";//视频暂停
    public static final String GROUP_RENAME = DOMAIN + "chatGroup/editName";//群内修改群昵称
    public static final String GROUP_QUIT = DOMAIN + "chatGroup/quitGroup";//退群
    public static final String GROUP_DELETE = DOMAIN + "chatGroup/deleteMember";//踢人
    public static final String GROUP_MEMBERS = DOMAIN + "chatGroup/memberList";//群成员列表
    public static final String GROUP_FREEZE = DOMAIN + "chatGroup/block";//群屏蔽/冻结
    public static final String GROUP_APPLY = DOMAIN + "chatGroup/audit";//群申请
    /**
     * USER_INFORM, GROUP_INFORM and CHAT_INFORM carry the same trailing comment but resolve to
     * three different paths: ChatReport, clusterReport and groupReport.
     */
    public static final String USER_INFORM = DOMAIN + "report/ChatReport";//用户举报
    public static final String GROUP_INFORM = DOMAIN + "report/clusterReport";//用户举报
    public static final String CHAT_INFORM = DOMAIN + "report/groupReport";//用户举报
    public static final String IM_SWITCH = DOMAIN + "switch/switch";//类型判断
    public static final String CHECk_LAHEI_STATUS = DOMAIN + "blackList/GetStatus";//拉黑状态
    /**
     * The path includes a "_new" suffix and mixed casing ("blackList/ShieldUser_new"). It must be
     * kept exactly as written.
     */
    public static final String LAHEI_ = DOMAIN + "blackList/ShieldUser_new";//拉黑用户


    /**
     * 电台
     */
    public static final String ZHIBO_LIVE_PRAISE = DOMAIN + "live/praise";// 带播去点赞
    public static final String ZHIBO_LIVE_PAUSE = DOMAIN + "live/pause";// 电台暂停
    public static final String ZHIBO_LIVE_CLOSE = DOMAIN + "live/finish";// 结束录制
    public static final String ZHIBO_LIVE_GIFT_LIST = DOMAIN + "live/gift";// 直播礼物列表
    public static final String ZHIBO_CONMENT = DOMAIN + "live/addComment";// 直播评论
    public static final String ZHIBO_BLOCK = DOMAIN + "report/liveReport";// 直播举报
    public static final String ZHIBO_BLACKLIST = DOMAIN + "live/block";// 直播拉黑
    public static final String ISLIVE = DOMAIN + "live/isLive";//查询当前用户是否为电台
    public static final String LONGSTORY_LIVE = DOMAIN + "live/liveStatus";//电台状态
    /**
     * An absolute page address independent of DOMAIN, in the same site "html/" tree as COMBO_ and
     * GLOBAL_VAR.
     */
    public static final String RIGHT_LAW = "http://www.service.example/html/commend/index.html";
    public static final String ISPAYMENT = DOMAIN + "live/isPayment";
    /**
     * APPLY_LIVE and APPLY_LIVE_V16 are separate endpoints told apart only by the "V16" suffix.
     */
    public static final String APPLY_LIVE = DOMAIN + "live/apply";//申请直播号
    public static final String APPLY_LIVE_V16 = DOMAIN + "live/applyV16";//申请直播号
    public static final String GET_AUDIO = DOMAIN + "zhibo/getAudio";//文本转语音

    /*
     * 文章
     */
    public static final String LONG_STORY = "http://www.service.example/index/article&id=";//文章详情

    /**
     * Ends with a bare "&" and no parameter name. The caller must append both the name and the
     * value, for example "name=value", to complete the address.
     */
    public static final String GROUP_SHARE = "http://www.service.example/index/groupShare&";//群分享

    /**
     * 升级 v1 v2 v3
     */
    public static final String PROPERTY_0 = "http://www.service.example/html/listenerIndex/detail_normal.html";//等级提升Normal
    /**
     * The level pages differ only in file name: detail_normal, detail_v1 and detail_v2 under
     * "html/listenerIndex/". Adding a level means adding a constant with the matching file name.
     */
    public static final String PROPERTY_1 = "http://www.service.example/html/listenerIndex/detail_v1.html";//等级提升1
    public static final String PROPERTY_2 = "http://www.service.example/html/listenerIndex/detail_v2.html";//等级提升2
}
