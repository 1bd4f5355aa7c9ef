/*
 * Converts the untyped maps Gson produces (LinkedTreeMap, where JSON numbers arrive as Double)
 * into the video model objects. getVideoInfo reads the top-level record and passes each nested
 * category, episode and online entry to getCategory, getVideoEpisode and getVideoEpisodes.
 * getCategory in turn uses getTag for its tag list. All methods are static and keep no state.
 */
package com.quaneza.video.model;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

/**
 * 【视频信息转换成对象列】
 */
public class VideoInfoDto {

    public static VideoInfo getVideoInfo(LinkedTreeMap obj) {
        VideoInfo videoInfo = new VideoInfo();

        // Any failure is caught here and printed, for example a missing name or iocnurl key, or a
        // list element of the wrong type. The partly filled VideoInfo is still returned, and every
        // field after the failing step keeps its default.
        try {

            //ID
            if (obj.get("id") instanceof Double)
                videoInfo.setId(((Double) obj.get("id")).intValue());

            //名称
            videoInfo.setName(obj.get("name").toString());

            //描述简介
            if (obj.get("mDescribe") != null)
                videoInfo.setDescribe(obj.get("mDescribe").toString());

            //详情地址
            if (obj.get("detailUrl") != null)
                videoInfo.setDetailUrl(obj.get("detailUrl").toString());

            //预览图片
            videoInfo.setImg(obj.get("iocnurl").toString());

            //类型专辑列表
            List<LinkedTreeMap> map = (List<LinkedTreeMap>) obj.get("category");
            // The category list is set even when the key is absent, as an empty list, so item is
            // non-null once parsing gets this far.
            List<VideoCategoryInfo> categoryList = new ArrayList<>();
            if (map != null) {
                for (LinkedTreeMap item : map)
                    categoryList.add(getCategory(item));
            }
            videoInfo.setItem(categoryList);

            //来源
            videoInfo.setSource(obj.get("source") != null ? obj.get("source").toString() : null);

            //类型
            if (obj.get("type") != null && obj.get("type") instanceof Double)
                videoInfo.setType(((Double) obj.get("type")).intValue());

            //类型名
            videoInfo.setTypeName(obj.get("typename") != null ? obj.get("typename").toString() : null);

            //分集
            List<LinkedTreeMap> mapEpisodes = (List<LinkedTreeMap>) obj.get("episodes");
            // Unlike categories, episodes and onlineList are left null when their key is missing,
            // not turned into empty lists.
            if (mapEpisodes != null) {
                List<VideoEpisodes> episodes = new ArrayList<>();
                for (LinkedTreeMap item : mapEpisodes) {
                    episodes.add(getVideoEpisode(item));
                }
                videoInfo.setEpisodes(episodes);
            }

            //在线播放
            List<LinkedTreeMap> mapOnl = (List<LinkedTreeMap>) obj.get("onlineList");
            if (mapOnl != null) {
                List<VideoOnl> list = new ArrayList<>();
                for (LinkedTreeMap item : mapOnl) {
                    // getVideoEpisodes returns a VideoOnl, so each online entry becomes a VideoOnl
                    // rather than a VideoEpisodes.
                    list.add(getVideoEpisodes(item));
                }

                videoInfo.setOnlineList(list);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return videoInfo;
    }

    /**
     * 获取视频分类
     *
     * @param obj obj
     * @return VideoCategoryInfo
     */
    public static VideoCategoryInfo getCategory(LinkedTreeMap<String, Object> obj) {
        VideoCategoryInfo info = new VideoCategoryInfo();
        // Gson stores JSON numbers in untyped maps as Double, so the id is taken only when it is a
        // Double. For example, 12.0 becomes 12 via intValue, and any other type leaves the id
        // unset.
        if (obj.get("id") instanceof Double)
            info.setId(((Double) obj.get("id")).intValue());

        // name is required: if the key is missing, toString throws a NullPointerException.
        // getCategory does not catch it, so it reaches the caller, where getVideoInfo catches it.
        info.setName(obj.get("name").toString());

        List<LinkedTreeMap> mapList = (List<LinkedTreeMap>) obj.get("tag");
        List<TagItem> tags = new ArrayList<>();
        // A missing tag key gives an empty tag list, never null.
        if (mapList != null) {
            for (LinkedTreeMap item : mapList)
                tags.add(getTag(item));
        }
        info.setItem(tags);
        return info;
    }

    /**
     * 获取视频Tag标签
     *
     * @param obj obj
     * @return TagItem
     */
    public static TagItem getTag(LinkedTreeMap<String, Object> obj) {
        TagItem info = new TagItem();

        if (obj.get("id") instanceof Double)
            info.setId(((Double) obj.get("id")).intValue());

        // As with categories, a missing name throws here, and the caller must handle it.
        info.setName(obj.get("name").toString());
        return info;
    }

    /**
     * 视频分集
     *
     * @param obj obj
     * @return VideoEpisodes
     */
    public static VideoEpisodes getVideoEpisode(LinkedTreeMap obj) {
        VideoEpisodes episodes = new VideoEpisodes();
        // The id is copied only when it is a Double and is truncated by intValue, for example 7.0
        // becomes 7.
        if (obj.get("id") != null && obj.get("id") instanceof Double)
            episodes.setId(((Double) obj.get("id")).intValue());

        episodes.setName(obj.get("name").toString());
        // The cover and video addresses are optional and stay null when missing. The cover is read
        // from the iocnurl key, the same key getVideoInfo uses for img.
        episodes.setIconUrl(obj.get("iocnurl") != null ? obj.get("iocnurl").toString() : null);
        episodes.setVideoUrl(obj.get("videoUrl") != null ? obj.get("videoUrl").toString() : null);
        return episodes;
    }


    /**
     * Video 在线播放
     *
     * @param obj obj
     * @return VideoOnl
     */
    public static VideoOnl getVideoEpisodes(LinkedTreeMap obj) {
        VideoOnl videoOnl = new VideoOnl();
        if (obj.get("id") != null && obj.get("id") instanceof Double)
            videoOnl.setId(((Double) obj.get("id")).intValue());

        // name is the only required key here: if it is missing, this throws, and getVideoInfo
        // catches it.
        videoOnl.setName(obj.get("name").toString());
        videoOnl.setIconUrl(obj.get("iocnurl") != null ? obj.get("iocnurl").toString() : null);
        videoOnl.setVideoUrl(obj.get("videoUrl") != null ? obj.get("videoUrl").toString() : null);
        return videoOnl;
    }
}
