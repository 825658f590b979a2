/*
 * Shares a ShareInfo to WeChat chat or timeline, QQ, or Qzone. The WeChat path first checks the
 * installed app. It then fetches the cover image with Fresco and, once the image arrives or fails,
 * scales it to a thumbnail and sends a video message whose link carries a source parameter. The QQ
 * and Qzone paths build a Bundle from the same fields and hand it on a new thread to one shared
 * Tencent instance, which initTencent creates lazily. Callers must set pageUrl, because every path
 * calls contains on it.
 */
package com.youku.paike.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.tencent.mm.sdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.youku.androidlib.utils.Logger;
import com.youku.paike.PaiKeApp;
import com.youku.paike.PaiKeEnv;
import com.youku.paike.R;
import com.youku.paike.utils.PKUtils;
import com.youku.upload.utils.UIUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WXUtils {
	public static final int SHARE_VIDEO = 3367681;
	
	/**
	 * Plain holder for share data. The send methods add a source parameter to the URL they send;
	 * pageUrl itself stays as set, so one instance serves several shares.
	 */
	public static class ShareInfo {
		private String title;
		private String id;
		private String vuid;
		private String desc;
		private String pageUrl;
		private String imgUrl;
		private int shareType;
		/**
		 * Chooses timeline over chat for WeChat: it changes the version check, the scene, the
		 * source value, and which fields fill the title and description.
		 */
		private boolean isTimeline;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getVuid() {
			return vuid;
		}

		public void setVuid(String vuid) {
			this.vuid = vuid;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public String getPageUrl() {
			return pageUrl;
		}

		public void setPageUrl(String pageUrl) {
			this.pageUrl = pageUrl;
		}

		public String getImgUrl() {
			return imgUrl;
		}

		public void setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
		}

		public int getShareType() {
			return shareType;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
		
		public boolean isTimeline() {
			return isTimeline;
		}
		
		public void setTimeline(boolean isTimeline) {
			this.isTimeline = isTimeline;
		}
	}

	/**
	 * Thumbnail size in pixels; sendToWX scales every cover to exactly 120 by 90, so a 1280 by 720
	 * cover is squeezed from 16:9 to 4:3.
	 */
	private static final int WEIXIN_WIDTH_THUMB_SIZE = 120;
	private static final int WEIXIN_HEIGHT_THUMB_SIZE = 90;

	/**
	 * Returns true once the share has started, which is before the cover is fetched or WeChat
	 * answers; false means the install dialog was shown instead.
	 */
	public static boolean sendSeqToWeixin(final Context mContext, final ShareInfo info) {
		IWXAPI weixinApi = WXAPIFactory.createWXAPI(mContext, PaiKeEnv.WEIXIN_APP_ID);
		boolean ok = false;
		
		// 分享到朋友圈需要微信版本号支持
		if (weixinApi.isWXAppInstalled() && weixinApi.isWXAppSupportAPI() && (!info.isTimeline || (weixinApi.getWXAppSupportAPI() >= 0x21020001))) {
			shareWXWithVideoCover(weixinApi, mContext, info);
			
			ok = true;
		} else {
			// Shown when the check fails; setCancelable(false) makes the user pick a button, and
			// the positive one opens a web page through ACTION_VIEW.
			UIUtils.getHoloAlertDialog(mContext).setTitle(R.string.tips).setMessage(R.string.videoinfo_share_use_weixin_upinstall_title)
					.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							Uri uri = Uri.parse("http://weixin.qq.com");
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							mContext.startActivity(it);
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).setCancelable(false).show();
		}
		
		return ok;
	}
	
	private static String findAid(String url) {
		String result = "";
		Pattern p = Pattern.compile("act_id=(.*?)&");
		Matcher m = p.matcher(url);
		if (m.find())
			result = m.group(1);
		return result;
	}
	
	private static String findVid(String url) {
		String result = "";
		Pattern p = Pattern.compile("id_(.*?)\\.html");
		Matcher m = p.matcher(url);
		if (m.find())
			result = m.group(1);
		return result;
	}

	public static boolean sendSeqToQQZone(final Activity mContext, final ShareInfo info){
		// For example, pageUrl "v?id=1" becomes "v?id=1&source=QQZone", while "v" becomes
		// "v?source=QQZone".
		String pageUrl = info.pageUrl + (info.pageUrl.contains("?") ? "&" : "?") + "source=QQZone";
		Logger.d("QQ", "----------------------");
		Logger.d("QQ", "title:" + info.title);
		Logger.d("QQ", "desc:" + info.desc);
		Logger.d("QQ", "pageUrl:" + pageUrl);
		Logger.d("QQ", "imgUrl:" + info.imgUrl);
		Logger.d("QQ", "----------------------");
		
		// Must run before the share call below, which reads the static tencent field.
		initTencent();
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		// A null title or description is sent as an empty string.
		params.putString("title", info.title == null ? "" : info.title);
		params.putString("summary", info.desc == null ? "" : info.desc);
		params.putString("targetUrl", pageUrl);

		final ArrayList<String> imageUrls = new ArrayList<String>();
		// An empty or null image URL leaves the list empty rather than holding a blank entry.
		if (!TextUtils.isEmpty(info.imgUrl)) {
			imageUrls.add(info.imgUrl);
		}
		params.putStringArrayList("imageUrl", imageUrls);
		
		// The share runs on its own thread, so this method returns before Qzone is opened.
		WXUtils.doShareToQzone(params, mContext, tencent, info);
		return false;
	}

	public static boolean sendSeqToQQ(final Activity mContext, final ShareInfo info) {
		// Same source parameter as the Qzone path, with "source=QQ".
		String pageUrl = info.pageUrl + (info.pageUrl.contains("?") ? "&" : "?") + "source=QQ";
		String appName = "";
		ApplicationInfo appinfo;
		try {
			// The app's display label is sent as appName; if the package lookup fails, the name
			// stays empty and sharing goes on.
			appinfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), 0);
			appName = mContext.getPackageManager().getApplicationLabel(appinfo).toString(); 
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Logger.d("QQ", "----------------------");
		Logger.d("QQ", "title:" + info.title);
		Logger.d("QQ", "desc:" + info.desc);
		Logger.d("QQ", "pageUrl:" + pageUrl);
		Logger.d("QQ", "imgUrl:" + info.imgUrl);
		Logger.d("QQ", "appName:" + appName);
		Logger.d("QQ", "----------------------");
		initTencent();
		final Bundle params = new Bundle();
		int mExtarFlag = 0x00;
		mExtarFlag |= 0x02;
		params.putString("title", info.title == null ? "" : info.title);
		params.putString("summary", info.desc == null ? "" : info.desc);
		params.putString("targetUrl", pageUrl);
		// Unlike the Qzone path, the image is a single string, and it is empty when unset.
		params.putString("imageUrl", info.imgUrl == null ? "" : info.imgUrl);
		params.putString("appName", appName);
		params.putInt("req_type", 1);
		params.putInt("cflag", mExtarFlag);
		
		WXUtils.doShareToQQ(params, mContext, tencent, info);
		return false;
	}

	static Tencent tencent = null;
	private static String QQ_SHARE_ID = "YOUR_QQ_APP_ID";
	/**
	 * Creates the Tencent instance only once, from the application object; synchronized keeps two
	 * concurrent first calls from each creating one.
	 */
	public static synchronized  void initTencent(){
		if(tencent == null){
			tencent = Tencent.createInstance(QQ_SHARE_ID, PaiKeApp.get());
		}
	}

	/**
	 * Starts a new thread on every call, and that thread passes the bundle to the given Tencent
	 * instance.
	 */
	private static void doShareToQzone(final Bundle params, final Activity activity, final Tencent tencent, final ShareInfo info) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				tencent.shareToQzone(activity, params, new IUiListener() {
					
					@Override
					public void onError(UiError error) {
					}
					
					@Override
					public void onComplete(Object response) {
					}
					
					@Override
					public void onCancel() {
					}
				});
			}
		}).start();

	}

	/**
	 * Same threading as the Qzone method, but it calls shareToQQ with the QQ bundle.
	 */
	private static void doShareToQQ(final Bundle params, final Activity activity, final Tencent tencent, ShareInfo info) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				tencent.shareToQQ(activity, params, new IUiListener() {

					@Override
					public void onError(UiError error) {
					}

					@Override
					public void onComplete(Object response) {
					}

					@Override
					public void onCancel() {
					}
				});
			}
		}).start();
	}

	private static String buildTransaction(final String type) {
		// The type is followed by the current milliseconds, so "paike" at 12345 ms gives
		// "paike12345"; a null type gives only the digits.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	private static String getTransaction(final Intent mIntent) {
		GetMessageFromWX.Req req = new GetMessageFromWX.Req(mIntent.getExtras());

		return req.transaction;
	}

	/**
	 * Whichever callback runs ends in sendToWX, so a share goes out even when the cover cannot be
	 * loaded.
	 */
	private static void shareWXWithVideoCover(final IWXAPI weixinApi, final Context context, final ShareInfo info) {
		// imgUrl is parsed directly, so the caller must set it.
		ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(info.getImgUrl())).build();
		ImagePipeline imagePipeline = Fresco.getImagePipeline();
		DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, context);
		DataSubscriber<CloseableReference<CloseableImage>> dataSubscriber = new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
			@Override
			public void onNewResultImpl(final DataSource<CloseableReference<CloseableImage>> dataSource) {
				if (!dataSource.isFinished()) {
					Logger.v("Not yet finished - this is just another progressive scan.");
				}
				Bitmap bitmap = null;
				// The reference is closed in finally once the bitmap has been read from it; a null
				// result skips this block.
				CloseableReference<CloseableImage> imageReference = dataSource.getResult();
				if (imageReference != null) {
					try {
						CloseableBitmap image = (CloseableBitmap) imageReference.get();
						bitmap = image.getUnderlyingBitmap();
					} finally {
						imageReference.close();
					}
				}

				// A missing result falls back to the bundled default icon, the same image used on
				// failure.
				if (bitmap == null) {
					bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.share__weixin_default_icon)).getBitmap();
				}

				sendToWX(weixinApi, bitmap, context, info);
			}

			@Override
			public void onFailureImpl(final DataSource dataSource) {
				@SuppressWarnings("unused")
				Throwable throwable = dataSource.getFailureCause();
				// Fetch failure is not reported to the caller; the default icon is sent in place
				// of the cover.
				Bitmap bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.share__weixin_default_icon)).getBitmap();

				sendToWX(weixinApi, bitmap, context, info);
				Logger.v(" onFailureImpl");
			}
		};
		// CallerThreadExecutor runs the callbacks on whatever thread delivers the result, with no
		// switch to the main thread.
		dataSource.subscribe(dataSubscriber, CallerThreadExecutor.getInstance());
	}

	private static void sendToWX(final IWXAPI weixinApi, final Bitmap bitmap, final Context context, final ShareInfo info) {
		// The true flag asks for filtered scaling when the cover is shrunk or stretched to 120 by
		// 90.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, WXUtils.WEIXIN_WIDTH_THUMB_SIZE, WXUtils.WEIXIN_HEIGHT_THUMB_SIZE, true);
		// Timeline shares get "source=WechatF" and chat shares "source=Wechat", added as in the
		// QQ paths.
		String pageUrl = info.pageUrl + (info.pageUrl.contains("?") ? "&" : "?") + (info.isTimeline ? "source=WechatF" : "source=Wechat");
		
		WXMediaMessage.IMediaObject obj = new WXVideoObject();
		((WXVideoObject) obj).videoUrl = pageUrl;

		WXMediaMessage msg = new WXMediaMessage(obj);
		// Chat shares use a fixed resource title with the share title as description; timeline
		// shares use the title and desc directly.
		msg.title = (!info.isTimeline ? context.getString(R.string.share__weixin_title) : info.title);
		msg.description = !info.isTimeline ? info.title : info.desc;
		// Only the scaled thumbnail, not the full cover, is encoded into thumbData.
		msg.thumbData = PKUtils.bmpToByteArray(thumbBmp, false);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("paike");
		req.message = msg;
		// isTimeline picks the scene, matching the source value chosen for the link above.
		req.scene = info.isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

		// WeChat reports the outcome through the entry activity's onResp, not through this call.
		weixinApi.sendReq(req);

		Logger.v("sendToWX -> Sent.");
	}

}
