/*
 * Gathers two kinds of constants: String keys for values stored through SPUtil, and int codes for
 * activity requests and results. In the shown code, "mid" is read as the login user ID and
 * "alib_uid" is read when the chat title bar builds an IMKit. LOGINUSERNAME and USERNAME share the
 * key "userName", so they read and write the same stored value.
 */
package com.dravodex.bang.base;

public interface UserCode {
    /**
     * 默认城市
     */
     String LOCATIONCITY="locationCity";
    /**
     *默认目的地
     */
     String MUDIDICITYTO="mudidiCIty";
    /**
     * 是否是第一次打开
     */
    String ISONEOPEN="isOne";
    /**
     * 搜索列表
     */
    String SEARCHTO="search";
    /**
     * 首页
     */
    String INDEXTO="index";
    /**
     * 登录
     */
    String LOGIN="login";
    /**
     * 履行中返回个数
     */
    String IMCOUMT="imCount";
    /**
     * 登录阿里id
     */
    String LOGINSAYUSERID="alib_uid";
    /**
     * 阿里旅客帮id
     */
    String LOGINALITREU="alib_login";

    /**
     * Every int code in this interface is distinct, from 1 up to 2457, so a handler switching over
     * several of them never has two cases with the same value.
     */
    int LOGINSAY=2456;
    /**
     * 旅客帮登录id
     */
    String LOGINUSERID="mid";
    /**
     * 旅客帮登陆id
     */
    String LOGINMSGUSERID="alib_msg";
    /**
     * 登陆成功后跳转供给用户拿数据
     */
    String LOGINUSERNAME="userName";
    /**
     * 用户的tel
     */
    String USERPHONE="userPhone";
    /**
     * 通知是否是头像
     */
    boolean iconShow=true;
    /**
     * 登陆密码MD5
     */
    String USERLOGINMD5PSW="md5Psw";
    /**
     * 登陆成功后跳转供给用户拿数据
     */
    String USERNAME="userName";
    /**
     * 用户的邮箱
     */
    String USEREMAIL="Email";
    /**
     * 个人邮箱认证的状态
     */
    String USERVSTATUS="Vstatus";
    /**
     * 向导认证的状态
     */
    String USERGUIDETYPE="userGuideType";
    /**
     * 用户类型
     */
    String USERTYPE="userType";

    int TOLINE=3;
    /**
     * 旅行社人数
     */
    int TOPERSON=4;
    /**
     * 选择城市结果码
     */
    int CHOOSECITYSEND=1;
    /**
     * 选择城市返回码
     */
    int CHOOSECITYGET=2;
    /**
     * 离线查询详情返回码
     */
    int LINEOFFECDETAIL =16;
    /**
     * 手绘线路列表详情
     */
    int LINGLINEDETAIL =27;
    /**
     * 首页列表详情
     */
    int INDEXLISTDETAIL =26;

    /**
     * 首页Banner
     */
    int INDEXBANNER =28;
    /**
     * 向导对用户评价内容请求返回码
     */
    int RETURNEVALUCONTENT=29;

    /**
     * 登录页面选择的用户
     */
    int LOGINRESULTUSER=2457;
    /**
     * 登录页面登录成功跳
     */
    int LOGINRESULT=1638;
    /**
     * 获取当前的绑定银行卡名称
     */
    int GETBANKCARNAME =42;
    /**
     * 将银行卡名称返回去
     */
    int RETURNBANKCARNAME =43;
    /**
     * 车票优惠券详情中去购买
     */
    int CAROFFECDETAILBUY =44;
    /**
     * 车票优惠券详情
     */
    int CAROFFECDETAIL =45;

    /**
     * RETURNCOUNTYREQ and RETURNCOUNTYRES differ by one, like the CHOOSECITYSEND and CHOOSECITYGET
     * pair and the GETBANKCARNAME and RETURNBANKCARNAME pair.
     */
    int RETURNCOUNTYREQ =58;

    int RETURNCOUNTYRES =59;
}
