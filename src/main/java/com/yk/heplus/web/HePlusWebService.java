/*
 * Sends commands to a device and parses its replies. Most operations take a URI from the device's
 * getUries provider and GET it through execGetRequest, a WebSession whose bytes reach an
 * ApiResponseHandler. Each handler's parseResponse turns the body into an ApiQueryResult, either
 * with the device's assistant, with the shared JSON status parser, or inline. The OTA package
 * upload goes instead through the injected AsyncHttpClient as a POST.
 */
package com.yk.heplus.web;

import com.loopj.android.http.AsyncHttpClient;
import com.yk.heplus.core.Debugger;
import com.yk.heplus.device.Device;
import com.yk.heplus.device.DeviceAnchor;
import com.yk.heplus.device.DeviceStauts;
import com.yk.heplus.device.third.GoPro;
import com.yk.heplus.domain.Media;
import com.yk.heplus.web.core.WebService;
import com.yk.heplus.web.core.WebSession;
import com.youku.androidlib.net.ApiQueryResult;
import com.youku.androidlib.net.ApiResponseCallBack;
import com.youku.androidlib.net.ApiResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

public class HePlusWebService {

    /**
     * Used only by pushOtaPackage. The GET requests go through WebService instead.
     */
    private AsyncHttpClient mClient;

    public HePlusWebService(AsyncHttpClient client) {
        mClient = client;
    }


    public void doDeviceAuthen(final DeviceAnchor anchor, ApiResponseCallBack<Device> callBack) {
        String gloableSettingQueryUri = anchor.getAuthenUri();
        execGetRequest(gloableSettingQueryUri, new ApiResponseHandler<Device>(callBack) {

            @Override
            public ApiQueryResult<Device> parseResponse(Header[] headers, String content)
                    throws Exception {
                ApiQueryResult<Device> result = new ApiQueryResult<Device>();
                // Status is always 0, so the outcome depends only on anchor.genDevice turning the
                // body into a Device or throwing.
                result.mStatusCode = 0;
                result.mValue = anchor.genDevice(content);
                return result;
            }
        });
    }

    public void fetchDeviceStatus(final Device device, ApiResponseCallBack<DeviceStauts> callback) {
        String queryUri = device.getUries().stautsUri();
        execGetRequest(queryUri, new ApiResponseHandler<DeviceStauts>(callback) {

            @Override
            public ApiQueryResult<DeviceStauts> parseResponse(Header[] headers, String content)
                    throws Exception {
                ApiQueryResult<DeviceStauts> result = new ApiQueryResult<DeviceStauts>();
                result.mStatusCode = 0;
                // Parsing is device-specific through its assistant. The status code is fixed at 0
                // whatever the body says.
                result.mValue = device.getAssistant().parseStatus(content);
                return result;
            }
        });

    }

    /**
     * Like the shoot, mode, time, delete and OTA-start calls, this relies on the shared
     * parseResponse to read "status" from the JSON reply.
     */
    public void doDeviceLiveShow(Device device, boolean isOn, ApiResponseCallBack<String> callback) {
        String queryUri = device.getUries().liveShowCtrlUri(isOn);
        execGetRequest(queryUri, new ApiResponseHandler<String>(callback) {

            @Override
            public ApiQueryResult<String> parseResponse(Header[] headers, String content)
                    throws Exception {
                return HePlusWebService.this.parseResponse(content);
            }
        });
    }

    public void doDeviceShootVideo(Device device, boolean isStart,
            ApiResponseCallBack<String> callback) {
        String queryUri = device.getUries().shootVideoUri(isStart);
        execGetRequest(queryUri, new ApiResponseHandler<String>(callback) {

            @Override
            public ApiQueryResult<String> parseResponse(Header[] headers, String content)
                    throws Exception {
                return HePlusWebService.this.parseResponse(content);
            }
        });
    }

    public void changeDeviceShootMode(Device device, boolean isVideo,
            ApiResponseCallBack<String> callback) {

        String queryUri = device.getUries().shootModeUri(isVideo);
        execGetRequest(queryUri, new ApiResponseHandler<String>(callback) {

            @Override
            public ApiQueryResult<String> parseResponse(Header[] headers, String content)
                    throws Exception {
                return HePlusWebService.this.parseResponse(content);
            }
        });
    }

    public void fetchMediaList(final Device device, int page,
            ApiResponseCallBack<Map<String, List<Media>>> callback) {
        String queryUri = device.getUries().mediaListUri();
        execGetRequest(queryUri, new ApiResponseHandler<Map<String, List<Media>>>(callback) {

            @Override
            public ApiQueryResult<Map<String, List<Media>>> parseResponse(Header[] headers,
                    String content) throws Exception {
                // The assistant builds the whole result, status code included, so success rules
                // here are its own.
                return device.getAssistant().parseMediaList(content);
            }
        });
    }


    public void fetchDeviceInfo(Device device, ApiResponseCallBack<String> callback) {
        // A GoPro gets no request. parseResponse("") fails to build JSON and takes its catch
        // branch, giving status 0 with an empty value and message. The callback fires
        // synchronously on the caller's thread.
        if (device instanceof GoPro) {
            ApiQueryResult<String> result = parseResponse("");
            callback.onApiResponseDone(result);

        } else {
            String queryUri = device.getUries().deviceInfoUri();
            execGetRequest(queryUri, new ApiResponseHandler<String>(callback) {

                @Override
                public ApiQueryResult<String> parseResponse(Header[] headers, String content)
                        throws Exception {
                    return HePlusWebService.this.parseResponse(content);
                }
            });
        }
    }

    public void setSettingOption(Device device, String key, String opts,
            ApiResponseCallBack<String> callback) {
        String queryUri = device.getUries().setOptionUri(key, opts);
        execGetRequest(queryUri, new ApiResponseHandler<String>(callback) {

            @Override
            public ApiQueryResult<String> parseResponse(Header[] headers, String content)
                    throws Exception {
                ApiQueryResult<String> result = new ApiQueryResult<String>();
                // optInt returns 0 when "status" is missing or not numeric, so such replies count
                // as success and keep the body. For example, {"status":7} yields value and message
                // SDCard已满.
                result.mStatusCode = new JSONObject(content).optInt("status");
                // A nonzero code replaces the body in mValue with the error name, and the name is
                // also the message the handler's onWebQueryError receives.
                result.mValue = result.mStatusMessage = result.mStatusCode != 0 ? ErrorCodeHelper.parseErrorCode(result.mStatusCode) : content;
                return result;
            }
        });
    }

    public void syncDeviceTime(Device device, ApiResponseCallBack<String> callback) {
        String queryUri = device.getUries().syncTimeUri();
        execGetRequest(queryUri, new ApiResponseHandler<String>(callback) {

            @Override
            public ApiQueryResult<String> parseResponse(Header[] headers, String content)
                    throws Exception {
                return HePlusWebService.this.parseResponse(content);
            }
        });
    }

    public void deleteFile(Device device, String delfile, ApiResponseCallBack<String> callback) {
        String queryUri = device.getUries().deleteFileUri(delfile);
        execGetRequest(queryUri, new ApiResponseHandler<String>(callback) {

            @Override
            public ApiQueryResult<String> parseResponse(Header[] headers, String content)
                    throws Exception {
                return HePlusWebService.this.parseResponse(content);
            }
        });
    }

    public void startOta(Device device, ApiResponseCallBack<String> callback) {
        String queryUri = device.getUries().startOtaUri();
        execGetRequest(queryUri, new ApiResponseHandler<String>(callback) {

            @Override
            public ApiQueryResult<String> parseResponse(Header[] headers, String content)
                    throws Exception {
                return HePlusWebService.this.parseResponse(content);
            }
        });
    }

    public void pushOtaPackage(Device device, String localPath, ApiResponseCallBack<String> callback) {

        try {
            // On any failure here, such as a missing file or an I/O error, the catch reports
            // status -1 with an empty value, synchronously.
            File file = new File(localPath);
            FileInputStream inputStream = new FileInputStream(localPath);
            // The whole package is read into memory and sent as one byte entity.
            byte[] data = new byte[(int) file.length()];
            inputStream.read(data);
            inputStream.close();
            // The POST passes a null context and the content type "*".
            mClient.post(null, device.getUries().pushOtaPackageUri(), new ByteArrayEntity(data), "*",
                    new ApiResponseHandler<String>(callback) {

                @Override
                public ApiQueryResult<String> parseResponse(Header[] headers, String content)
                        throws Exception {
                    // The reply body is ignored, so any response the handler treats as success
                    // becomes status 0.
                    ApiQueryResult<String> result = new ApiQueryResult<String>();
                    result.mValue = "";
                    result.mStatusCode = 0;
                    return result;
                }

            });
        } catch (Exception e) {
            ApiQueryResult<String> result = new ApiQueryResult<String>();
            result.mValue = "";
            result.mStatusCode = -1;
            callback.onApiResponseDone(result);

        }

    }

    /**
     * Shared parser for command replies. Example: {"status":"3"} keeps the full body in mValue,
     * sets code 3, and sets the message 参数错误. A status of 0 puts the body in the message instead.
     */
    private ApiQueryResult<String> parseResponse(String content) {
        ApiQueryResult<String> result = new ApiQueryResult<String>();
        try {
            JSONObject json = new JSONObject(content);
            result.mValue = content;
            // optString gives "" for a missing status, and Integer.valueOf then throws, which
            // lands in the catch.
            result.mStatusCode = Integer.valueOf(json.optString("status"));
            result.mStatusMessage = result.mStatusCode == 0 ? content : ErrorCodeHelper.parseErrorCode(result.mStatusCode);
        } catch (Exception e) {
            // Non-JSON bodies and unreadable status fields are treated as success, with the raw
            // body as both value and message.
            result.mStatusCode = 0;
            result.mValue = content;
            if(result.mStatusMessage==null){
                result.mStatusMessage = result.mValue;
            }

        }
         
        // Logs the raw body under a status label.
        Debugger.print("result.mStatusCode : " + content);
        return result;
    }

    /**
     * Wraps a single GET in a WebSession. onSessionTry fetches the body and keeps the bytes.
     * Success passes them to the handler with code 0 and null headers, so every parseResponse
     * override above receives null headers. Failure passes only nulls, so no error detail reaches
     * the callback.
     */
    private <T> void execGetRequest(final String queryUri, final ApiResponseHandler<T> handler) {
        Debugger.print("queryUri: " + queryUri);
        WebSession session = new WebSession() {

            // Carries the body from onSessionTry to onSessionSucceeded within this one session.
            byte[] bytes;

            @Override
            protected void onSessionTry() throws Exception {
                WebService webService = new WebService(this);
                HttpResponse response = webService.execute(new HttpGet(queryUri));
                bytes = webService.getByteContent(response);
            }

            @Override
            protected void onSessionSucceeded() {
                handler.onSuccess(0, null, bytes);
            }

            @Override
            protected void onSessionFailed() {
                handler.onFailure(0, null, null, null);
            }
        };
        // Starts the session. The callbacks above decide whether the handler's success or failure
        // path runs.
        session.open();
    }

}
