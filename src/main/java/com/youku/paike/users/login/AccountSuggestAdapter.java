/*
 * Offers email-address completions for an account field. The Filter trims the typed text and calls
 * suggest, which appends each listed mail domain to the part before '@'. publishResults then
 * replaces the adapter's rows with that list. The constructor sets the field's threshold but does
 * not attach the adapter.
 */
package com.youku.paike.users.login;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入账号时补全常用邮箱后缀的下拉列表
 */
public class AccountSuggestAdapter extends ArrayAdapter<String> {

	/**
	 * Rows appear in this order, and a typed domain is matched as a prefix of these strings, '@'
	 * included.
	 */
	private static final String[] EMAIL_DOMAINS = { "@163.com", "@qq.com", "@126.com", "@sina.com",
			"@sohu.com", "@gmail.com", "@hotmail.com", "@yahoo.com" };

	private final Filter mFilter = new Filter() {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// A null constraint becomes the empty string, which suggest answers with an empty
			// list.
			List<String> suggestions = suggest(constraint == null ? "" : constraint.toString().trim());
			FilterResults results = new FilterResults();
			results.values = suggestions;
			results.count = suggestions.size();
			return results;
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Notification is paused so that clear and addAll don't each refresh the list; the
			// single notifyDataSetChanged below refreshes it once.
			setNotifyOnChange(false);
			clear();
			if (results.values != null) {
				addAll((List<String>) results.values);
			}
			notifyDataSetChanged();
		}
	};

	public AccountSuggestAdapter(Context context, AutoCompleteTextView input) {
		super(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
		// 输入第一个字符就开始提示
		input.setThreshold(1);
	}

	/**
	 * 输入的账号名接上各个邮箱后缀；已输入“@”时只留下以已输入部分开头的后缀
	 */
	static List<String> suggest(String input) {
		List<String> suggestions = new ArrayList<String>();
		int at = input.indexOf('@');
		String name = at < 0 ? input : input.substring(0, at);
		String typedDomain = at < 0 ? "" : input.substring(at);
		if (name.length() == 0) {
			return suggestions;
		}
		for (String domain : EMAIL_DOMAINS) {
			if (domain.startsWith(typedDomain) && !domain.equals(typedDomain)) {
				suggestions.add(name + domain);
			}
		}
		return suggestions;
	}

	@Override
	public Filter getFilter() {
		return mFilter;
	}
}
