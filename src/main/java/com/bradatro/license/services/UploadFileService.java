/*
 * Builds multipart request params from photo file paths and posts them through BasicRestClient to
 * the registration or profile photo URL. fileParams is the shared step; for registration photos
 * the trip and driver ids are added to its params. convertBitmapToString is a separate helper that
 * turns an image into Base64 text.
 */
package com.bradatro.license.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.bradatro.license.services.client.BasicRestClient;
import com.bradatro.license.services.constants.ServiceURL;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Uploads picked photos as multipart/form-data: each file is a part named "file0", "file1", ...
 */
public class UploadFileService {

    /**
     * Registration (vehicle and driver) photos of a trip. vehicleDriverId may be null.
     */
    public void uploadRegistrationPhoto(Context context, List<String> filePaths, String vehicleDriverId, String tripId, AsyncHttpResponseHandler responseHandler) {
        // Files are added first and the ids after, under their own names, so all of them travel in
        // one multipart body.
        RequestParams params = fileParams(filePaths);
        params.put("vehicleDriverId", vehicleDriverId);
        params.put("tripId", tripId);
        BasicRestClient.post(context, ServiceURL.UPLOAD_REG_IMAGE, params, responseHandler);
    }

    public void uploadProfilePhoto(Context context, List<String> filePaths, AsyncHttpResponseHandler responseHandler) {
        BasicRestClient.post(context, ServiceURL.PROFILE_PHOTO_UPLOAD, fileParams(filePaths), responseHandler);
    }

    /**
     * The image as Base64 text of its PNG form.
     */
    public static String convertBitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the result.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // Base64.DEFAULT wraps its output into lines, so the returned text contains line breaks.
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * A path whose file is missing is left out.
     */
    private RequestParams fileParams(List<String> filePaths) {
        RequestParams params = new RequestParams();
        // The index counts every path, skipped or not. For paths a, missing and c the parts are
        // file0 and file2, with no file1.
        for (int i = 0; i < filePaths.size(); i++) {
            try {
                // RequestParams.put is what throws for a missing file. The exception is only
                // logged and the loop goes on to the next path.
                params.put("file" + i, new File(filePaths.get(i)));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return params;
    }
}
