/*
 * Plain holder for one entry: ten string fields, each with a getter and a setter that returns
 * this. This lets the add form and the list parser each build an entry in one chained expression.
 * Fields start out null, and nothing here trims or checks them.
 */
package com.dordenor.douka.model;

import java.io.Serializable;

/**
 * One entry of a user's douka list, as the server stores it; passed between screens as a
 * serializable extra.
 */
public class Douka implements Serializable {
    /**
     * The field names match the server's form and JSON keys, while the accessors use camel case.
     */
    protected String zone;
    protected String nick_name;
    protected String source;
    protected String skill;
    protected String want_get;
    protected String phone;
    protected String weixin_number;
    protected String call_name;
    protected String city;
    protected String head_img_url;

    public String getZone() {return zone;}
    public String getNickName() {return nick_name;}
    public String getSource() {return source;}
    public String getSkill() {return skill;}
    public String getWantGet() {return want_get;}
    public String getPhone() {return phone;}
    public String getWeixinNumber() {return weixin_number;}
    public String getCallName() {return call_name;}
    public String getCity() {return city;}
    public String getHeadImgUrl() {return head_img_url;}

    /**
     * Each setter returns this for chaining and accepts null; DoushangFactoryManager sends a null
     * field as an empty value.
     */
    public Douka setZone(String zone) {this.zone = zone; return this;}
    public Douka setNickName(String nick_name) {this.nick_name = nick_name; return this;}
    public Douka setSource(String source) {this.source = source; return this;}
    public Douka setSkill(String skill) {this.skill = skill; return this;}
    public Douka setWantGet(String want_get) {this.want_get = want_get; return this;}
    public Douka setPhone(String phone) {this.phone = phone; return this;}
    public Douka setWeixinNumber(String weixin_number) {this.weixin_number = weixin_number; return this;}
    public Douka setCallName(String call_name) {this.call_name = call_name; return this;}
    public Douka setCity(String city) {this.city = city; return this;}
    public Douka setHeadImgUrl(String head_img_url) {this.head_img_url = head_img_url; return this;}
}
