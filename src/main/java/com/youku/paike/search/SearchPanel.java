package com.youku.paike.search;

/**
 * 搜索页顶部的搜索栏（TopFragment）对宿主和它的子页面提供的操作。
 */
public interface SearchPanel {

	/** 把关键词填进输入框，稍后按它给出提示 */
	void fillKeyword(String keyword);

	/** 把关键词记进搜索历史 */
	void saveKeyword(String keyword);

	/** 按关键词搜索，并记进搜索历史 */
	void search(String keyword);
}
