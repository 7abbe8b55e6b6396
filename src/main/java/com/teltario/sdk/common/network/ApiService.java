/*
 * Declares the HTTP endpoints the SDK uses as Retrofit methods. Retrofit turns each method into an
 * OkHttp request and returns an unexecuted Call, which the caller runs with execute() or
 * enqueue(). An annotation that holds a full URL ignores the base URL. Bare paths and "./" paths
 * are resolved against the base URL chosen where the Retrofit instance is built. Calls that need
 * the signed-in user take its token as a TOKEN header, and list calls take page and page_size
 * query values. The configured converter fills typed results, while ResponseBody and Void results
 * leave the caller the raw body or only the status and headers.
 */
package com.teltario.sdk.common.network;

import com.teltario.sdk.data.Article;
import com.teltario.sdk.data.Customer;
import com.teltario.sdk.data.CustomerContact;
import com.teltario.sdk.data.ExistDialogEntity;
import com.teltario.sdk.data.FloatRedPoint;
import com.teltario.sdk.data.HighPaidUser;
import com.teltario.sdk.data.HomeBanner;
import com.teltario.sdk.data.HomeRecommend;
import com.teltario.sdk.data.HomeTopMenuRedPoint;
import com.teltario.sdk.data.Libao;
import com.teltario.sdk.data.LibaoTemplate;
import com.teltario.sdk.data.Login;
import com.teltario.sdk.data.LoginDialogEntity;
import com.teltario.sdk.data.LoginNoticeInfo;
import com.teltario.sdk.data.Marquee;
import com.teltario.sdk.data.Message;
import com.teltario.sdk.data.MinorLimit;
import com.teltario.sdk.data.MyLibao;
import com.teltario.sdk.data.Notification;
import com.teltario.sdk.data.OrderDetail;
import com.teltario.sdk.data.OrdersRecord;
import com.teltario.sdk.data.PayCheck;
import com.teltario.sdk.data.RealNameSetting;
import com.teltario.sdk.data.RebateActivity;
import com.teltario.sdk.data.RebateConfig;
import com.teltario.sdk.data.RebatePayCount;
import com.teltario.sdk.data.RebateRecord;
import com.teltario.sdk.data.RebateServerOrder;
import com.teltario.sdk.data.Server;
import com.teltario.sdk.data.SubUser;
import com.teltario.sdk.data.Time;
import com.teltario.sdk.data.TradingAccount;
import com.teltario.sdk.data.UserInfo;
import com.teltario.sdk.data.Voucher;
import com.teltario.sdk.data.VoucherPlayedGame;
import com.teltario.sdk.data.WelfareRedPoint;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/*
Retrofit 实际上就是将请求转化成 okhttp3 的请求去执行
 */

public interface ApiService {
    /**
     * Interface fields are implicitly public static final. The annotations below repeat these host
     * prefixes as literal strings, so moving a host means changing both the constant and every
     * annotation that spells the host out.
     */
    String API_LOGIN_NOTICE_HOST = "https://notice.service.example/v4d1/";
    String SDK_API_HOST = "https://sdk.service.example/v4d5/";
    String ZQZS_API_HOST = "https://app.service.example/v5d3/";


    @GET("https://app.service.example/v5d3/vouchers/{voucher_id}/games") //代金券适用的游戏
    Call<List<VoucherPlayedGame>> getVoucherUsageGame(@Header("TOKEN") String token, @Path("voucher_id") String voucherId, @Query("name") String query, @Query("page") int page, @Query("page_size") int pageSize);

    /**
     * There is no body, query or path value here. The reply comes back as a raw ResponseBody that
     * the caller has to read and close.
     */
    @POST("https://app.service.example/v5d3/zhiyue-member/check")
    Call<ResponseBody> checkZyMember(@Header("TOKEN") String token);

    @GET("https://app.service.example/v5d3/sdk/articles") //文章列表
    Call<List<Article>> getArticles(@Header("TOKEN") String token, @Query("game_id") String gameId, @Query("page") int page, @Query("page_size") int pageSize);

    @POST("https://app.service.example/v5d3/articles/{article_id}/read") //文章已读
    Call<ResponseBody> postArticleRead(@Header("TOKEN") String token, @Path("article_id") String articleId, @Query("game_id") String gameId);

    @GET("https://app.service.example/v5d3/sdk/games/libaos")
    Call<List<Libao>> getLibaoList(@Header("TOKEN") String token, @Query("game_id") String gameId, @Query("sub_user_id") String subUserId); //游戏礼包列表

    /**
     * Takes no token, so the request goes out without a TOKEN header.
     */
    @GET("https://app.service.example/v5d3/libao-templates") // 通过游戏ID查询礼包模板
    Call<List<LibaoTemplate>> getLibaoTemplate(@Query("game_id") String gameId);

    /**
     * Retrofit accepts only Void as the result of a HEAD request, so the answer has to be read
     * from the status code and headers; no voucher data is returned.
     */
    @HEAD("https://app.service.example/v5d3/user-unused-vouchers")
    Call<Void> getUnusedVoucherCount(@Header("TOKEN") String token, @Query("game_id") String gameId); //查询指定游戏ID的代金券是否存在

    @GET("https://app.service.example/v5d3/user-unused-vouchers")
    Call<List<Voucher>> getUnusedVouchers(@Header("TOKEN") String token, @Query("game_id") String gameId, @Query("page") int page, @Query("page_size") int pageSize);  //未使用的代金券列表

    /**
     * The filter data travels in the caller-built RequestBody rather than in query values. Because
     * the URL is absolute, the colon in the last segment needs no "./" guard.
     */
    @POST("https://app.service.example/v5d3/user-vouchers:list-played-games")
    Call<List<VoucherPlayedGame>> getVoucherPlayedGame(@Header("TOKEN") String token, @Body RequestBody body); //查询有代金券游戏玩过的游戏

    @POST("https://app.service.example/v5d3/user-vouchers:claim-all")
    Call<List<Voucher>> getNewVouchers(@Header("TOKEN") String token); //获取新的代金券

    @POST("https://app.service.example/v5d3/user/zhiyue-member/member-voucher-receive-status/cancel")
    Call<ResponseBody> postMarkZhiqyueHint(@Header("TOKEN") String token);

    @GET("https://app.service.example/v5d3/buy-accounts?status=sale") //游戏小号交易列表
    Call<List<TradingAccount>> getTradingAccountList(@Query("game_id") String gameId, @Query("page") int page, @Query("page_size") int pageSid);

    /**
     * The reply is a JSON object whose values are arrays. The declared type tells the converter to
     * build string keys, each mapped to a List<RebateActivity>.
     */
    @GET("https://app.service.example/v5d3/rebate-list")
    Call<Map<String, List<RebateActivity>>> getRebateActivity(@Header("TOKEN") String token, @Query("game_id") String gameId, @Query("sub_user_id") String subUserId); //查询返利信息列表

    /**
     * The {rebate_id} placeholder is filled from the first argument, named path, and that argument
     * must not be null.
     */
    @GET("https://app.service.example/v5d3/rebate-config/{rebate_id}") //查询返利配置信息。
    Call<RebateActivity> getRebateActivityDetail(@Path("rebate_id") String path, @Header("TOKEN") String token, @Query("game_id") String gameId, @Query("sub_user_id") String sub_user_id);

    /**
     * Relative path, so it resolves against the Retrofit base URL, unlike the absolute rebate
     * endpoints around it.
     */
    @GET("game-rebates")
    Call<List<RebateConfig>> getRebateData(@Header("TOKEN") String token, @Query("game_id") String gameId);

    /**
     * This call and the next three send the same game_id, rebate_id and sub_user_id values. They
     * differ only in the reply shape: a raw body, a RebatePayCount, a list of RebateServerOrder,
     * or a map of string keys to string lists.
     */
    @GET("https://app.service.example/v5d3/rebate-user-apply-detail")
    Call<ResponseBody> getRebateOrderDateRange(@Header("TOKEN") String token, @Query("game_id") String gameId, @Query("rebate_id") String rebateId, @Query("sub_user_id") String sub_user_id);

    @GET("https://app.service.example/v5d3/get-user-pay-count")
    Call<RebatePayCount> getRebatePayCount(@Header("TOKEN") String token, @Query("game_id") String gameId, @Query("rebate_id") String rebateId, @Query("sub_user_id") String sub_user_id);

    @GET("https://app.service.example/v5d3/rebate-user-order")
    Call<List<RebateServerOrder>> getRebateServerOrder(@Header("TOKEN") String token, @Query("game_id") String gameId, @Query("rebate_id") String rebateId, @Query("sub_user_id") String sub_user_id);

    @GET("https://app.service.example/v5d3/rebate-server-role-map")
    Call<HashMap<String, List<String>>> getRebateServerRole(@Header("TOKEN") String token, @Query("game_id") String gameId, @Query("rebate_id") String rebateId, @Query("sub_user_id") String sub_user_id);

    /**
     * Retrofit binds arguments by their annotations, so putting the body before the token changes
     * nothing on the wire.
     */
    @POST("https://app.service.example/v5d3/rebate-user-apply")
    Call<ResponseBody> applyUserRebate(@Body RequestBody body, @Header("TOKEN") String token);

    @GET("https://app.service.example/v5d3/red-point")
    Call<ResponseBody> getRebateRedPoint(@Header("TOKEN") String token);

    @PUT("https://app.service.example/v5d3/rebate-notifys/read")
    Call<ResponseBody> removeRebateRedPoint(@Header("TOKEN") String token);

    @GET("https://app.service.example/v5d3/rebate-apply-list")
    Call<List<RebateRecord>> getRebateRecord(@Header("TOKEN") String token, @Query("page") int page, @Query("page_size") int pageSize);

    @GET("https://app.service.example/v5d3/rebate-apply-data/{rebate_id}")
    Call<RebateRecord> getRebateRecordDetail(@Header("TOKEN") String token, @Path("rebate_id") String rebateId);

    /**
     * There is no TOKEN header. Retrofit throws if queryMap is null or holds a null key or value.
     * The page and page_size values are appended after the map entries.
     */
    @GET("https://app.service.example/v5d3/games-servers/{game_id}")
    Call<List<Server>> getServers(@Path("game_id") String gameId, @QueryMap HashMap<String, Object> queryMap, @Query("page") int page, @Query("page_size") int pageSize);

    @GET("https://app.service.example/v5d3/notifys")
    Call<List<Notification>> getNotificationList(@Header("TOKEN") String token, @Query("page") int page, @Query("page_size") int pageSize);

    @GET("https://app.service.example/v5d3/user-libaos")
    Call<List<MyLibao>> getLibaos(@Header("TOKEN") String token, @Query("page") int page, @Query("page_size") int pageSize);

    /**
     * Relative path with no token and no parameters; the reply is left raw for the caller to
     * parse.
     */
    @GET("app-packages")
    Call<ResponseBody> loadAppPackages();//获取支持的包名

    @GET("https://app.service.example/v5d3/article-classifys")
    Call<ResponseBody> getArticleClassify();

    /**
     * This call and the next two fill {game_id} from gameId and send no TOKEN header. A null
     * gameId throws when the request is built.
     */
    @GET("games/{game_id}/pre-download-check")
    Call<ResponseBody> checkPreDownload(@Path("game_id") String gameId);

    @GET("games/{game_id}/pre-download")
    Call<ResponseBody> getPreDownload(@Path("game_id") String gameId);

    @GET("games/{game_id}/sub-change-game-settings")
    Call<ResponseBody> getMigrateGameSetting(@Path("game_id") String gameId);

    /**
     * Relative "notifications" list, separate from the absolute "notifys" endpoints further down.
     */
    @GET("notifications")
    Call<List<Message>> getMessageList(@Header("TOKEN") String token, @Query("page") int page, @Query("page_size") int pageSize);

    /**
     * The "./" prefix keeps "notifications:read" a relative path. Without it, the text before the
     * colon would be read as a URL scheme when Retrofit resolves it against the base URL.
     */
    @POST("./notifications:read")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> postMessageRead(@Body RequestBody body);

    @POST("./notifications:read-all")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> postAllMessageRead();

    /**
     * Same path as postNotificationRead but sent as a PUT with no body, while the POST form below
     * carries a RequestBody.
     */
    @PUT("https://app.service.example/v5d3/notifys:read")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> postAllNotificationRead(@Header("TOKEN") String token);

    @POST("https://app.service.example/v5d3/notifys:read")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> postNotificationRead(@Body RequestBody body, @Header("TOKEN") String token);

    /**
     * The type=all query is fixed in the path, so the call takes no arguments.
     */
    @GET("customer-questions?type=all")
    Call<List<Customer>> getCustomerData();

    @GET("customer-contacts")
    Call<List<CustomerContact>> getCustomerContact();

    @GET("customer-qr-code")
    Call<ResponseBody> getCustomerQRCode(@Header("TOKEN") String token);

    /**
     * Every query value is written into the path, so each call sends exactly the same request.
     */
    @GET("apps?channel=ZQ_203&sort=modified_time:-1&limit=1&fields=version,file_size,channel")
    Call<ResponseBody> getBoxDownloadData();

    @GET("game-box-channel")
    Call<ResponseBody> getGameBoxChannel();

    /**
     * fields is sent as one query value. A null fields gives the same request as getUserInfo.
     */
    @GET("https://app.service.example/v5d3/user-info")
    Call<UserInfo> getUserInfoFields(@Header("TOKEN") String token,@Query("fields") String fields);

    /**
     * Relative PUT that carries the edited data in the body, with the token as a header.
     */
    @PUT("users")
    Call<ResponseBody> modifyUserData(@Body RequestBody body, @Header("TOKEN") String token);

    /**
     * The fixed JSON headers go out even though a GET carries no body.
     */
    @GET("red-points")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<FloatRedPoint> getRedPoints(@Header("TOKEN") String token);

    @GET("recommendation-bars")
    Call<List<HomeRecommend>> getHomeRecommends(@Header("TOKEN") String token);

    //主界面顶部菜单红点
    @GET("top-menu-red-points")
    Call<HomeTopMenuRedPoint> getTopMenuRedPoints(@Header("TOKEN") String token);

    //查看游戏福利红点数量
    @GET("welfare-counts")
    Call<ResponseBody> getWelfareCounts(@Header("TOKEN") String token);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("red-points/click")
    Call<ResponseBody> postClickRedPointsEvent(@Header("TOKEN") String token, @Body RequestBody requestBody);

    //主界面或游戏界面福利红点查看
    @GET("game-welfare-red-points")
    Call<WelfareRedPoint> getWelfareRedPoints(@Header("TOKEN") String token);

    //福利红点已读
    @POST("common-menu-welfare-red-points-read")
    Call<ResponseBody> readWelfarePoints(@Header("TOKEN") String token, @Query("welfare_type") String welfareType);

    @GET("high-paid-user-popup")
    Call<HighPaidUser> getHighPaidUser(@Header("TOKEN") String token);

    //游戏福利界面获取对应游戏福利的代金券
    @GET("https://app.service.example/v5d3/games/{game_id}/currency-manual-vouchers")
    Call<List<Voucher>> getWelfareVouchers(@Header("TOKEN") String token, @Path("game_id") String gameId, @Query("sub_user_id") String subUserId, @Query("page") int page, @Query("page_size") int pageSize);

    //游戏福利界面领取游戏代金券
    @POST("https://app.service.example/v5d3/manual-currency-vouchers/sub-user-claim")
    Call<Voucher> lingVoucher(@Header("TOKEN") String token, @Body RequestBody requestBody,@Query("sub_user_id") String subUserId);

    //游戏礼包数量
    @GET("libaos-count")
    Call<Void> getLibaoCount(@Header("TOKEN") String token);

    //领取游戏礼包
    @POST("https://app.service.example/v5d3/libaos/{libao_id}/codes:ling")
    Call<ResponseBody> lingLibao(@Path("libao_id") String libaoId, @Header("TOKEN") String token, @Query("sub_user_id") String subUserId);

    @GET("sub-user-events")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> getSubEvent(@Header("TOKEN") String token);

    //获取小号列表
    @GET("sub-users")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<SubUser> getSubList(@Header("TOKEN") String token);

    /**
     * There is no TOKEN header, so anything that identifies the account has to go in the body.
     */
    @POST("users/cancel-delete")
    Call<ResponseBody> recallDeleteUser(@Body RequestBody body);

    /**
     * The three password calls share the same "./" colon-path form and the same JSON headers. They
     * differ in path and, for the third, in an added step query.
     */
    @POST("./users:modify-password-without-verify")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> modifyPasswordOnlyPhone(@Header("TOKEN") String token, @Body RequestBody body);

    @POST("./users:modify-password")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> modifyPasswordOnlyPassword(@Header("TOKEN") String token, @Body RequestBody body);

    /**
     * step is a primitive int, so it is always added to the query and cannot be left out the way a
     * null String can.
     */
    @POST("./users:modify-password-use-mobile")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> modifyPasswordPhoneAndPassword(@Header("TOKEN") String token, @Body RequestBody body, @Query("step") int query);

    /**
     * No body and no token; the reply is left raw.
     */
    @POST("./users:register-one-key") //极速注册
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> registerOneKey();

    /**
     * The register and login calls return a Login that the converter builds, unlike the
     * ResponseBody code and step calls beside them.
     */
    @POST("./users:register")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<Login> registerManual(@Body RequestBody body);

    @POST("./users:login-use-code") //登录AUTH App
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<Login> loginByAppAuth(@Body RequestBody body);

    @POST("./users:login")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<Login> loginByPassword(@Body RequestBody body);

    @POST("./users:login-use-mobile")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<Login> loginByPhone(@Body RequestBody body);

    /**
     * step=1 is fixed in the path, and game_id is appended after it. For example, game id 7 gives
     * "?step=1&game_id=7". loginByCode is the matching step=2 request.
     */
    @POST("./users:login-use-mobile-code?step=1") //发送手机登录验证码
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> getVerifyCodeByLogin(@Query("game_id") String gameId, @Body RequestBody body);

    @POST("./users:login-use-mobile-code?step=2") //手机验证码登录
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<Login> loginByCode(@Query("game_id") String gameId, @Body RequestBody body);

    @POST("./users:logout")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> userLogout(@Header("TOKEN") String token);

    /**
     * The data for renewal travels in the body rather than in the TOKEN header, and the reply is
     * parsed as a Login.
     */
    @POST("./users:renew") //重新刷新Token
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<Login> refreshToken(@Body RequestBody body);

    /**
     * Here the caller chooses step, unlike the fixed step values in the login-code pair.
     */
    @POST("./users:bind-mobile")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> bindPhone(@Header("TOKEN") String token, @Body RequestBody body, @Query("step") int step);

    @POST("./users:modify-mobile")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> modifyPhone(@Header("TOKEN") String token, @Body RequestBody body, @Query("step") int step);

    @POST("./users:find-password")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> findPassword(@Query("step") int query, @Body RequestBody body);

    @POST("./users:bind-id")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> bindRealName(@Header("TOKEN") String token, @Body RequestBody body);

    /**
     * {sub_user_id} comes from subId; a null subId throws when the request is built.
     */
    @PUT("sub-users/{sub_user_id}")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> modifySub(@Header("TOKEN") String token, @Path("sub_user_id") String subId, @Body RequestBody body);

    /**
     * "./" keeps "sub-users:login" relative. createSub posts to plain "sub-users", which has no
     * colon and so needs no prefix.
     */
    @POST("./sub-users:login")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> loginSub(@Header("TOKEN") String token, @Body RequestBody body);

    @POST("sub-users")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> createSub(@Header("TOKEN") String token, @Body RequestBody body);

    //订单记录列表
    @GET("user-orders")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<List<OrdersRecord>> getOrdersRecord(@Header("TOKEN") String token, @Query("page") int page, @Query("page_size") int pageSize);

    //订单详情
    @GET("user-orders/{order_id}")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<OrderDetail> getOrdersRecordDetail(@Header("TOKEN") String token, @Path("order_id") String orderId);

    /**
     * Same URL as getUserInfoFields, but without the fields query.
     */
    @GET("https://app.service.example/v5d3/user-info")
    Call<UserInfo> getUserInfo(@Header("TOKEN") String token);

    /**
     * No token, so the exit popups are requested without a TOKEN header.
     */
    @GET("exit-popups")
    Call<List<ExistDialogEntity>> getExitDialog();

    //获取登录的广告信息
    @GET("login-popups")
    Call<List<LoginDialogEntity>> getLoginDialog(@Header("TOKEN") String token, @Query("type") String type);

    /**
     * The "./" prefix has no colon to guard here, and this path resolves the same as the bare
     * relative path "minor-protect-login-limit".
     */
    @GET("./minor-protect-login-limit")
    Call<MinorLimit> checkMinorLimit(@Header("TOKEN") String token, @Query("action") String action, @Query("type") String type);

    @POST("./pay:check")
    Call<PayCheck> payCheck(@Body RequestBody body, @Header("TOKEN") String token);

    /**
     * Sends no token or parameters; the converter fills a Time object from the reply.
     */
    @GET("time")
    Call<Time> getTime();

    @GET("banners")
    Call<List<HomeBanner>> getHomeBanner();

    @POST("./game-settings:check")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<RealNameSetting> realNameSettings(@Body RequestBody requestBody);

    @POST("orders")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> order(@Header("TOKEN") String token, @Body RequestBody requestBody);

    @POST("./devices:record-play-time")
    Call<ResponseBody> recordPlayTime(@Header("TOKEN") String token, @Body RequestBody requestBody);

    @POST("./orders:close")
    Call<ResponseBody> postOrderCloseEvent(@Header("TOKEN") String token, @Body RequestBody requestBody);

    @POST("active")
    Call<ResponseBody> postActive();

    @POST("active-register")
    Call<ResponseBody> postActiveRegister(@Header("TOKEN") String token);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("./users:record-start")
    Call<ResponseBody> record(@Body RequestBody body);

    /**
     * Sends a Client header in place of TOKEN; a null client leaves that header out.
     */
    @POST("./pay-settings:check")
    Call<ResponseBody> checkPay(@Header("Client") String client);

    /**
     * Uses the notice host held in API_LOGIN_NOTICE_HOST, written out in full, rather than the app
     * host.
     */
    @GET("https://notice.service.example/v4d1/login-announces")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<LoginNoticeInfo> announce(@Query("game_id") String gameId);

    @GET("rolling-words")
    Call<Marquee> marquee(@Header("TOKEN") String token);

    /**
     * The data to check travels in the JSON body, alongside the token header.
     */
    @POST("./blacklists:check")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> checkBlackList(@Header("TOKEN") String token, @Body RequestBody body);

}
