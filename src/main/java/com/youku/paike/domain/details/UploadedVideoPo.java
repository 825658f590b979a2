package com.youku.paike.domain.details;

import com.youku.paike.domain.upload.PublishedVideosEntity;

/**
 * 某用户发布的视频的一页: 与我发布的视频的一页同样是总数, 本页条数和视频列表.
 */
public class UploadedVideoPo extends PublishedVideosEntity {
}
