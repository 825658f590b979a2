/*
 * Holds no fields; it only gives the effect part of the edit settings a serializable type.
 */
package com.youku.paike.videoedit.effect;

import java.io.Serializable;

/**
 * 特效设置（EditProfile.effectConfig）。这一版的编辑界面还不设特效，只随编辑设置一起保存和传递。
 */
public class EditTrackInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}
