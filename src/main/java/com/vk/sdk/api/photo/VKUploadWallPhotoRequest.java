/*
 * Supplies the two requests a single-photo wall upload needs from its base class. The first asks
 * for an upload server, for a group wall or the user's own wall. The second saves the photo from
 * the upload server's JSON response, with user and group ids added when set.
 */
package com.vk.sdk.api.photo;

import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.util.VKJsonHelper;
import com.vk.sdk.util.VKUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class VKUploadWallPhotoRequest extends VKUploadPhotoBase {
    public VKUploadWallPhotoRequest(File path, long userId, int groupId) {
        mUserId = userId;
        mGroupId = groupId;
        mImages = new File[]{path};
    }

    @Override
    protected VKRequest getServerRequest() {
        // A group id of 0 means no group, so the server for the user's own wall is requested.
        return mGroupId != 0 ? VKApi.photos().getWallUploadServer(mGroupId) : VKApi.photos().getWallUploadServer();
    }

    @Override
    protected VKRequest getSaveRequest(JSONObject json) {
        VKRequest request = null;
        try {
            request = VKApi.photos().saveWallPhoto(new VKParameters(VKJsonHelper.toMap(json)));
        } catch (JSONException ignored) {
            // If the JSON cannot be turned into a map, null is returned and no ids are added.
            return request;
        }
        // Each id is sent only when non-zero, so a request for a group wall can carry both ids.
        if (mUserId != 0) {
            request.addExtraParameters(VKUtil.paramsFrom("user_id", mUserId));
        }
        if (mGroupId != 0) {
            request.addExtraParameters(VKUtil.paramsFrom("group_id", mGroupId));
        }
        return request;
    }
}
