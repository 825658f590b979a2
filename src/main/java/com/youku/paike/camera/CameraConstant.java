/*
 * Enumerations for the camera screen, each carrying the values and resource ids the UI needs.
 * Filter ties a color effect string to two icons and a title, and can be looked up again from that
 * string. Quality pairs a numeric level with a button icon and is looked up from the number.
 * Oriention wraps a rotation in degrees.
 */
package com.youku.paike.camera;

/**
 * 相机常量：滤镜、屏幕朝向、清晰度。
 */
public class CameraConstant {

	/**
	 * 滤镜，名字即 Camera.Parameters 的 color effect 值。
	 */
	public enum Filter {
		NONE("none", R.drawable.camera_filter_none_normal, R.drawable.camera_filter_none_down, R.string.camera_filter_none),
		MONO("mono", R.drawable.camera_filter_mono_normal, R.drawable.camera_filter_mono_down, R.string.camera_filter_mono),
		NEGATIVE("negative", R.drawable.camera_filter_negative_normal, R.drawable.camera_filter_negative_down, R.string.camera_filter_negative),
		SEPIA("sepia", R.drawable.camera_filter_sepia_normal, R.drawable.camera_filter_sepia_down, R.string.camera_filter_sepia),
		SOLARIZE("solarize", R.drawable.camera_filter_solarize_normal, R.drawable.camera_filter_solarize_down, R.string.camera_filter_solarize),
		POSTERIZE("posterize", R.drawable.camera_filter_posterize_normal, R.drawable.camera_filter_posterize_down, R.string.camera_filter_posterize),
		WHITEBOARD("whiteboard", R.drawable.camera_filter_whiteboard_normal, R.drawable.camera_filter_whiteboard_down, R.string.camera_filter_whiteboard),
		BLACKBOARD("blackboard", R.drawable.camera_filter_blackboard_normal, R.drawable.camera_filter_blackboard_down, R.string.camera_filter_blackboard),
		AQUA("aqua", R.drawable.camera_filter_aqua_normal, R.drawable.camera_filter_aqua_down, R.string.camera_filter_aqua);

		/**
		 * Passed to the camera as its color effect, and matched again in mapFilterNameToFilter.
		 */
		private final String filterName;
		private final int filterIconResId;
		/**
		 * Icon returned by getFilterIconSelectedResId; filterIconResId holds the other state.
		 */
		private final int filterIconSelectedResId;
		private final int filterTitleResId;

		private Filter(String filterName, int filterIconResId, int filterIconSelectedResId, int filterTitleResId) {
			this.filterName = filterName;
			this.filterIconResId = filterIconResId;
			this.filterIconSelectedResId = filterIconSelectedResId;
			this.filterTitleResId = filterTitleResId;
		}

		public String getFilterName() {
			return filterName;
		}

		public int getFilterIconResId() {
			return filterIconResId;
		}

		public int getFilterIconSelectedResId() {
			return filterIconSelectedResId;
		}

		public int getFilterTitleResId() {
			return filterTitleResId;
		}

		/** 按 color effect 名字找滤镜，不区分大小写；没有对应的返回 null */
		public static Filter mapFilterNameToFilter(String filterName) {
			if (filterName != null) {
				// Linear scan in declaration order. For example, "Sepia" matches SEPIA, while an
				// unknown name or null returns null.
				for (Filter filter : values()) {
					if (filter.filterName.equalsIgnoreCase(filterName)) {
						return filter;
					}
				}
			}
			return null;
		}
	}

	/**
	 * 屏幕朝向（角度）。
	 */
	public enum Oriention {
		ORIENTION_0(0), ORIENTION_90(90), ORIENTION_180(180), ORIENTION_270(270);

		private final int intValue;

		private Oriention(int intValue) {
			this.intValue = intValue;
		}

		public int getIntValue() {
			return intValue;
		}
	}

	/**
	 * 清晰度：普清 0，高清 1，超清 2；降级时取 intValue - 1。
	 */
	public enum Quality {
		QUALITY_NORMAL(0, R.drawable.camera_quality_normal_selector),
		QUALITY_HIGH(1, R.drawable.camera_quality_high_selector),
		QUALITY_SUPER(2, R.drawable.camera_quality_super_selector);

		/**
		 * Levels run consecutively from 0, which is what lets a caller step down by subtracting
		 * one.
		 */
		private final int intValue;
		private final int qualityId;

		private Quality(int intValue, int qualityId) {
			this.intValue = intValue;
			this.qualityId = qualityId;
		}

		public int getIntValue() {
			return intValue;
		}

		/** 清晰度按钮的图标 */
		public int getQualityIdViaValue() {
			return qualityId;
		}

		/** 没有对应的清晰度（如 -1）返回 null */
		public static Quality mapIntToValue(int intValue) {
			// Example: stepping down from QUALITY_HIGH gives 0, which maps to QUALITY_NORMAL.
			// Stepping down from QUALITY_NORMAL gives -1, which matches nothing and returns null,
			// so callers must handle null.
			for (Quality quality : values()) {
				if (quality.intValue == intValue) {
					return quality;
				}
			}
			return null;
		}
	}
}
