/*
 * Collects route path strings as compile-time constants, one per destination, grouped into
 * numbered sections. Paths within a section mostly share a first segment such as login/, home/,
 * loca/, fun/, dial/ or me/. Because each member is a const val, its string is inlined into every
 * referencing call site, so changing a value takes effect only after dependent modules are
 * recompiled. The object holds no state and needs no initialization order.
 */
package com.pelletra.common.constants

/**
 * Every value declared in this object is distinct, so no two constants resolve to the same path.
 */
object Router {


    /**
     * 1、 App模块路由
     */
    const val SPLASH_INDEX = "app/splash"//启动页
    const val GUIDE_INDEX = "app/guide"//引导页
    const val MAIN_INDEX = "app/main"//app主页
    const val COMMON_WEB = "common/web"//通用web网页


    /**
     * 2、 登录模块路由（login）
     */
    const val LOGIN_SINGLE_INDEX = "login/single"//单设备列表
    /**
     * The login section mixes single-segment paths like login/login with deeper ones like
     * login/reset/password. Each is matched as a whole string.
     */
    const val LOGIN_INDEX = "login/login"//登录界面
    const val LOGIN_MODIFY_INDEX = "login/modify"//修改密码
    const val LOGIN_PASSWORD_INDEX = "login/password"//修改密码（修改为手机号和密码）
    const val LOGIN_REGISTER_INDEX = "login/register"//注册
    const val LOGIN_FAMILY_INDEX = "login/family"//加入家庭
    const val BIND_INDEX = "login/bind"//绑定设备
    const val LOGIN_RESET_PASSWORD_INDEX = "login/reset/password"//重置密码（找回密码）
    const val LOGIN_CODE_INDEX = "login/code"//验证码
    const val LOGIN_RETRIEVE_INDEX = "login/retrieve"//找回密码

    /**
     * 3、 聊天模块路由（wechat）
     */
    const val CHAT_INDEX = "wechat/main/index"//聊天首页
    /**
     * CHAT_INDEX uses the wechat/ prefix, while the other entries in this section use chat/.
     */
    const val CHAT_REPORT_INDEX = "chat/report"//报告首页
    const val CHAT_REPORT_DETAILS_INDEX = "chat/report/details"//报告详情首页
    /**
     * This constant holds chat/new/friends, and CHAT_NEW_FRIENDS below holds chat/add/friends.
     * Choose by the string value, not by the name.
     */
    const val CHAT_ADD_FRIENDS_INDEX = "chat/new/friends"//新朋友
    const val CHAT_NEW_FRIENDS = "chat/add/friends"//添加新朋友


    /**
     * 4、 首页模块路由（home）
     */
    const val HOME_BINDING_INDEX = "home/binding"//绑定首页
    const val HOME_BINDING_MESSAGE_INDEX = "home/bind/message"//设备信息页面
    const val HOME_BIND_LIST_INDEX = "home/bind/list"//绑定列表
    const val HOME_BABY_RELATION_INDEX = "home/baby/relation"//选择孩子关系
    const val HOME_BABY_DETAILS_INDEX = "home/baby/details"//编辑孩子信息
    const val HOME_CONTACTOR_INDEX = "home/contactor"//选择联系人
    const val HOME_BROADCAST_INDEX = "home/broadcast"//设置广播名称
    const val HOME_BIND_QRCODE_INDEX = "home/bind/qrcode"//二维码页面
    const val SCAN_INDEX = "home/scan"//扫描页面
    const val HOME_NOTICE_INDEX = "home/notice"//注意事项
    const val HOME_IMPORT_CONTACTOR_INDEX = "home/import/contactor"//导入联系人
    const val HOME_ADD_CONTACTOR_INDEX = "home/add/contactor"//添加联系人（手表电话通讯录）
    /**
     * HOME_FAMILY_INDEX, HOME_WATCH_PHONE_INDEX and the detection entries share the home/add/
     * prefix with HOME_ADD_CONTACTOR_INDEX. Their full paths still differ.
     */
    const val HOME_FAMILY_INDEX = "home/add/family"//添加群成员
    const val HOME_WATCH_PHONE_INDEX = "home/add/watchPhone"//手表电话
    const val HOME_DETECTION_INDEX = "home/add/detection"//检测报告设置
    /**
     * This path extends the one above by /details, so both must be kept as separate exact strings.
     */
    const val HOME_DETECTION_DETAILS_INDEX = "home/add/detection/details"//检测报告详情
    const val HOME_HEART_RATE_INDEX = "home/heart/rate"//心率
    const val HOME_HEART_MOOD_INDEX = "home/mood"//心理指数
    const val HOME_OXYGEN_INDEX = "home/oxygen"//氧气设置

    /**
     * 5、 定位模块路由（loca）
     */
    const val LOCA_MAP_CORRECTION_INDEX = "loca/map/correction"//校正定位
    /**
     * Location paths fall into two groups: loca/map/... and single-level loca/... entries such as
     * loca/rate and loca/fence.
     */
    const val LOCA_MAP_RECTIFY_RECORD_INDEX = "loca/map/rectify/record"//校正记录
    const val LOCA_TRAJECTORY_INDEX = "loca/trajectory"//位置轨迹
    const val LOCA_START_TRAJECTORY_INDEX = "loca/start/trajectory"//开始轨迹查询
    const val LOCA_MAP_INDEX = "loca/map"//地图
    const val LOCA_MAP_FENCE_INDEX = "loca/map/fence"//电子地图围栏列表
    const val LOCA_MAP_ADDRESS_INDEX = "loca/map/address"//地址输入
    const val LOCA_RATE_INDEX = "loca/rate"//频率设置
    const val LOCA_FENCE_INDEX = "loca/fence"//电子地图围栏设置
    /**
     * 6、 功能模块路由（fun）
     */
    const val FUN_SOS_INDEX = "fun/sos"//第三方设备提醒
    const val FUN_DISABLE_INDEX = "fun/disable"//禁用设置
    const val FUN_COURSE_INDEX = "fun/course"//课程表
    const val FUN_COURSE_EDIT_INDEX = "fun/course/edit"//课程表修改
    const val FUN_CALL_REMINDER_INDEX = "fun/call/reminder"//来电提醒
    const val FUN_DISABLE_SETTING_INDEX = "fun/disable/setting"//禁用设置修改设置
    const val FUN_INTERCEPT_INDEX = "fun/intercept"//拦截设置
    const val FUN_APP_MANAGER_INDEX = "fun/app_manager"//app管理
    const val FUN_APP_DISABLE_INDEX = "fun/app/disable"//禁用Apk
    const val FUN_WECHAT_CONTACT_INDEX = "fun/wechat/contact"//微信联系人
    const val FUN_SMS_ALERTS_INDEX = "fun/sms/alerts"//短信提醒
    const val FUN_SHUTDOWN_INDEX = "fun/shutdown"//定时开关机
    const val FUN_FIXED_TIME_INDEX = "fun/fixed/time"//定时开关机设置
    const val FUN_FIRMWARE_INDEX = "fun/firmware"//手表固件
    const val FUN_MESSAGE_INDEX = "fun/message"//消息控制
    const val FUN_MESSAGE_PUSH_INDEX = "fun/message/push"//消息控制应用推送
    const val FUN_WATCH_UPGRADE_INDEX = "fun/watch/upgrade"//手表升级
    const val FUN_WATCH_UPGRADE_SETTING_INDEX = "fun/watch/upgrade/setting"//手表升级设置
    const val FUN_TEMPERATURE_INDEX = "fun/temperature"//体温设置
    /**
     * The name starts with LOCK_, but the value sits under fun/, like its neighbours.
     */
    const val LOCK_FIXED_POWER = "fun/fix/power"//定点开关机
    const val LOCK_SCREEN_PASSWORD = "fun/lock/password"//锁屏密码
    const val FUN_FIND_WATCH_INDEX = "fun/find/watch"//手表在哪
    const val FUN_REPLACEMENT_INDEX = "fun/replacement"//一键转移
    const val FUN_REPLACE_UNBIND_INDEX = "fun/replacement/unbind"//一键转移解绑
    const val FUN_BLE_SEARCH_INDEX = "fun/ble/search"//蓝牙设备
    const val FUN_BLE_SCAN_INDEX = "fun/ble/scan"//蓝牙扫描
    const val FUN_BLE_MY_DEVICES_INDEX = "fun/ble/mydevices"//我的设备
    const val FUN_NEW_MESSAGE_INDEX = "fun/new/message"//老人手表响铃
    const val FUN_MONITOR_INDEX = "fun/monitor"//音视频监控
    const val FUN_STEP_COUNT_INDEX = "fun/step/count"//儿童步数
    /**
     * These two entries share their trailing comment with FUN_STEP_COUNT_INDEX but resolve to
     * different paths (target, history).
     */
    const val FUN_STEP_TARGET_INDEX = "fun/step/target"//儿童步数
    const val FUN_STEP_HISTORY_INDEX = "fun/step/history"//儿童步数
    const val FUN_STEP_RANK_INDEX = "fun/step/rank"//儿童步数排行榜
    const val FUN_GUARDIAN_INDEX = "fun/guardian"//爷爷进度控制
    /**
     * This path nests under fun/guardian, so it is a separate destination from the one above.
     */
    const val FUN_GUARDIAN_INFO_INDEX = "fun/guardian/info" //爷爷进度控制

    /**
     * 7、 表盘模块路由（dial）
     */
    const val DIAL_MAKE_INDEX = "dial/make"//表盘制作
    /**
     * Dial editing paths sit under dial/ with one or two further segments.
     */
    const val DIAL_COLOR_PICKER_INDEX = "dial/color/picker"//表盘颜色挑选
    const val DIAL_POSITION_EDIT_INDEX = "dial/position/edit"//表盘位置微调
    const val DIAL_BG_EDIT_INDEX = "dial/bg/edit"//表盘背景编辑
    const val DIAL_HISTORY_INDEX = "dial/history"//本地表盘历史
    /**
     * 8、 会员模块路由（member）
     */
    const val ME_USE_INDEX = "me/use"//使用说明

    /**
     * The member section mixes prefixes: me/, main/ and theme/ all appear below.
     */
    const val ME_ABOUT_INDEX = "me/about"//关于

    const val MAIN_PROMPT_INDEX = "main/prompt"//提示页面

    /**
     * String matching is case-sensitive, so callers must use the capital C exactly as written
     * here.
     */
    const val MAIN_CANCELLATION_INDEX = "main/Cancellation"//注销

    /**
     * Both theme entries use the theme/ prefix even though they sit in the member section.
     */
    const val THEME_INDEX = "theme/details" //主题详情页面

    const val THEME_BUY_INDEX = "theme/buy" //主题购买

    const val ME_INFO_INDEX = "me/info"//个人信息

    const val ME_TRANSFER_INDEX = "me/transfer" //钻石转赠管理

    const val ME_WALLET_INDEX = "me/wallet" //钱包

    const val ME_WATCH_DIAMOND_INDEX = "me/watch/diamond" //钻石和提审管理

    const val ME_DIAMOND_INDEX = "me/diamond" //钻石充值

    /**
     * The diamond paths nest: me/diamond/log extends me/diamond.
     */
    const val ME_DIAMOND_LOG_INDEX = "me/diamond/log" //钻石中心

    const val ME_MEMBER_INDEX = "me/member" //会员

    /**
     * This path nests under me/member, so the two are distinct destinations.
     */
    const val ME_MEMBER_LIST_INDEX = "me/member/list" //成员列表

    const val ME_ROLE_INDEX = "me/role" //角色管理

    const val ME_COUPON_INDEX = "me/coupon" //我的兑换卷

    const val ME_SETTING_INDEX = "me/setting" //设置

    const val ME_DIAL_LIST_INDEX = "me/dial/list" //表盘

    const val ME_HEALTH_INDEX = "me/health" //健康设置

    const val ME_PURCHASE_INDEX = "me/purchase" //购买记录

    /**
     * This is the only entry without a trailing comment. Its value places it under me/help/.
     */
    const val ME_RICH_INDEX = "me/help/rich"


}
