/*
 * Gson reads the value or any alternate name, so "m", "male" and "MALE" all give MALE; writing
 * uses only the value.
 */
package com.youku.paike.types;

import com.google.gson.annotations.SerializedName;

/**
 * 用户性别，接口里是 "m"、"f"，没填时为保密。
 */
public enum Gender {
	@SerializedName(value = "m", alternate = { "male", "MALE" })
	MALE,
	@SerializedName(value = "f", alternate = { "female", "FEMALE" })
	FEMALE,
	@SerializedName(value = "", alternate = { "secret", "SECRET" })
	SECRET
}
