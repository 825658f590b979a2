/*
 * Holds the metadata of one update package (checksum, notes, size, version, download address,
 * platform id and local file path) and converts it to and from a JSON object. toString writes
 * exactly the keys the JSON constructor reads, so a package survives the string round trip that
 * DevOtaPackageManage relies on when saving and loading.
 */
package com.yk.heplus.core;

import org.json.JSONObject;

public class DevOtaPackage {
    private String mMd5;
    private String mNotes;
    private long mFileLength;
    private String mDevPlatformId;
    private String mNewVersion;
    private String mRemoteUri;

    private String mFilePath;

    /**
     * Missing keys become empty strings, and a missing or non-numeric file length becomes 0.
     */
    public DevOtaPackage(JSONObject json){
        mMd5 = json.optString("filemd5");
        mNotes = json.optString("notes");
        mFileLength = json.optLong("filelength");
        mRemoteUri = json.optString("cdnurl");
        mNewVersion = json.optString("version");
        mFilePath = json.optString("filepath");
        mDevPlatformId = json.optString("devptfId");
    }

    @Override
    public String toString(){
        JSONObject json = new JSONObject();
        try {
            json.put("filemd5",  mMd5);
            json.put("notes", mNotes);
            json.put("filelength", mFileLength);
            json.put("cdnurl", mRemoteUri);
            json.put("version", mNewVersion);
            json.put("devptfId", mDevPlatformId);
            json.put("filepath", mFilePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Platform id and file path are the only fields that can be changed after construction.
     */
    public void setDevPlatformId(String ptfId) {
        mDevPlatformId = ptfId;
    }
    public void setFilePath(String path) {
        mFilePath = path;
    }

    public String getMd5(){
        return mMd5;
    }
    public String getNotes(){
        return mNotes;
    }
    public long getFileLength(){
        return mFileLength;
    }
    public String getDevPlatformId(){
        return mDevPlatformId;
    }
    public String getNewVersion(){
        return mNewVersion;
    }

    public String getRemoteUri(){
        return mRemoteUri;
    }
    public String getFilePath(){
        return mFilePath;
    }
}
