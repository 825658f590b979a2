/*
 * Holds the playable address of one video: either one url or a list of ItemSeg segments. It also
 * stores the duration, the token fields returned with the address, and a fetch time that
 * PlayerUtils.hasPlayUrl uses for expiry. getUrl returns the single url when there are no
 * segments; otherwise it builds playlist text from the segments.
 */
package com.youku.uplayer.playurl;

import java.util.Vector;

public class PlayData {
	private String videoId;
	/**
	 * Held in milliseconds; setDurationSecs multiplies by 1000.
	 */
	private int duration; // 总时长
	private String url; // 完整　url
	private String oip; // 防盗链 oip
	private String token; // 防盗链 token
	private String sid; // 防盗链 sid
	private long timestamp; // 时间戳
	private Vector<ItemSeg> vSeg;

	public void addSeg(ItemSeg seg) {
		if (vSeg == null) {
			vSeg = new Vector<ItemSeg>();
		}
		vSeg.add(seg);
	}

	public void clear() {
		videoId = null;
		duration = 0;
		url = null;
		vSeg = null;

		token = null;
		oip = null;
		sid = null;

	}

	public int getDurationMills() {
		return duration;
	}

	public String getOip() {
		return oip;
	}

	public String getSid() {
		return sid;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getToken() {
		return token;
	}

	/**
	 * 默认获取的是一个 M3U ，或者是单个文件的 url. M3U8 文件在这里拼装。
	 */
	public String getUrl() {
		// With a duration of 125000 and segments of "60" and "65" seconds, this yields the header
		// with TARGETDURATION:125000, then "#EXTINF:60", url1, "#EXTINF:65", url2, and
		// "#EXT-X-ENDLIST".
		String urlTmp = "#PLSEXTM3U\n#EXT-X-TARGETDURATION:"
				+ getDurationMills() + "\n#EXT-X-DISCONTINUITY\n";

		if (vSeg != null && vSeg.size() > 0) {
			for (int i = 0; i < vSeg.size(); i++) {
				urlTmp += "#EXTINF:" + vSeg.get(i).get_Seconds() + "\n";
				urlTmp += vSeg.get(i).get_Url() + "\n";
			}
			urlTmp += "#EXT-X-ENDLIST\n";
		} else {
			// Without segments the single url is returned, possibly null, which hasPlayUrl treats
			// as having no address.
			urlTmp = url;
		}
		return urlTmp;

	}

	public String getVid() {
		return videoId;
	}

	public Vector<ItemSeg> getvSeg() {
		return vSeg;
	}

	public void setDurationMills(int mills) {
		if (mills > 0) {
			this.duration = mills;
		}
	}

	/**
	 * Zero and negative values leave the duration unchanged; 12.5 becomes 12500.
	 */
	public void setDurationSecs(double seconds) {
		if (!(seconds <= 0)) {
			this.duration = ((int) (seconds * 1000));
		}
	}

	public void setOip(String mOip) {
		oip = mOip;

	}

	public void setSid(String mSid) {
		sid = mSid;

	}

	public void setTimestamp(long time) {
		timestamp = time;
	}

	public void setToken(String mToken) {
		token = mToken;

	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVid(String vid) {
		this.videoId = vid;
	}

}
