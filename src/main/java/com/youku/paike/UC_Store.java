package com.youku.paike;

import com.youku.paike.po.UserInfo;

public class UC_Store
{
	public UC_Store()
	{
	}
	
	public static final int TYPE_SINA=1;

	/**
	 * The numbers do not follow the declaration order. Code compares against these exact values,
	 * so they must not be renumbered.
	 */
	public static final int PENDING_STATE=2;
	public static final int SHIELDED_STATE=4;
	public static final int NORMAL_STATE=3;
	public static final int TRANSCODING_STATE=0;
	public static final int TRANSCODING_FAILURE_STATE=1;

	public static final int MODESTATE_SQUARE=0;
	public static final int MODESTATE_CAMERA=1;

	public static final int UPLOAD_ANY=0;
	public static final int UPLOAD_WIFI=1;

	public static final int ON=1;
	public static final int OFF=0;


	/**
	 * mode_R has index 0 for square and 1 for camera, matching MODESTATE_SQUARE and
	 * MODESTATE_CAMERA.
	 */
	public static final int[] mode_R=new int[]
		{
			R.string.uc_setting_square_mode,
			R.string.uc_setting_paike_mode
		};

	public static final int[] gender_R=new int[]
	{
		R.drawable.uc_secret,
		R.drawable.uc_male,
		R.drawable.uc_female,
	};
	
	/**
	 * upload_R positions match UPLOAD_ANY (0) and UPLOAD_WIFI (1).
	 */
	public static final int[] upload_R=new int[]
		{
			R.string.uc_setting_upload_any_network,
			R.string.uc_setting_upload_only_wifi
		};
	/**user information**/
	public static UserInfo mMyUserInfo=new UserInfo();
	/**whether the user information is loaded successfully**/
	public static boolean isLoadUserInfoSuccess=false;
	/**whether the user information need to be changed**/
	public static boolean isUserSettingNeedChanged=false,isUserSpaceNeedChanged=false;
	public static String[] genders,
		   								status,    
		  	 							provinces;

	/**
	 * This sets mMyUserInfo to null, not to a new UserInfo, so readers must handle null after a
	 * reset.
	 */
	public static void resetUC()
	{
		/**user information**/
		mMyUserInfo=null;
		/**whether the user information is loaded successfully**/
		isLoadUserInfoSuccess=false;
		/**whether the user information need to be changed**/
		isUserSpaceNeedChanged=false;
		isUserSettingNeedChanged=false;
	}
}
