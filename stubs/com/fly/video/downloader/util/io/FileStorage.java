package com.fly.video.downloader.util.io;

/**
 * Stands in for the video downloader library's storage helper (com.fly.video.downloader, which no
 * registry serves): only the kind of file that Downloader.setFileAsDCIM is given.
 */
public class FileStorage {
    public enum TYPE {
        VIDEO
    }
}
