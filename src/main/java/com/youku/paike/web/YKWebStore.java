/*
 * Gives the app one entry point for its web API. startup builds a single instance whose
 * CustomHttpClient targets WebConfig.SERVER_URL, and get returns it. Every request method wraps
 * the caller's ApiWebQueryHandler in an ApiResponseCallBack typed to the expected result. It hands
 * that callback to a fresh YKWebServer built over the shared client, so cookies and request
 * signing are common to all calls. Integer paging and flag arguments are turned into strings on
 * the way. startup must run before get, which otherwise returns null.
 */
package com.youku.paike.web;

import android.content.Context;
import android.graphics.Bitmap;

import com.yk.heplus.core.DeviceCache;
import com.youku.androidlib.net.ApiResponseCallBack;
import com.youku.androidlib.net.ApiWebQueryHandler;
import com.youku.paike.domain.account.Account;
import com.youku.paike.domain.account.AccountIcon;
import com.youku.paike.domain.details.OtherUserInfoBean;
import com.youku.paike.domain.details.UploadedVideoPo;
import com.youku.paike.domain.details.VideoComment;
import com.youku.paike.domain.details.VideoInfo;
import com.youku.paike.domain.home.BannerData;
import com.youku.paike.domain.home.CategoryData;
import com.youku.paike.domain.home.CategorySubRecommend;
import com.youku.paike.domain.home.ChannelInfo;
import com.youku.paike.domain.home.CoverData;
import com.youku.paike.domain.home.RecommendData;
import com.youku.paike.domain.personal.CollectionVideosPo;
import com.youku.paike.domain.search.SearchedVideosBean;
import com.youku.paike.domain.store.BrandsData;
import com.youku.paike.domain.store.ChannelData;
import com.youku.paike.domain.store.StoreBanner;
import com.youku.paike.domain.upload.PublishedVideosEntity;

import java.util.List;
import java.util.Map;

/**
 * 接口入口类
 * 
 */
public class YKWebStore {

	/**
	 * Shared by every YKWebServer this class creates; clearing its cookies affects all later
	 * requests.
	 */
	private CustomHttpClient mClient;
	/**
	 * Set only by startup; a second startup call replaces the instance and its client.
	 */
	private static YKWebStore mSingleton = null;

	/**
	 * Unlike the one-argument CustomHttpClient constructor, this passes WebConfig.SERVER_URL as
	 * the root explicitly.
	 */
	public YKWebStore(Context context) {
		mClient = new CustomHttpClient(context, WebConfig.SERVER_URL);
	}

	/**
	 * http清除所有Cookie
	 * 
	 */
	public void removeCookie() {
		if (mClient != null) {
			mClient.removeCookie();
		}
	}

	/**
	 * Must run before get is used; each call builds a new instance with a new client.
	 */
	public static void startup(Context context) {
		mSingleton = new YKWebStore(context);
	}

	/**
	 * Returns null until startup has run.
	 */
	public static YKWebStore get() {
		return mSingleton;
	}

	/**
	 * 获取图片验证码接口
	 * 
	 * @param handler
	 */
	public void FetchImageVerifyCode(ApiWebQueryHandler<Bitmap> handler) {
		// No state is kept per request; the YKWebServer is made for this call only and works over
		// mClient.
		YKWebServer server = new YKWebServer(mClient);
		server.fetchImageVerifyCode(new ApiResponseCallBack<Bitmap>(handler));
	}

	/**
	 * 获取文本验证码接口
	 * 
	 * @param phone
	 * @param handler
	 */
	public void FetchTextVerifyCode(String phone, ApiWebQueryHandler<String> handler) {
		YKWebServer server = new YKWebServer(mClient);
		// The phone string is passed through unchanged; no format check happens here.
		server.fetchTextVerifyCode(phone, new ApiResponseCallBack<String>(handler));
	}

	/**
	 * 账号注册接口
	 * 
	 * @param handler
	 */
	public void accountRegist(String phone, String pwd, String nickname, String verifycode, ApiWebQueryHandler<String> handler) {
		YKWebServer server = new YKWebServer(mClient);
		// The four user fields are forwarded in the order phone, password, nickname, verification
		// code.
		server.accountRegist(phone, pwd, nickname, verifycode, new ApiResponseCallBack<String>(handler));
	}

	/**
	 * 账号登入接口
	 * 
	 * @param account
	 * @param phone
	 * @param pwd
	 * @param image_verify
	 * @param handler
	 */
	public void accountLogin(Account account, String phone, String pwd, String image_verify, ApiWebQueryHandler<String> handler) {
		YKWebServer server = new YKWebServer(mClient);
		// The Account is forwarded along with the credentials; how it is used is decided in
		// YKWebServer.
		server.accountLogin(account, phone, pwd, image_verify, new ApiResponseCallBack<String>(handler));
	}

	/**
	 * 账号注销接口
	 */
	public void accountLogout() {
		// Logout sends no request: it only clears the client's cookies, like removeCookie but
		// without the null check.
		mClient.removeCookie();
	}

	/**
	 * 刷新账号详细信息
	 * 
	 * @param handler
	 */
	public void fetchAccountDetail(Account account, ApiWebQueryHandler<String> handler) {
		YKWebServer server = new YKWebServer(mClient);
		// Takes an Account rather than a uid, unlike FetchUserInfo, which looks up a user by uid.
		server.fetchAccountDetail(account, new ApiResponseCallBack<String>(handler));
	}

	/**
	 * 获取首页频道分类数据
	 * 
	 * @param handler
	 */
	public void FetchRootCategories(ApiWebQueryHandler<List<ChannelInfo>> handler) {
		YKWebServer server = new YKWebServer(mClient);
		server.fetchRootCategories(new ApiResponseCallBack<List<ChannelInfo>>(handler));

	}

	/**
	 * 获取推荐频道详细信息
	 * 
	 * @param id
	 * @param handler
	 */
	public void FetchSubRecommend(int id, ApiWebQueryHandler<CategorySubRecommend> handler) {
		YKWebServer server = new YKWebServer(mClient);
		// id stays an int here, while paging values in other methods are turned into strings.
		server.fetchSubRecommend(id, new ApiResponseCallBack<CategorySubRecommend>(handler));
	}

	/**
	 * 获取该分类的视频列表
	 * 
	 * @param id
	 * @param handler  加载数据成功后handler的params = CategoryData
	 */
	public void FetchCategoryData(int id, ApiWebQueryHandler<CategoryData> handler) {
		YKWebServer server = new YKWebServer(mClient);
		server.fetchCategoryData(id, new ApiResponseCallBack<CategoryData>(handler));
	}

	/**
	 * 获取 banner 数据
	 * 
	 * @param id
	 * @param handler
	 */
	public void FetchBannerData(int id, ApiWebQueryHandler<BannerData> handler) {
		YKWebServer server = new YKWebServer(mClient);
		// Category data and banner data take the same kind of int id but are fetched by separate
		// calls.
		server.fetchBannerData(id, new ApiResponseCallBack<BannerData>(handler));
	}

	/**
	 * 获取商店数据
	 */
	public void FetchStoreData(ApiWebQueryHandler<String> handler) {
		YKWebServer server = new YKWebServer(mClient);
		server.fetchStoreData(new ApiResponseCallBack<String>(handler));
	}

	/**
	 * 获取评论列表
	 * 
	 * @param vid
	 * @param page
	 * @param page_size
	 * @param handler
	 */
	public void FetchVideoComment(String vid, int page, int page_size, ApiWebQueryHandler<VideoComment> handler) {
		YKWebServer server = new YKWebServer(mClient);
		// Paging ints become strings by concatenation, e.g. page 2 and page_size 20 become "2" and
		// "20".
		server.fetchVideoComment(vid, "" + page, "" + page_size, new ApiResponseCallBack<VideoComment>(handler));
	}

	/**
	 * 获取视频详情
	 * 
	 * @param vid
	 * @param handler
	 */
	public void FetchVideoInfo(String vid, ApiWebQueryHandler<VideoInfo> handler) {
		YKWebServer server = new YKWebServer(mClient);
		// Details and comments for one video are separate requests, each with its own typed
		// callback.
		server.fetchVideoInfo(vid, new ApiResponseCallBack<VideoInfo>(handler));
	}

	/**
	 * 发布评论
	 * 
	 * @param vid      视频id
	 * @param isReply  是否是回复某条评论, 如果是就要传提交reply_cid
	 * @param reply_cid 被回复评论的id
	 * @param comment  评论内容
	 * @param handler
	 */
	public void SendVideoComment(String vid, boolean isReply, String reply_cid, String comment, ApiWebQueryHandler<String> handler) {
		YKWebServer server = new YKWebServer(mClient);
		// reply_cid is forwarded even when isReply is false; YKWebServer decides whether to use
		// it.
		server.sendVideoComment(vid, isReply, reply_cid, comment, new ApiResponseCallBack<String>(handler));
	}

	/**
	 * 删除评论
	 * 
	 * @param comment_id
	 * @param handler
	 */
	public void DelectVideoComment(String comment_id, ApiWebQueryHandler<String> handler) {
		YKWebServer server = new YKWebServer(mClient);
		// Takes only the comment id, not the video id used when posting.
		server.delectVideoComment(comment_id, new ApiResponseCallBack<String>(handler));
	}

	/**
	 * 我发布的视频列表
	 * 
	 * @param page     页码
	 * @param page_size 每页数据量
	 * @param handler
	 */
	public void FetchPublisedVideos(int page, int page_size, ApiWebQueryHandler<PublishedVideosEntity> handler) {
		YKWebServer server = new YKWebServer(mClient);
		// No uid is passed, unlike FetchOthersUploadVideo below.
		server.fetchPublishedVideos("" + page, "" + page_size, new ApiResponseCallBack<PublishedVideosEntity>(handler));
	}

	/**
	 * 查看用户的发布视频
	 * 
	 * @param uid
	 * @param page     页码
	 * @param page_size 每页多少条
	 * @param handler
	 */
	public void FetchOthersUploadVideo(String uid, int page, int page_size, ApiWebQueryHandler<UploadedVideoPo> handler) {
		YKWebServer server = new YKWebServer(mClient);
		// uid stays a string while page and page_size are converted, e.g. page 1 becomes "1".
		server.fetchOthersUploadVideo(uid, "" + page, "" + page_size, new ApiResponseCallBack<UploadedVideoPo>(handler));
	}

	/**
	 * 获取我的收藏视频
	 * 
	 * @param page     页码
	 * @param page_size 每页数据量
	 * @param handler
	 */
	public void FetchMyCollectionVideo(int page, int page_size, ApiWebQueryHandler<CollectionVideosPo> handler) {
		YKWebServer server = new YKWebServer(mClient);
		// Same paging conversion as FetchPublisedVideos, and likewise no uid is passed.
		server.fetchMyCollectionVideo("" + page, "" + page_size, new ApiResponseCallBack<CollectionVideosPo>(handler));
	}

	/**
	 * 收藏视频
	 * 
	 * @param vid
	 * @param handler
	 */
	public void CollectVideo(String vid, ApiWebQueryHandler<String> handler) {
		YKWebServer server = new YKWebServer(mClient);
		// Collect and UnCollect take only the vid; the action is chosen by which YKWebServer
		// method is called, not by a flag.
		server.collectVideo(vid, new ApiResponseCallBack<String>(handler));
	}

	/**
	 * 取消收藏
	 * 
	 * @param vid
	 * @param handler
	 */
	public void UnCollectVideo(String vid, ApiWebQueryHandler<String> handler) {
		YKWebServer server = new YKWebServer(mClient);
		server.unCollectVideo(vid, new ApiResponseCallBack<String>(handler));
	}

	/**
	 * 点赞视频
	 * 
	 * @param vid
	 * @param circle_type 点赞或取消点赞
	 * @param handler
	 */
	public void PraiseVideo(String vid, int circle_type, ApiWebQueryHandler<String> handler) {
		YKWebServer server = new YKWebServer(mClient);
		// Unlike collecting, praising uses one method for both directions: circle_type picks the
		// action and is sent as a string, e.g. 1 becomes "1".
		server.praiseVideo(vid, "" + circle_type, new ApiResponseCallBack<String>(handler));
	}

	/**
	 * 关注用户
	 * 
	 * @param uid
	 * @param handler
	 */
	public void SubscribeUser(String uid, ApiWebQueryHandler<String> handler) {
		YKWebServer server = new YKWebServer(mClient);
		// Subscribe and unsubscribe, like collecting, are two separate calls keyed by uid.
		server.subscribeUser(uid, new ApiResponseCallBack<String>(handler));
	}

	/**
	 * 取消关注用户
	 * 
	 * @param uid
	 * @param handler
	 */
	public void UnSubscribeUser(String uid, ApiWebQueryHandler<String> handler) {
		YKWebServer server = new YKWebServer(mClient);
		server.unSubscribeUser(uid, new ApiResponseCallBack<String>(handler));
	}

	/**
	 * 获取搜索推荐词
	 * 
	 * @param handler
	 */
	public void SearchRecommend(ApiWebQueryHandler<List<String>> handler) {
		YKWebServer server = new YKWebServer(mClient);
		server.searchRecommend(new ApiResponseCallBack<List<String>>(handler));
	}

	/**
	 * 获取搜索联想词
	 * 
	 * @param keyword
	 * @param handler
	 */
	public void SearchSuggest(String keyword, ApiWebQueryHandler<List<String>> handler) {
		YKWebServer server = new YKWebServer(mClient);
		// keyword is forwarded as given; any handling of empty or null input is left to
		// YKWebServer.
		server.searchSuggest(keyword, new ApiResponseCallBack<List<String>>(handler));
	}

	/**
	 * 搜索视频接口
	 * 
	 * @param keyword
	 * @param curPage  页码
	 * @param pageSize 每页数据量
	 * @param order    排序方式
	 * @param limitDate 只搜最近几天发布的视频，0 为不限
	 * @param handler
	 */
	public void SearchVideos(String keyword, int curPage, int pageSize, String order, int limitDate, ApiWebQueryHandler<SearchedVideosBean> handler) {
		YKWebServer server = new YKWebServer(mClient);
		// curPage and pageSize become strings, but limitDate stays an int, where 0 means no date
		// limit.
		server.searchVideos(keyword, "" + curPage, "" + pageSize, order, limitDate, new ApiResponseCallBack<SearchedVideosBean>(handler));
	}

	/**
	 * 获取制定用户的信息详情
	 * 
	 * @param uid
	 * @param handler
	 */
	public void FetchUserInfo(String uid, ApiWebQueryHandler<OtherUserInfoBean> handler) {
		YKWebServer server = new YKWebServer(mClient);
		server.fetchUserInfo(uid, new ApiResponseCallBack<OtherUserInfoBean>(handler));
	}

	/**
	 * 获取用户订阅列表
	 * 
	 * @param handler
	 */
	public void FetchSubscribedUser(ApiWebQueryHandler<Map<String, String>> handler) {
		YKWebServer server = new YKWebServer(mClient);
		server.fetchSubscribedUser(new ApiResponseCallBack<Map<String, String>>(handler));
	}

	/**
	 * 一句话视频判断
	 * 
	 * @param vid
	 * @param handler
	 */

	public void CheckVidesPublised(String vid, ApiWebQueryHandler<String> handler) {
		YKWebServer server = new YKWebServer(mClient);
		server.checkVidesPublised(vid, new ApiResponseCallBack<String>(handler));
	}

	/**
	 * 支持海加内容发布统计接口
	 * 
	 * @param channelId
	 * @param vid
	 * @param handler
	 */
	public void PostHePlusDeviceVideoInfo(String channelId, String vid, ApiWebQueryHandler<String> handler) {
		YKWebServer server = new YKWebServer(mClient);
		server.postHePlusDeviceVideoInfo(channelId, vid, new ApiResponseCallBack<String>(handler));
	}

	/**
	 * 删除我发布的视频
	 * 
	 * @param vid
	 * @param handler
	 */
	public void DeleteMyPublishedVideo(String vid, ApiWebQueryHandler<String> handler) {
		YKWebServer server = new YKWebServer(mClient);
		// Deletion is by vid only; the handler receives the reply as a String.
		server.deleteMyPublishedVideo(vid, new ApiResponseCallBack<String>(handler));
	}

	/**
	 * store 首页banner
	 */
	public void FetchStoreBanner(ApiWebQueryHandler<List<StoreBanner>> handler) {
		YKWebServer server = new YKWebServer(mClient);
		// The store methods take no arguments, except FetchBrandVideos and FetchStoreChannelData,
		// which page by int.
		server.fetchStoreBanner(new ApiResponseCallBack<List<StoreBanner>>(handler));
	}

	/**
	 * store 首页推荐
	 */
	public void FetchStoreRecommend(ApiWebQueryHandler<List<AccountIcon>> handler) {
		YKWebServer server = new YKWebServer(mClient);
		server.fetchStoreRecommend(new ApiResponseCallBack<List<AccountIcon>>(handler));
	}

	/**
	 * store 获取热门标签
	 */
	public void FetchStoreRecommendCategories(ApiWebQueryHandler<List<RecommendData>> handler) {
		YKWebServer server = new YKWebServer(mClient);
		server.fetchStoreRecommendCategories(new ApiResponseCallBack<List<RecommendData>>(handler));
	}

	/**
	 * store 频道 商家品牌列表
	 */
	public void FetchStoreBrandsData(ApiWebQueryHandler<List<BrandsData>> handler) {
		YKWebServer server = new YKWebServer(mClient);
		server.fetchStoreBrandsData(new ApiResponseCallBack<List<BrandsData>>(handler));
	}

	/**
	 * 获取该品牌用户的视频
	 * 
	 * @param brandId
	 * @param page     页码
	 * @param handler
	 */
	public void FetchBrandVideos(String brandId, int page, ApiWebQueryHandler<List<CoverData>> handler) {
		YKWebServer server = new YKWebServer(mClient);
		// page stays an int here, unlike the paging methods above that convert it to a string.
		server.fetchBrandVideos(brandId, page, new ApiResponseCallBack<List<CoverData>>(handler));
	}

	/**
	 * 获取频道列表
	 */
	public void FetchStoreChannelData(int pageIndex, ApiWebQueryHandler<List<ChannelData>> handler) {
		YKWebServer server = new YKWebServer(mClient);
		server.fetchStoreChannelData(pageIndex, new ApiResponseCallBack<List<ChannelData>>(handler));
	}

	/**
	 * ota check.
	 */
	public void CheckDevFmOta(DeviceCache devcie, ApiWebQueryHandler<String> handler) {
		YKWebServer server = new YKWebServer(mClient);
		// The DeviceCache object itself is handed over; which of its values are sent is decided in
		// YKWebServer.
		server.checkDevFmOta(devcie, new ApiResponseCallBack<String>(handler));
	}

}
