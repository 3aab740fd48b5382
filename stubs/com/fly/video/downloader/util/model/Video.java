package com.fly.video.downloader.util.model;

/**
 * Stands in for the video downloader library's video (com.fly.video.downloader, which no registry
 * serves): the id and play address that AnalyzerTask reads from the video site.
 */
public class Video {
    private final String id;
    private final String url;

    public Video(String id, String url) {
        this.id = id;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
