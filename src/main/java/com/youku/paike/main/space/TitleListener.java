package com.youku.paike.main.space;

/**
 * 个人空间页的标题回调：列表碎片得到所看用户的名字后调用 updateTitle。
 * ActivitySecondSpace 实现它，所以它不能是 ActivitySecondSpace 的内部类（类不能实现自己的成员类型）。
 */
public interface TitleListener {
	void updateTitle(String userName);
}
