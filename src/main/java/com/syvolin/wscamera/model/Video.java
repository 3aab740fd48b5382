/*
 * Plain record for one video entry, filled by VideoFactoryManager.parserVideoList from the keys of
 * a reply item. Each setter returns this, so calls can be chained. Fields are protected, so
 * subclasses can read them directly. It is Serializable, so it can be stored or passed in an
 * Intent extra. Every field stays null until its setter is called.
 */
package com.syvolin.wscamera.model;

import java.io.Serializable;

public class Video implements Serializable {
    protected String id;
    protected String title;
    protected String author;
    protected String class_path;
    protected String class_id;
    protected String original_url;
    protected String cover_url;
    protected String description;
    protected String video_url;

    public String getID () {return id;}
    public String getTitle () {return title;}
    public String getAuthor () {return author;}
    public String getClassPath () {return class_path;}
    public String getClassId () {return class_id;}
    public String getOriginalUrl () {return original_url;}
    public String getCoverUrl () {return cover_url;}
    public String getVideoUrl () {return video_url; }
    public String getDescription () {return description;}

    public Video setID (String _id) {id = _id; return this;}
    public Video setTitle (String _title) {title = _title; return this; }
    public Video setAuthor (String _author) {author = _author; return this; }
    public Video setClassPath (String _classPath) {class_path = _classPath; return this; }
    public Video setClassId (String _classId) {class_id = _classId; return this; }
    public Video setOriginalUrl (String _originalUrl) {original_url = _originalUrl; return this; }
    public Video setCoverUrl (String _coverUrl) {cover_url = _coverUrl; return this; }
    public Video setDescription (String _description) {description = _description; return this; }
    public Video setVideoUrl (String _videoUrl) { video_url = _videoUrl; return this; }
}
