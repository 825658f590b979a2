package com.youku.paike.camera;

import java.util.Arrays;
import java.util.List;

/**
 * 按机型（Youku.getDeviceModel()：厂商-型号）区别对待的摄像头设置。
 */
public class CameraDevices {

	/** 预览时要打开 recording hint 才能顺利录像的机型（音乐拍摄里另有特别处理的两款） */
	public static final List<String> recordingHintModels = Arrays.asList(
			"Xiaomi-MI+2",
			"htccn_chs_cu-HTC+Z710e");
}
