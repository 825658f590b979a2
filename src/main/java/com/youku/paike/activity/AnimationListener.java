/*
 * A single callback with no arguments, so listeners learn only that the move ended and not where
 * the panel stopped.
 */
package com.youku.paike.activity;

/**
 * ObjectAnimationLayout 的面板移动动画结束时回调。
 */
public interface AnimationListener {

	void onAnimationFinished();
}
