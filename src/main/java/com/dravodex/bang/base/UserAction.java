/*
 * Holds the action names the app sends to its backend, one string per request type, placed under
 * the "action" key of a JSON body the way httpPost in the chat title bar sends ADDCONTACTS. As
 * interface fields they are implicitly public static final and are inlined into callers at compile
 * time, so editing a value needs every user recompiled. Several names map to the same string:
 * CANCELCOLLECTION and DELCOLLECTION both send "delCollect2", GETLINECITYS and GETCITYS both
 * "getDestination", and GETLINGLINEDETAIL and GETLINEDETAIL both "getLine". SETUSERINFO,
 * SETTINGLOGINPSW and EDTLOGINPASSWORD all send "setuser".
 */
package com.dravodex.bang.base;

/**
 * Names that share a string produce identical action values, so requests built from them differ
 * only in their other JSON fields. Giving one of those names a new value changes only the calls
 * that use that name, not the ones using its twins. UserAction.LOGIN and UserCode.LOGIN both hold
 * "login" but sit in separate interfaces, so a change to one leaves the other as it is.
 */
public interface UserAction {
    /**
     * 登录
     */
    String LOGIN = "login";
    /**
     * 注册账号手机验证
     */
    String VERIFYPHONECODE="verifycode";
    /**
     * 检验此手机可以注册
     */
    String ISPHONECANHAVE="existuser";
    /**
     * 发送验证码
     */
    String SENDPHONECODE="sendcode";
    /**
     *第三方登录没有账号添加个账号
     */
    String ADDPHONEUSER="adduser";
    /**
     *判断是否有账号
     */
    String LOGINISHAVE="getuser";
    /**
     * 添加收藏
     */
    String ADDCOLLECTION="addCollect";
    /**
     * 判断产品是不是已经被收藏
     */
    String ISCOLLECTION="getisCollect";
    /**
     * 判断用户是不是已经购买了这个商品
     */
    String SEARCHISGETBUY="getisbuy";
    /**
     * 获取收藏列表
     */
    String GETCOLLECTION="getCollects";
    /**
     * 取消收藏
     */
    String CANCELCOLLECTION="delCollect2";
    /**
     * 删除收藏
     */
    String DELCOLLECTION="delCollect2";
    /**
     * 获取所有线路
     */
    String GETMYLINELIST="getMyLine";
    /**
     *保存修改后的线路
     */

    String SETMYLINEDATA="setMyLine";
    /**
     *删除线路
     */
    String DELETEMYLINEDATA="delroute";
    /**
     *
     * 根据自身的目的地获取达到该目的地的交通方式
     */
    String GETLINECITYS="getDestination";
    /**
     *根据起点获取终点
     */
    String GETCITYS="getDestination";
    /**
     * 获取交通方式或者人数或者线路
     */
    String GETLINEANDPERSON="getMemberLines";
    /**
     * 获取首页的数据
     */
    String GETHOMEDATA="getHomeDatas";
    /**
     * 首页搜索点击搜索返回的数据
     */
    String SEARCHGETDATA="getSearchDatas";
    /**
     * 首页搜索出来全城热搜标签值
     */
    String GETSEARCHTAGS="getHotKeyWords";
    /**
     * 首页点击某个分类显示的列表数据
     */
    String GETHOMELIST="getMoreSpreads";
    /**
     * 获取单个页面的数据
     */
    String GETGETSINGLEPAGES="getsinglepages";
    /**
     * 获取手绘线路列表
     */
    String GETLINGLINELIST="getRecLines";
    /**
     * 获取手绘线路详情
     */
    String GETLINGLINEDETAIL="getLine";
    /**
     * 提交问题
     */
    String ADDPROBLEM="addAssistance";
    /**
     * 获取问题列表
     */
    String GETGELPMELIST="getAssistances";
    /**
     * 设置问题
     */
    String HELPMEGETLINE="setAssistances";
    /**
     *获取用户信息
     */
    String GETUSERINFO="getMyDatas";
    /**
     * 获取线路详情
     */
    String GETLINEDETAIL="getLine";
    /**
     * 下单
     */
    String ADDORDER="addorder";
    /**
     * 订单详情
     */
    String GETORDERINFO="getMyOrder";
    /**
     * 我的订单
     */
    String GETMYORDERS="getMyOrders";
    /**
     * 我的拼团
     */
    String GETMYTEAMORDERS="getMyTeam";
    /**
     * 我的拼团详情
     */
    String GETTEAMORDERINFO="getTeamDetail";
    /**
     * 设置拼团详情
     */
    String SETTEAMORDERINFO="setTeamOrder";
    /**
     * 推荐手绘线路提交
     */
    String ADDLINESUBMIT ="addRLines";
    /**
     * 推荐手绘线路修改
     */
    String SETLINESUBMIT ="setRLines";
    /**
     * 手绘线路详情的评论
     */
    String HELPMECOMMENT="addDiscuss";
    /**
     * 获取图片
     */
    String GETPHOTO="getPhoto";
    /**
     *获取我的旅客帮数据
     */
    String GETMYMONEY="getMyBalance";
    /**
     *申请向导
     */
    String APPLYGUIDE="applyguide";
    /**
     *获取用户银行卡列表
     */
    String GETUSERBANKCARS="getMyBank";
    /**
     * 获取银行卡名字
     */
    String GETBANKCARNAME="getBankName";
    /**
     * 删除银行卡
     */
    String DELNEWBANKCAR="delMyBank";
    /**
     * 添加新的银行卡
     */
    String ADDNEWBANKCAR="addMyBank";
    /**
     *设置修改用户信息
     */
    String SETUSERINFO="setuser";
    /**
     * 设置用户背景图片
     */
    String SETUSERBG="setMyPhoto";
    /**
     * 上传图片
     */
    String UPDATAIMG="addfile";
    /**
     * 保存设置修改用户信息
     */
    String SETTINGLOGINPSW="setuser";
    /**
     *设置支付密码
     */
    String SETTINGPAYPSW="setPinNumber";
    /**
     *获取修改登录密码前验证旧密码
     */

    String GETVERIFYOLDPSW="getValidate";
    /**
     *设置修改登录密码
     */
    String EDTLOGINPASSWORD="setuser";
    /**
     * 查询是否设置支付密码
     */
    String GETISPAYPSW="getPinType";
    /**
     * 设置提现
     */
    String GETBALANCE="setWithdraw";
    /**
     * 提交反馈意见
     */

    String SUBMITFEEDBACK="addfeedback";
    /**
     * 获取我的问题列表
     */
    String GETMYQUESTIONTION="getMyAssis";

    /**
    删除我的问题
     */
    String DELMYQUESTIONTION="delMyAssis";
    /**
     * 获取标签数据
     */
    String GETUSERTAGS="getTagDatas";
    /**
     * 添加用户标签
     */

    String ADDUSERTAGS="addTag";
    /**
     * 删除图片
     */
    String DELECTHOTO="delPhotos";
    /**
     *添加图片
     */
    String DADDPHOTO="addImg";
    /**
     * 删除用户标签
     */
    String DELUSERTAGS="delTag";
    /**
     *添加评论
     */
    String ADDLINECOMMENT="addcomment";
    /**
     *添加线路
     */
    String ADDRECLINE="addRecLine";
    /**
     * 订单完成
     */
    String CHECKORDERFINISH="finishorder";
    /**
     *设置订单状态
     */
    String EDITORDERTYPE="setorder";
    /**
     *退款
     */
    String RETURNMONEY="refundOrder";
    /**
     *获取联系人列表
     */
    String  GETCONTACTSlIST="getContacts";
    /**
     *添加联系人
     */
    String ADDCONTACTS="addContact";
    /**
     *删除联系人
     */
    String DELCONTACTS="delContact";
    /**
     *拼团拼购下单成功发给后台
     */
    String  ADDTEAMORDER ="addTeamOrder";
    /**
     *第三方登陆时，添加到后台
     */
    String  THIRDPARTYADD ="adduser2";
    /**
     *我的购买记录
     */

    String  GETMYBUYNOTES ="getMyRecords";


    /**
     *
     *领取优惠券
     */
    String  GETCOUPON ="recCoupon";
    /**
     * 获取优惠券列表
     */
    String  GETCOUPONLIST ="getCouponData";
    /**
     * 向导的优惠券
     */
    String  GETCOUPONLISTCENTER ="getGuideCoupon";
    /**
     * 我的优惠券
     */
    String  GETMYCARSLIST ="getMyCoupon";
    /**
     * 我的优惠券兑换
     */
    String  MYCOUPONBUYRETURN ="addMyCoupon";

}
