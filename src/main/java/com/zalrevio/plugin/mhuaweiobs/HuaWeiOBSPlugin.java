/*
 * Exposes OBS object storage operations to a Cordova web layer: onExecute maps six action names to
 * single and batch upload or download, a metadata lookup and signed-URL creation. Every handler
 * does its work on Cordova's thread pool and obtains an ObsClient from OBSHelper.getObsClient,
 * using a federationAuthUrl, an endPoint and a second options object taken from the arguments.
 * Transfers report a stream of events through one callback: onStart sends code 1, onProgress codes
 * 2 and 5, onError code 4, and onFinish code 3. onFinish is the only one sent with keep(false).
 * headObject and getPresignedUrl instead answer once, through the wrapper's success or error
 * methods.
 */
package com.zalrevio.plugin.mhuaweiobs;

import android.text.TextUtils;
import android.util.Log;

import com.lzy.okgo.utils.IOUtils;
import com.zalrevio.core.base.BaseCordovaPlugin;
import com.zalrevio.core.base.CallbackWrapper;
import com.zalrevio.core.utils.FileManager;
import com.obs.services.ObsClient;
import com.obs.services.internal.ObsConvertor;
import com.obs.services.exception.ObsException;
import com.obs.services.model.CompleteMultipartUploadResult;
import com.obs.services.model.DownloadFileRequest;
import com.obs.services.model.DownloadFileResult;
import com.obs.services.model.ObjectMetadata;
import com.obs.services.model.ObsObject;
import com.obs.services.model.PutObjectRequest;
import com.obs.services.model.PutObjectResult;
import com.obs.services.model.TemporarySignatureRequest;
import com.obs.services.model.TemporarySignatureResponse;
import com.obs.services.model.UploadFileRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class HuaWeiOBSPlugin extends BaseCordovaPlugin {
    @Override
    protected boolean onExecute(String action, JSONArray args, CallbackWrapper callbackWrapper) throws JSONException {
        // Each handler only submits work to the thread pool, so this method returns true at once
        // and the results arrive later through the callback; an unknown action returns false.
        switch (action) {
            case "putObject":
                handleObject(true, args, callbackWrapper);
                break;
            case "putObjects":
                handleObjects(true, args, callbackWrapper);
                break;
            case "getObject":
                handleObject(false, args, callbackWrapper);
                break;
            case "getObjects":
                handleObjects(false, args, callbackWrapper);
                break;
            case "headObject":
                headObject(args, callbackWrapper);
                break;
            case "getPresignedUrl":
                getPresignedUrl(args, callbackWrapper);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * 上传下载 单个文件
     */
    private void handleObject(boolean upload, JSONArray args, CallbackWrapper callbackWrapper) {
        cordova.getThreadPool().submit(() -> {
            // Index 0 holds the transfer description and index 1 the client options; optJSONObject
            // yields null for a missing or non-object entry, which the next check catches.
            JSONObject bean = args.optJSONObject(0), opts = args.optJSONObject(1);
            try {
                // Because onFinish sits in the finally block, every early return below still ends
                // the event stream after its error event.
                onStart(callbackWrapper);
                if (bean == null) {
                    onError(callbackWrapper, args, "参数错误");
                    return;
                }
                // A missing federationAuthUrl stays null and is passed on as is, while endPoint
                // must be non-empty.
                String federationAuthUrl = bean.optString("federationAuthUrl", null);
                String endPoint = bean.optString("endPoint", null);
                if (TextUtils.isEmpty(endPoint)) {
                    onError(callbackWrapper, args, "参数错误");
                    return;
                }

                ObsClient obsClient = OBSHelper.getObsClient(federationAuthUrl, endPoint, opts);
                // A null client is reported as a credential error rather than a general parameter
                // error.
                if (obsClient == null) {
                    onError(callbackWrapper, args, "sts参数错误");
                    return;
                }

                // optString returns an empty string for missing keys, so the isEmpty test below
                // rejects absent fields as well as blank ones.
                String bucket = bean.optString("bucket"), objectKey = bean.optString("objectKey"), objectLocalPath = bean.optString("objectLocalPath");
                String acl = bean.optString("acl");
                // The path is resolved to an absolute one before validation, so the emptiness test
                // applies to the resolved value.
                objectLocalPath = FileManager.getAbsolutePath(objectLocalPath);
                if (TextUtils.isEmpty(bucket) || TextUtils.isEmpty(objectKey) || TextUtils.isEmpty(objectLocalPath)) {
                    onError(callbackWrapper, args, "文件参数错误");
                    return;
                }
                // Resumable transfer is on unless the caller passes enableCheckPoint false.
                boolean enableCheckPoint = bean.optBoolean("enableCheckPoint", true);

                // Both branches use the SDK's multipart file transfer with five concurrent tasks
                // and 10485760-byte parts; for example, a 35 MB file is split into four parts, the
                // last one 5 MB.
                if (upload) {
                    UploadFileRequest request = new UploadFileRequest(bucket, objectKey);

                    // 待上传的本地文件
                    request.setUploadFile(objectLocalPath);
                    // 上传文件的任务个数
                    request.setTaskNum(5);
                    // 分段上传时每个分段的大小
                    request.setPartSize(10 * 1024 * 1024);
                    // 是否开启断点续传
                    request.setEnableCheckpoint(enableCheckPoint);

                    // The SDK calls this listener as bytes move, and each call is forwarded with
                    // the original bean so the web side can tell which transfer it belongs to.
                    request.setProgressListener(status -> {
                        long process = status.getTransferredBytes();
                        long totleSize = status.getTotalBytes();
                        onProgress(callbackWrapper, bean, process, totleSize);
                    });
                    // The canned ACL (e.g. "public-read") is set only when an acl is given.
                    if (!TextUtils.isEmpty(acl)) {
                        request.setAcl(ObsConvertor.getInstance().transCannedAcl(acl));
                    }

                    // uploadFile blocks this pool thread until every part is sent and the
                    // multipart upload is completed, or it throws.
                    CompleteMultipartUploadResult result = obsClient.uploadFile(request);
                    Timber.d(result.toString());
                } else {
                    // 下载到本地的文件
                    DownloadFileRequest request = new DownloadFileRequest(bucket, objectKey);
                    request.setDownloadFile(objectLocalPath);
                    // 任务个数
                    request.setTaskNum(5);
                    // 分段大小
                    request.setPartSize(10 * 1024 * 1024);
                    // 开启断点续传模式
                    request.setEnableCheckpoint(enableCheckPoint);
                    request.setProgressListener(status -> {
                        long process = status.getTransferredBytes();
                        long totleSize = status.getTotalBytes();
                        onProgress(callbackWrapper, bean, process, totleSize);
                    });
                    // downloadFile blocks until the object is written to objectLocalPath or an
                    // exception is thrown.
                    DownloadFileResult result = obsClient.downloadFile(request);
                    Timber.d(result.toString());
                }
            } catch (Exception e) {
                Timber.e(e);
                // OBS service errors keep the server's error code and message, while any other
                // exception is sent as its full stack trace text.
                if (e instanceof ObsException) {
                    onError(callbackWrapper, bean, ((ObsException) e).getErrorCode(), ((ObsException) e).getErrorMessage());
                } else {
                    onError(callbackWrapper, bean, Log.getStackTraceString(e));
                }
            } finally {
                onFinish(callbackWrapper);
            }
        });
    }

    /**
     * 批量上传 下载
     */
    private void handleObjects(boolean upload, JSONArray args, CallbackWrapper callbackWrapper) {
        cordova.getThreadPool().submit(() -> {
            // Here index 0 holds the shared endpoint settings and the data array, and index 1
            // holds the client options; one client serves every item.
            JSONObject opts = args.optJSONObject(0);
            JSONObject option = args.optJSONObject(1);
            try {
                onStart(callbackWrapper);
                if (opts == null) {
                    onError(callbackWrapper, args, "参数错误");
                    return;
                }
                String federationAuthUrl = opts.optString("federationAuthUrl", null);
                String endPoint = opts.optString("endPoint", null);
                if (TextUtils.isEmpty(endPoint)) {
                    onError(callbackWrapper, args, "参数错误");
                    return;
                }
                ObsClient obsClient = OBSHelper.getObsClient(federationAuthUrl, endPoint, option);
                if (obsClient == null) {
                    onError(callbackWrapper, args, "sts参数错误");
                    return;
                }
                JSONArray array = opts.optJSONArray("data");
                if (array == null || array.length() == 0) {
                    onError(callbackWrapper, args, "data参数错误");
                    return;
                }
                // Items are processed one after another on this pool thread; a failure in one item
                // is reported by the inner catch and the loop moves on to the next.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject bean = array.optJSONObject(i);
                    String bucket = bean.optString("bucket"),
                            objectKey = bean.optString("objectKey"),
                            objectLocalPath = bean.optString("objectLocalPath"),
                            acl = bean.optString("acl");
                    objectLocalPath = FileManager.getAbsolutePath(objectLocalPath);
                    // The streams start as null so the finally block can close whichever were
                    // opened, whichever step failed.
                    InputStream inputStream = null;
                    FileOutputStream fos = null;
                    File file = new File(objectLocalPath);
                    try {
                        if (TextUtils.isEmpty(bucket) || TextUtils.isEmpty(objectKey) || TextUtils.isEmpty(objectLocalPath)) {
                            throw new RuntimeException("文件参数错误");
                        }
                        // Uploads send each file in a single PutObject request rather than as
                        // multipart parts, and they check that the local file exists before
                        // contacting the server.
                        if (upload) {
                            if (!file.exists()) {
                                throw new RuntimeException("本地文件不存在");
                            }
                            PutObjectRequest request = new PutObjectRequest(bucket, objectKey, file);
                            if (!TextUtils.isEmpty(acl)) {
                                request.setAcl(ObsConvertor.getInstance().transCannedAcl(acl));
                            }
                            PutObjectResult result = obsClient.putObject(request);
                            Timber.d(result.toString());
                        }else {
                            // getObject returns the object with an open content stream, which is
                            // copied to disk below.
                            ObsObject obsObject = obsClient.getObject(bucket, objectKey);
                            inputStream = obsObject.getObjectContent();
                            IOUtils.createFolder(file.getPath());
                            // Whatever is already at the target path is removed first, so the file
                            // is written fresh instead of appended to.
                            IOUtils.delFileOrFolder(file);
                            fos = new FileOutputStream(file);
                            byte[] buf = new byte[1024];
                            int len;
                            // Copies 1024 bytes at a time until read returns -1 at end of stream.
                            while ((len = inputStream.read(buf, 0, 1024)) > 0) {
                                fos.write(buf, 0, len);
                            }
                        }
                        // Batch progress counts items, not bytes; after the third of five items it
                        // reports 3 of 5, and it is skipped for an item that failed.
                        onProgress(callbackWrapper, bean, i + 1, array.length());
                    } catch (Exception e) {
                        Timber.e(e);
                        if (e instanceof ObsException) {
                            onError(callbackWrapper, bean, ((ObsException) e).getErrorCode(), ((ObsException) e).getErrorMessage());
                        } else {
                            onError(callbackWrapper, bean, Log.getStackTraceString(e));
                        }
                    }finally {
                        // Both streams are closed for every item, including failed ones, before
                        // the next iteration reuses the variables.
                        IOUtils.closeQuietly(fos);
                        IOUtils.closeQuietly(inputStream);
                    }
                }
            } catch (Exception e) {
                Timber.e(e);
                if (e instanceof ObsException) {
                    onError(callbackWrapper, args, ((ObsException) e).getErrorCode(), ((ObsException) e).getErrorMessage());
                } else {
                    onError(callbackWrapper, args, Log.getStackTraceString(e));
                }
            } finally {
                onFinish(callbackWrapper);
            }
        });
    }

    private void headObject(JSONArray args, CallbackWrapper wrapper) {
        // Unlike the transfers, this reply is one-shot, with no onStart or onFinish events.
        cordova.getThreadPool().submit(() -> {
            JSONObject opts = args.optJSONObject(0);
            JSONObject option = args.optJSONObject(1);
            try {
                if (opts == null) {
                    wrapper.error("参数错误");
                    return;
                }
                String federationAuthUrl = opts.optString("federationAuthUrl", null);
                String endPoint = opts.optString("endPoint", null);
                String bucket = opts.optString("bucket");
                String objectKey = opts.optString("objectKey");

                // All three fields are required; a missing endPoint, bucket or objectKey produces
                // the same generic error before any client is built.
                if (TextUtils.isEmpty(endPoint) || TextUtils.isEmpty(bucket) || TextUtils.isEmpty(objectKey)) {
                    wrapper.error("参数错误");
                    return;
                }

                ObsClient obsClient = OBSHelper.getObsClient(federationAuthUrl, endPoint, option);
                if (obsClient == null) {
                    wrapper.paramsError("sts参数错误");
                    return;
                }
                // The headers come from a HEAD request, so no content is fetched.
                ObjectMetadata metadata = obsClient.getObjectMetadata(bucket, objectKey);
                // The response header map is turned directly into the JSON object returned to the
                // caller, keyed by header name.
                JSONObject json = new JSONObject(metadata.getResponseHeaders());
                wrapper.success(json);
            } catch (Exception e) {
                Timber.e(e);
                // Any failure, including an OBS service error, goes through defError, which
                // receives the exception object.
                wrapper.defError(e);
            }
        });
    }

    private void getPresignedUrl(JSONArray args, CallbackWrapper wrapper) {
        cordova.getThreadPool().submit(() -> {
            JSONObject opts = args.optJSONObject(0);
            JSONObject option = args.optJSONObject(1);
            try {
                if (opts == null) {
                    wrapper.error("参数错误");
                    return;
                }
                String federationAuthUrl = opts.optString("federationAuthUrl", null);
                String endPoint = opts.optString("endPoint", null);
                String bucket = opts.optString("bucket");
                String objectKey = opts.optString("objectKey");
                // optLong yields 0 when expires is absent or not numeric, which the default below
                // replaces.
                long expires = opts.optLong("expires");
                if (TextUtils.isEmpty(endPoint) || TextUtils.isEmpty(bucket) || TextUtils.isEmpty(objectKey)) {
                    wrapper.error("参数错误");
                    return;
                }
                ObsClient obsClient = OBSHelper.getObsClient(federationAuthUrl, endPoint, option);
                if (obsClient == null) {
                    wrapper.paramsError("sts参数错误");
                    return;
                }
                TemporarySignatureRequest req = new TemporarySignatureRequest();
                req.setBucketName(bucket);
                req.setObjectKey(objectKey);
                // A zero or negative expiry falls back to 3600 seconds, so a call without expires
                // yields a URL valid for one hour.
                req.setExpires(expires <= 0 ? 60 * 60 : expires);
                TemporarySignatureResponse response = obsClient.createTemporarySignature(req);
                // The signed URL string itself is the success value.
                wrapper.success(response.getSignedUrl());
            } catch (Exception e) {
                Timber.e(e);
                wrapper.defError(e);
            }
        });
    }

    private void onStart(CallbackWrapper callbackWrapper) {
        // keep(true) is passed on this event and on every event except the one sent by onFinish,
        // so all of them reach the same web callback.
        callbackWrapper.keep(true).success(1, "onStart");
    }

    /**
     * 上传下载进度回调
     */
    private void onProgress(CallbackWrapper callbackWrapper, JSONObject bean, long process, long totleSize) {
        // A total of zero or less yields no event, so an empty file never produces a progress
        // event.
        if (totleSize <= 0) {
            return;
        }
        //进度回调
        callbackWrapper.keep(true).success(2, bean, process, totleSize);
        callbackWrapper.keep(true).success(5, bean, process, totleSize);
    }

    private void onFinish(CallbackWrapper callbackWrapper) {
        // This is the only event sent with keep(false), and it is sent last in both transfer
        // handlers.
        callbackWrapper.keep(false).success(3, "onFinish");
    }

    private void onError(CallbackWrapper callbackWrapper, Object args, String errMsg) {
        // Message-only errors use -1 as their code, built by CallbackWrapper.errorJSON.
        callbackWrapper.keep(true).success(4, args, CallbackWrapper.errorJSON(-1, errMsg));
    }

    private void onError(CallbackWrapper callbackWrapper, Object args, Object code, String errorMessage) {
        // Builds the error object from errCode and errMsg, and any JSONException from put is
        // rethrown unchecked.
        callbackWrapper.keep(true).success(4, args, new JSONObject() {{
            try {
                put("errCode", code);
                put("errMsg", errorMessage);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }});
    }
}
