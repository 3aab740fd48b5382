/*
 * Keeps the signed-in account's profile in a shared instance that Instance() creates on first use.
 * Setters write this object's fields and return the static instance, so calls can be chained on
 * it. clear() replaces the stored copy through MyPreferenceUtil and drops the instance, so the
 * next Instance() starts empty. Subscription start and end are kept as Unix seconds, with -1
 * meaning unset, and are read back as formatted date strings.
 */
package com.syvolin.model;

import android.content.Context;

import com.syvolin.utils.MyPreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SYWUser {

    /**
     * The shared instance; null until Instance() runs, and null again after clear().
     */
    protected static SYWUser user;

    protected  String username;

    protected  String email;

    protected  String mobile;

    protected int group_id;

    protected int from_time;

    protected int end_time;

    protected String rules;

    protected String web_token;
    protected String agent_tag;

    protected String password = null;
    protected String mt_id;


    /**
     * -1 marks both times as unset, so their getters return null.
     */
    protected SYWUser(){from_time = -1; end_time = -1;};

    /**
     * Creates the instance on the first call and returns that same instance until clear() runs.
     */
    public static SYWUser Instance()
    {
        if(user == null)
        {
            user = new SYWUser();
        }
        return user;
    }
    public void setSYWUser(String username, String password, String email, String mobile, String web_token)
    {
        this.username = username;
        this.password = password;
        this.email = email;
        this.mobile = mobile;
        this.web_token = web_token;
    }

    public String getUsername() {
          // Never returns null: an unset name reads as an empty string.
          return (username== null) ? "" : username;
    }

    public String getPassword() {
        return password;
    }

    public String getEmail() {
        return email;
    }

    public String getWebToken() {
        return web_token;
    }

    public String getAgentTag(){return agent_tag;}

    public String getMtId(){return mt_id;}


    /**
     * Like every setter here, returns the static instance rather than this; after clear() that
     * value is null.
     */
    public SYWUser setRules(String rules){ this.rules = rules;return user;}
    public String getRules(){return rules;}

    public SYWUser setAgentTag(String agent_tag) {
        this.agent_tag = agent_tag;
        return user;
    }

    public SYWUser setMtId(String mt_id) {
        this.mt_id = mt_id;
        return user;
    }

    public SYWUser setGroupId(int group_id){this.group_id = group_id;return user;}
    public SYWUser setFromTime(int from_time){this.from_time = from_time;return user;}

    public String getFromTime(){
        // Any negative value counts as unset, including the constructor's -1.
        if(from_time < 0)
        {
            return null;
        }
        else
        {
            return changeTime(from_time +"");
        }
    }

    public SYWUser setEndTime(int end_time)  {
        this.end_time = end_time;
        return user;
    }

    public String getEndTime() {
        if(end_time < 0)
        {
            return null;
        }
        else
        {
            return changeTime(end_time +"");
        }
    }
    private String changeTime(String s) {
        // Seconds are scaled to milliseconds in long arithmetic, so 90 becomes 90000. The pattern
        // has no zero padding and uses the device's default time zone.
        Date date = new Date(Long.valueOf(s) * 1000l);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d");
        String time = sdf.format(date);
        return time;
    }
    public int getGroupId()
    {
        return group_id;
    }
    public SYWUser setUserName(String username)
    {
        this.username = username;
        return user;
    }
    public SYWUser setPassword(String password)
    {
        this.password = password;
        return user;
    }
    public SYWUser setMobile(String mobile)
    {
        this.mobile = mobile;
        return user;
    }
    public SYWUser setWebToken(String web_token)
    {
        this.web_token = web_token;
        return user;
    }
    public void clear(Context context)
    {
        // The stored copy is replaced with null before the in-memory instance is dropped.
        MyPreferenceUtil.setSYWUserLocal(context, null);
        user = null;
    }

    @Override
    public String toString()
    {
        // Omits password, agent_tag and mt_id; null fields print as null.
        return "{username:\"" + username + "\"," +
                "email:\"" + email + "\"," +
                "mobile:\"" + mobile + "\"," +
                "group_id:\"" + group_id + "\"," +
                "from_time:\"" + from_time + "\"," +
                "end_time:\"" + end_time + "\"," +
                "rules:\"" + rules + "\"," +
                "web_token:\"" + web_token + "\"}";
    }

}
