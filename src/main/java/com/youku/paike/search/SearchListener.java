package com.youku.paike.search;

/**
 * 搜索页（SearchFragmentActivity）给它的页面用的操作：检查关注、上传的权限，打开自己的资料网页。
 * 搜索页自己实现它，所以写成同一个包里的接口，而不是搜索页的嵌套接口（类不能实现自己的成员）。
 */
public interface SearchListener {

	/** 未登录时提示登录，不能上传时提示开通 */
	void checkUploadAuth();

	/** 未登录时提示绑定帐号，不能关注时提示开通 */
	void checkFollowAuth();

	/** 打开自己的资料网页 */
	void openUserPage();
}
