/*
 * Carries one video's editing choices between screens as a Parcelable: the clip range, effect,
 * music, filter and subtitle settings, plus a file path, saved and confirmed flags, a state and a
 * progress value. ActivityVideoEdit fills editInfo through setEditInfo, points filePath at the
 * upload task id and passes the profile as the editProfile extra. writeToParcel and
 * EditProfileCreator must handle the fields in the same order. The five setting objects travel
 * through writeSerializable, so each of their types has to be Serializable.
 */
package com.youku.paike.videoedit;

import android.os.Parcel;
import android.os.Parcelable;

import com.youku.paike.videoedit.clip.EditInfo;
import com.youku.paike.videoedit.effect.EditTrackInfo;
import com.youku.paike.videoedit.filter.FilterEditInfo;
import com.youku.paike.videoedit.music.BgmEditInfo;
import com.youku.paike.videoedit.music.MusicEditInfo;
import com.youku.paike.videoedit.subtitle.SubtitleEditInfo;

public class EditProfile implements Parcelable {

  /**
   * 编辑信息
   */
  public EditInfo editInfo;
  
  /**
   * 特效
   */
  public EditTrackInfo effectConfig;
  
  /**
   * 音乐
   */
  public BgmEditInfo musicConfig;
  
  /**
   * 滤镜
   */
  public FilterEditInfo filterConfig;
  
  /**
   * 字幕
   */
  public SubtitleEditInfo subtitleConfig;
  
  /**
   * Holds the upload task id, whether set through setTaskId or directly by ActivityVideoEdit.
   */
  private String filePath;
  
  private boolean saved;
  
  private boolean confirmed;
  
  /**
   * Stays -1 until setState is called.
   */
  private int state = -1;
  
  private int progress = 0;

  public final EditInfo getEditInfo() {
    return editInfo;
  }

  public final void setState(int state) {
    this.state = state;
  }

  public final void setEffectConfig(EditTrackInfo effectConfig) {
    this.effectConfig = effectConfig;
  }

  public final void setEditInfo(EditInfo editInfo) {
    this.editInfo = editInfo;
  }

  public final void setMusicConfig(BgmEditInfo musicConfig) {
    this.musicConfig = musicConfig;
  }

  public final void setFilterConfig(FilterEditInfo filterConfig) {
    this.filterConfig = filterConfig;
  }

  public final void setSubtitleConfig(SubtitleEditInfo subtitleConfig) {
    this.subtitleConfig = subtitleConfig;
  }

  public final void setFilePath(String filePath) {
    this.filePath = filePath;
  }

  public final void setSaved(boolean saved) {
    this.saved = saved;
  }

  public final EditTrackInfo getEffectConfig() {
    return effectConfig;
  }

  public final void setProgress(int progress) {
    this.progress = progress;
  }

  public final void setConfirmed(boolean confirmed) {
    this.confirmed = confirmed;
  }

  public final BgmEditInfo getMusicConfig() {
    return musicConfig;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The order here must match createFromParcel; booleans are written as 1 or 0.
    out.writeString(filePath);
    out.writeInt(saved ? 1 : 0);
    out.writeInt(confirmed ? 1 : 0);
    out.writeInt(state);
    out.writeInt(progress);
    out.writeSerializable(editInfo);
    out.writeSerializable(effectConfig);
    out.writeSerializable(musicConfig);
    out.writeSerializable(filterConfig);
    out.writeSerializable(subtitleConfig);

  }

  /**
   * Android uses this to rebuild a profile from a Parcel, for example when the profile arrives as
   * an intent extra.
   */
  public static final Parcelable.Creator<EditProfile> CREATOR = new EditProfileCreator();

  /**
   * 配乐放进声音设置（没有时新建）。
   */
  public final void addMusicEditInfo(MusicEditInfo info) {
    if (musicConfig == null) {
      musicConfig = new BgmEditInfo();
    }
    musicConfig.music = info;
  }

  /**
   * 旁白放进声音设置（没有时新建）。
   */
  public final void addBgmEditInfo(com.youku.paike.videoedit.mix.BgmEditInfo info) {
    if (musicConfig == null) {
      musicConfig = new BgmEditInfo();
    }
    musicConfig.record = info;
  }

  /**
   * 上传任务号也就是 filePath（见类注释）。
   */
  public final void setTaskId(String taskId) {
    setFilePath(taskId);
  }

  /**
   * Reads the fields back in the order writeToParcel wrote them.
   */
  static final class EditProfileCreator implements Parcelable.Creator<EditProfile> {

    @Override
    public EditProfile createFromParcel(Parcel in) {
      EditProfile profile = new EditProfile();
      profile.filePath = in.readString();
      // Any value other than 1 reads back as false.
      profile.saved = in.readInt() == 1;
      profile.confirmed = in.readInt() == 1;
      profile.state = in.readInt();
      profile.progress = in.readInt();
      profile.editInfo = (EditInfo) in.readSerializable();
      profile.effectConfig = (EditTrackInfo) in.readSerializable();
      profile.musicConfig = (BgmEditInfo) in.readSerializable();
      profile.filterConfig = (FilterEditInfo) in.readSerializable();
      profile.subtitleConfig = (SubtitleEditInfo) in.readSerializable();
      return profile;
    }

    @Override
    public EditProfile[] newArray(int size) {
      return new EditProfile[size];
    }
  }
}
