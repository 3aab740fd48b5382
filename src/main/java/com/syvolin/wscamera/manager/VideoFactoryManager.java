/*
 * Fetches video and sticker listings from a remote server and turns a video reply into Video
 * objects. Each fetch method builds a form-encoded parameter string and posts it with
 * MyHttpHelper.sendPost to one of the URL fields, returning the raw reply text. parserVideoList
 * takes such a reply and reads its "data" array. The URL fields are built once, when the class is
 * loaded, from ROOT_URL, so the server setting must be in place before this class is first used.
 */
package com.syvolin.wscamera.manager;

import com.syvolin.wscamera.model.Video;
import com.syvolin.https.MyHttpHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoFactoryManager {
    // The server setting (wscamera.server, as MyConstance.SERVER) when it is set, the video host otherwise.
    public static final String ROOT_URL = System.getProperty("wscamera.server", "https://www.videofactory.example");
    public static final String VERSION = "v16";
    /**
     * Non-final, so other code can point requests elsewhere at runtime; the path version is
     * written literally and does not follow VERSION.
     */
    public static String GET_VIDEO_SOURCE = ROOT_URL + "/index.php/" + "v14" + "/goods_video_factory/get_videos_from_class_id/";
    public static String GET_VIDEO_PAGE_SOURCE = ROOT_URL + "/index.php/" + "v17" + "/goods_video_factory/get_videos_page_from_class_id/";
    public static String GET_PICTURE_PAGE_SOURCE = ROOT_URL +"/index.php/" + "v17" + "/goods_stick_factory/get_stick_page_from_class_id/";

    /**
     * Sends only the platform, so the server applies its own default count.
     */
    public static String getGetVideoSource(int platform) {
        String paramet = "platform=" + platform;
        return MyHttpHelper.sendPost(VideoFactoryManager.GET_VIDEO_SOURCE, paramet);
    }

    public static String getVideosFromSource(int platform, int limit) {
        String paramet = "platform=" + platform + "&limit=" + limit;
        return MyHttpHelper.sendPost(VideoFactoryManager.GET_VIDEO_SOURCE, paramet);
    }

    /**
     * Example: page 2, list_rows 20, platform 1 posts "page=2&list_rows=20&platform=1".
     */
    public static String getVideosPageFromSource(int page, int list_rows, int platform) {
        String paramet = "page="+page+"&list_rows=" + list_rows + "&platform=" + platform;
        return MyHttpHelper.sendPost(VideoFactoryManager.GET_VIDEO_PAGE_SOURCE, paramet);
    }

    /**
     * Filters by class_id rather than platform.
     */
    public static String getPicturesPageFromSource(int page, int list_rows, int class_id) {
        String paramet = "page="+page+"&list_rows=" + list_rows + "&class_id=" + class_id;
        return MyHttpHelper.sendPost(VideoFactoryManager.GET_PICTURE_PAGE_SOURCE, paramet);
    }

    /**
     * Returns an empty list when the reply has a "return_code" other than 1.
     */
    public static ArrayList<Video> parserVideoList(String str) {
        ArrayList<Video> videosList = new ArrayList<Video>();
        try {
            JSONObject reply = new JSONObject(str);
            if (reply.getInt("return_code") == 1) {
                JSONArray array = reply.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    Video video = new Video();
                    // Each element is read with getString and parsed again into its own
                    // JSONObject.
                    JSONObject videoJson = new JSONObject(array.getString(i));
                    // getString throws on a missing key, and the catch below ends the loop, so
                    // callers get the videos parsed before the bad entry.
                    String id = videoJson.getString("id");
                    String title = videoJson.getString("title");
                    String author = videoJson.getString("author");
                    String classPath = videoJson.getString("class_path");
                    String classId = videoJson.getString("class_id");
                    String originalUrl = videoJson.getString("original_url");
                    String coverUrl = videoJson.getString("cover_url");
                    String description = videoJson.getString("description");
                    String videoUrl = videoJson.getString("video_url");

                    video.setID(id);
                    video.setTitle(title);
                    video.setAuthor(author);
                    video.setClassPath(classPath);
                    video.setClassId(classId);
                    video.setDescription(description);
                    video.setOriginalUrl(originalUrl);
                    video.setCoverUrl(coverUrl);
                    video.setVideoUrl(videoUrl);

                    videosList.add(video);
                }
            }
        } catch (Exception e) {
        }
        return videosList;
    }
}
