package com.youku.paike.xauth;

/**
 * Stand-in for the XAuth client of the microblog sign-in service (the real service can't be had
 * here). It can't sign in: getXAuthAccessToken always throws WeiboException, which the callers
 * treat as a failed sign-in.
 */
public class Weibo {
	/** The app's consumer key and secret for the service; none here. */
	public static String CONSUMER_KEY = "";
	public static String CONSUMER_SECRET = "";

	/**
	 * Would exchange a user name and password for an access token; here it always fails.
	 *
	 * @param mode the XAuth mode, e.g. "client_auth"
	 */
	public AccessToken getXAuthAccessToken(String userName, String password, String mode)
			throws WeiboException {
		throw new WeiboException("sign-in service not available (" + mode + ")", -1);
	}
}
