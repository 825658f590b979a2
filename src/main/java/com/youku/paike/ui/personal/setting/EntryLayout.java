/*
 * Renders one settings row with left, center and right texts, an arrow and a checkbox. It can be
 * configured from XML attributes when inflated, from an EntryObject at runtime, or through the
 * setters. The two main paths differ: XML turns missing texts into empty strings but leaves the
 * text views visible, while update hides every empty text.
 */
package com.youku.paike.ui.personal.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.paike.R;

public class EntryLayout extends FrameLayout {
	private TextView mLeftText;
	private TextView mCenterText;
	
	private TextView mRightText;
	private ImageView mRightArrow;
	private CheckBox mRightCheckBox;

	public EntryLayout(Context context) {
		// Both shorter constructors funnel into the three-argument one, which does all inflation
		// and binding.
		this(context, null);
	}

	public EntryLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EntryLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		View root = inflate(context, R.layout.setting__entry_layout, this);
		mLeftText = (TextView) root.findViewById(R.id.setting_entry_left_text);
		mCenterText = (TextView) root.findViewById(R.id.setting_entry_center_text);
		mRightText = (TextView) root.findViewById(R.id.setting_entry_right_text);
		mRightArrow = (ImageView) root.findViewById(R.id.setting_entry_right_arrow);
		mRightCheckBox = (CheckBox) root.findViewById(R.id.setting_entry_right_checkbox);
		
		// Attributes are only read when inflated from XML; rows built in code keep the defaults
		// from the inflated layout.
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EntryLayout);
			// styleable indices: 0 left, 1 center, 2 right, 3 text color, 4 arrow, 5 checkbox
			String pleft = typedArray.getString(0);
			String pcneter = typedArray.getString(1);
			String pright = typedArray.getString(2);
			boolean showArrow = typedArray.getBoolean(4, false);
			boolean showCheckBox = typedArray.getBoolean(5, false);
			// Black is the fallback when attribute 3 is absent, and the one resolved color is
			// applied to all three texts.
			int defaultColorId = getResources().getColor(R.color.black);
			int testColor = typedArray.getColor(3, defaultColorId);
			
			// init
			if (pleft == null) {
				pleft = "";
			}
			
			if (pcneter == null) {
				pcneter = "";
			}
			
			if (pright == null) {
				pright = "";
			}
			mLeftText.setText(pleft);
			mCenterText.setText(pcneter);
			mRightText.setText(pright);
			mLeftText.setTextColor(testColor);
			mCenterText.setTextColor(testColor);
			mRightText.setTextColor(testColor);
			// Arrow and checkbox default to false, so they stay GONE unless the XML turns them on.
			mRightArrow.setVisibility(showArrow ? VISIBLE : GONE);
			mRightCheckBox.setVisibility(showCheckBox ? VISIBLE : GONE);
			
			if (typedArray != null) {
				typedArray.recycle();
			}
		}
	}
	
	/**
	 * A null entry changes nothing; empty texts are set GONE rather than blank, so they take no
	 * space in the row.
	 */
	public void update(EntryObject entryObject) {
		if (entryObject != null) {
			if (TextUtils.isEmpty(entryObject.getLeftText())) {
				mLeftText.setVisibility(GONE);
			} else {
				mLeftText.setText(entryObject.getLeftText());
				mLeftText.setVisibility(VISIBLE);
			}
			
			if (TextUtils.isEmpty(entryObject.getCenterText())) {
				mCenterText.setVisibility(GONE);
			} else {
				mCenterText.setText(entryObject.getCenterText());
				mCenterText.setVisibility(VISIBLE);
			}
			
			if (TextUtils.isEmpty(entryObject.getRightText())) {
				mRightText.setVisibility(GONE);
			} else {
				mRightText.setText(entryObject.getRightText());
				mRightText.setVisibility(VISIBLE);
			}
			mRightArrow.setVisibility(entryObject.isShowArrow() ? VISIBLE : GONE);
			mRightCheckBox.setVisibility(entryObject.isShowCheckBox() ? VISIBLE : GONE);
		}
		
	}
	
	public void setLeftText(int pid) {
		setLeftText(getResources().getString(pid));
	}
	
	public void setLeftText(String text) {
		mLeftText.setText(text);
	}
	
	public void setCenterText(int pid) {
		setCenterText(getResources().getString(pid));
	}
	
	public void setCenterText(String text) {
		mCenterText.setText(text);
	}
	
	public void setRightText(int pid) {
		setRightText(getResources().getString(pid));
	}
	
	public void setRightText(String text) {
		mRightText.setText(text);
	}
	
	/**
	 * These color setters take a color resource id and resolve it, unlike the XML path, which
	 * reads a color value.
	 */
	public void setLeftTextColor(int pid) {
		mLeftText.setTextColor(getResources().getColor(pid));
	}
	
	public void setCenterTextColor(int pid) {
		mCenterText.setTextColor(getResources().getColor(pid));
	}
	
	public void setRightTextColor(int pid) {
		mRightText.setTextColor(getResources().getColor(pid));
	}

	/**
	 * Returns false whenever the checkbox or any ancestor is not shown, whatever its checked
	 * state.
	 */
	public boolean isChecked() {
		return mRightCheckBox.isShown() ? mRightCheckBox.isChecked() : false;
	}
	
	/**
	 * The state is set even while the checkbox is hidden, though isChecked reports false until it
	 * is shown.
	 */
	public void setChecked(boolean checked) {
		mRightCheckBox.setChecked(checked);
	}
}
