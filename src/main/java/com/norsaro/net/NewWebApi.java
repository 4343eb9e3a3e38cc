/*
 * Declares the backend's endpoints as a Retrofit service interface, obtained through
 * HttpControl.createService. Every method sends its map as URL-encoded form fields in a POST to a
 * path resolved against the base address. Each returns an RxJava Observable of WebResult carrying
 * the method's payload type; some declare a raw WebResult. A map from MyRequestBody.create matches
 * the parameter type directly, and the interceptor in HttpControl adds the time, source, auth and
 * token headers to each call.
 */
package com.norsaro.net;

import com.norsaro.model.Advertise;
import com.norsaro.model.BusOrder;
import com.norsaro.model.BusSchedule;
import com.norsaro.model.BusTypeEntity;
import com.norsaro.model.Citys;
import com.norsaro.model.Comment;
import com.norsaro.model.CouponEntity;
import com.norsaro.model.EndCity;
import com.norsaro.model.LineEndCity;
import com.norsaro.model.MapCity;
import com.norsaro.model.NoBody;
import com.norsaro.model.OrderEntity;
import com.norsaro.model.OrderInfo;
import com.norsaro.model.Passenger;
import com.norsaro.model.Payment;
import com.norsaro.model.Question;
import com.norsaro.model.QuestionType;
import com.norsaro.model.RefundAbout;
import com.norsaro.model.RefundOrder;
import com.norsaro.model.RentBusOrder;
import com.norsaro.model.ScheduleInfo;
import com.norsaro.model.Shares;
import com.norsaro.model.StartCity;
import com.norsaro.model.Station;
import com.norsaro.model.UserInfo;
import com.norsaro.model.VersionInfo;
import com.norsaro.model.WXproductArgs;
import com.norsaro.model.WebResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * With Retrofit's RxJava adapter, no request is sent until the Observable is subscribed, and each
 * subscription sends a new request. A non-2xx response or a network failure arrives through
 * onError rather than onNext. Retrofit throws IllegalArgumentException for a null key or null
 * value in a field map, so every entry must be non-null text. Paths have no leading slash, so they
 * append to any path already in the base address.
 */
public interface NewWebApi {

    /**
     * 获取所有线路的上车城市列表
     */
    @FormUrlEncoded
    @POST("city/allStartCityList.srv")
    Observable<WebResult<List<StartCity>>> getStartCity(@FieldMap HashMap<String, String> params);

    /**
     * 获取车票所有信息
     */
    @FormUrlEncoded
    @POST("schedule/scheduleList.srv")
    Observable<WebResult<List<ScheduleInfo>>> getScheduleInfo(@FieldMap HashMap<String, String> params);

    /**
     * 获取车票所有信息
     */
    @FormUrlEncoded
    @POST("bus/newScheduleList.srv")
    Observable<WebResult<List<BusSchedule>>> getScheduleList(@FieldMap HashMap<String, String> params);

    /**
     * 线路信息
     */
    @FormUrlEncoded
    @POST("schedule/remainTicket.srv")
    Observable<WebResult<ScheduleInfo>> getRemainingTicket(@FieldMap HashMap<String, String> params);


    /**
     * 用户注册接口
     */
    @FormUrlEncoded
    @POST("user/register.srv")
    Observable<WebResult<UserInfo>> register(@FieldMap HashMap<String, String> params);

    /**
     * 用户登录接口
     */
    @FormUrlEncoded
    @POST("user/login.srv")
    Observable<WebResult<UserInfo>> login(@FieldMap HashMap<String, String> params);

    /**
     * 获取用户的所有车票
     */
    @FormUrlEncoded
    @POST("user/myOrderList.srv")
    Observable<WebResult<ArrayList<OrderEntity>>> myOrder(@FieldMap HashMap<String, String> params);

    /**
     * 取消订单
     */
    @FormUrlEncoded
    @POST("order/releaseOrder.srv")
    Observable<WebResult<OrderEntity>> cancelOrder(@FieldMap HashMap<String, String> params);

    /**
     * 取消订单
     */
    @FormUrlEncoded
    @POST("bus/releaseOrder.srv")
    Observable<WebResult<BusOrder>> cancelBusOrder(@FieldMap HashMap<String, String> params);

    /**
     * 删除订单
     */
    @FormUrlEncoded
    @POST("user/deleteMyOrder.srv")
    Observable<WebResult> deleteMyOrder(@FieldMap HashMap<String, String> params);

    /**
     * 订单详情
     */
    @FormUrlEncoded
    @POST("order/orderStatus.srv")
    Observable<WebResult<OrderInfo>> myOrderDetail(@FieldMap HashMap<String, String> params);

    /**
     * 订单详情
     */
    @FormUrlEncoded
    @POST("bus/orderDetail.srv")
    Observable<WebResult<BusOrder>> busOrderDetail(@FieldMap HashMap<String, String> params);

    /**
     * 订单列表
     */
    @FormUrlEncoded
    @POST("bus/userOrderList.srv")
    Observable<WebResult<List<BusOrder>>> busOrderList(@FieldMap HashMap<String, String> params);

    /**
     * 密码找回
     */
    @FormUrlEncoded
    @POST("user/forgetPassword.srv")
    Observable<WebResult<NoBody>> forgetPassword(@FieldMap HashMap<String, String> params);

    /**
     * 修改用户信息
     */
    @FormUrlEncoded
    @POST("user/updateUser.srv")
    Observable<WebResult<UserInfo>> updateInfo(@FieldMap HashMap<String, String> params);

    /**
     * 下单
     */
    @FormUrlEncoded
    @POST("order/confirmOrder.srv")
    Observable<WebResult<OrderInfo>> applyOrder(@FieldMap HashMap<String, String> params);

    /**
     * 下单
     */
    @FormUrlEncoded
    @POST("bus/newConfirmBusOrder.srv")
    Observable<WebResult<BusOrder>> confirmBusOrder(@FieldMap HashMap<String, String> params);

    /**
     * 包车下单
     */
    @FormUrlEncoded
    @POST("bus/confirmRentBusOrder.srv")
    Observable<WebResult<RentBusOrder>> confirmRentBusOrder(@FieldMap HashMap<String, String> params);

    /**
     * 退票
     */
    @FormUrlEncoded
    @POST("bus/refundOrder.srv")
    Observable<WebResult<RefundOrder>> refundOrder(@FieldMap HashMap<String, String> params);

    /**
     * 获取退票须知
     */
    @FormUrlEncoded
    @POST("bus/refundAbout.srv")
    Observable<WebResult<RefundAbout>> getRefundKnows(@FieldMap HashMap<String, String> params);

    /**
     * 客户端支付方式列表
     */
    @FormUrlEncoded
    @POST("pay/clientPayType.srv")
    Observable<WebResult<List<Payment>>> getPayment(@FieldMap HashMap<String, String> params);

    /**
     * 获取所有帮助列表
     */
    @FormUrlEncoded
    @POST("help/helpType.srv")
    Observable<WebResult<List<QuestionType>>> getHelpType(@FieldMap HashMap<String, String> params);

    /**
     * 根据类型ID获取帮助列表
     */
    @FormUrlEncoded
    @POST("help/commonHelp.srv")
    Observable<WebResult<List<QuestionType>>> getHelpByTypeIdAndSpecial(@FieldMap HashMap<String, String> params);

    /**
     * 提问
     */
    @FormUrlEncoded
    @POST("help/ask.srv")
    Observable<WebResult> postNewQuestion(@FieldMap HashMap<String, String> params);

    /**
     * 获取我的提问
     */
    @FormUrlEncoded
    @POST("help/myAsk.srv")
    Observable<WebResult<List<Question>>> getHelpListByCondition(@FieldMap HashMap<String, String> params);

    /**
     * 意见反馈
     */
    @FormUrlEncoded
    @POST("user/addFeedback.srv")
    Observable<WebResult<NoBody>> getFeedback(@FieldMap HashMap<String, String> params);

    /**
     * 联合登录
     */
    @FormUrlEncoded
    @POST("user/openApiLogin.srv")
    Observable<WebResult<UserInfo>> thirdlogin(@FieldMap HashMap<String, String> params);

    /**
     * 支付完成后，提交返回参数.
     */
    @FormUrlEncoded
    @POST("pay/unionMessage.srv")
    Observable<WebResult> getUnionMessageNew(@FieldMap HashMap<String, String> params);

    /**
     * 获取注册验证码
     */
    @FormUrlEncoded
    @POST("user/registerCode.srv")
    Observable<WebResult<UserInfo>> registerUser(@FieldMap HashMap<String, String> params);

    /**
     * 修改密码
     */
    @FormUrlEncoded
    @POST("user/changePassword.srv")
    Observable<WebResult> changePassword(@FieldMap HashMap<String, String> params);

    /**
     * 获取所有站点评价
     */
    @FormUrlEncoded
    @POST("station/stationComment.srv")
    Observable<WebResult<List<Comment>>> getStationEvaluation(@FieldMap HashMap<String, String> params);

    /**
     * 添加站点评价
     */
    @FormUrlEncoded
    @POST("station/addComment.srv")
    Observable<WebResult> addStationEvaluation(@FieldMap HashMap<String, String> params);

    /**
     * 获取移动Q支付的tokenId
     */
    @FormUrlEncoded
    @POST("pay/mobileQPayId.srv")
    Observable<WebResult<HashMap<String, String>>> getMobileQPayTokenId(@FieldMap HashMap<String, String> params);

    /**
     * 支付宝唤起支付
     */
    @FormUrlEncoded
    @POST("pay/alipay.srv")
    Observable<WebResult<String>> getAlipay(@FieldMap HashMap<String, String> params);

    /**
     * 获取版本信息
     */
    @FormUrlEncoded
    @POST("version/versionCache.srv")
    Observable<WebResult<VersionInfo>> getVersion(@FieldMap HashMap<String, String> params);

    /**
     * 获取公告接口
     */
    @FormUrlEncoded
    @POST("bus/getNoticeInfo.srv")
    Observable<WebResult<String>> getNoticeInfo(@FieldMap HashMap<String, String> params);

    /**
     * 获取协议条款
     */
    @FormUrlEncoded
    @POST("bus/getAgreeInfo.srv")
    Observable<WebResult<String>> getAgreeInfo(@FieldMap HashMap<String, String> params);

    /**
     * 获取模块
     */
    @FormUrlEncoded
    @POST("sys/modules.srv")
    Observable<WebResult<HashMap<String, String>>> getModules(@FieldMap HashMap<String, String> params);

    /**
     * 获取我的乘客
     */
    @FormUrlEncoded
    @POST("user/passengerList.srv")
    Observable<WebResult<List<Passenger>>> getMyPassenger(@FieldMap HashMap<String, String> params);

    /**
     * 添加或修改乘客
     */
    @FormUrlEncoded
    @POST("user/mergePassenger.srv")
    Observable<WebResult<Passenger>> addPassenger(@FieldMap HashMap<String, String> params);

    /**
     * 删除乘客
     */
    @FormUrlEncoded
    @POST("user/deletePassenger.srv")
    Observable<WebResult> delPassenger(@FieldMap HashMap<String, String> params);

    /**
     * 获取包车价格
     */
    @FormUrlEncoded
    @POST("bus/calculateBusRentPrice.srv")
    Observable<WebResult<Double>> calculateBusRentPrice(@FieldMap HashMap<String, String> params);

    /**
     * 模糊查询站点
     */
    @FormUrlEncoded
    @POST("station/blurStation.srv")
    Observable<WebResult<List<Station>>> getBlurStation(@FieldMap HashMap<String, String> params);

    /**
     * 获取微信支付的各个参数
     */
    @FormUrlEncoded
    @POST("pay/wxPrepayId.srv")
    Observable<WebResult<WXproductArgs>> getWxPay(@FieldMap HashMap<String, String> params);


    /**
     * 到付
     */
    @FormUrlEncoded
    @POST("pay/toNoPay.srv")
    Observable<WebResult<OrderInfo>> toNoPay(@FieldMap HashMap<String, String> params);

    /**
     * 获取车型
     */
    @FormUrlEncoded
    @POST("bus/getAllBusType.srv")
    Observable<WebResult<BusTypeEntity>> getBusType(@FieldMap HashMap<String, String> params);

    /**
     * 可用优惠券活动
     */
    @FormUrlEncoded
    @POST("user/myCoupon.srv")
    Observable<WebResult<ArrayList<CouponEntity>>> getCoupons(@FieldMap HashMap<String, String> params);

    /**
     * 获取出发城市列表
     */
    @FormUrlEncoded
    @POST("bus/startCityList.srv")
    Observable<WebResult<List<Citys>>> getCitys(@FieldMap HashMap<String, String> params);

    /**
     * 获取线路到达城市列表
     */
    @FormUrlEncoded
    @POST("bus/endCityList.srv")
    Observable<WebResult<List<LineEndCity>>> getLineEndCity(@FieldMap HashMap<String, String> params);

    /**
     * 根据出发城市名获取到达城市
     */
    @FormUrlEncoded
    @POST("city/getEndCityByStartCityName.srv")
    Observable<WebResult<List<EndCity>>> getEndCity(@FieldMap HashMap<String, String> params);

    /**
     * 获取城市列表
     */
    @FormUrlEncoded
    @POST("city/getCitys.srv")
    Observable<WebResult<List<MapCity>>> getMapCity(@FieldMap HashMap<String, String> params);

    /**
     * 首页广告
     */
    @FormUrlEncoded
    @POST("sys/activeAdvert.srv")
    Observable<WebResult<List<Advertise>>> getAD(@FieldMap HashMap<String, String> params);

    /**
     * 分享
     */
    @FormUrlEncoded
    @POST("sys/share.srv")
    Observable<WebResult<Shares>> getShares(@FieldMap HashMap<String, String> params);

    /**
     * 获取提前小时数
     */
    @FormUrlEncoded
    @POST("bus/getAheadHour.srv")
    Observable<WebResult<Integer>> getAheadHour(@FieldMap HashMap<String, String> params);

    /**
     * 获取余票信息
     */
    @FormUrlEncoded
    @POST("bus/newRemainTicket.srv")
    Observable<WebResult<BusSchedule>> getRemainTicket(@FieldMap HashMap<String, String> params);
}
