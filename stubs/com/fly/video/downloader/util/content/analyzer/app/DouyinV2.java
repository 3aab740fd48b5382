package com.fly.video.downloader.util.content.analyzer.app;

/**
 * Stands in for the video downloader library's Douyin analyzer (com.fly.video.downloader, which no
 * registry serves): only the analysis method the app passes to AnalyzerTask. The stand-in site
 * answers a share link in one form only, so AnalyzerTask reads every answer the same way.
 */
public class DouyinV2 {
    public static final int METHOD3 = 3;
}
