package com.youku.paike.material;

import android.os.Environment;

/** Where downloaded materials (themes, music) are saved. */
public class MaterialConfig {
	/** The download folder; it ends with a separator, as DownloadInfo.getSavePath joins it with the file name. */
	public static final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory() + "/youku/paike/material/";
}
