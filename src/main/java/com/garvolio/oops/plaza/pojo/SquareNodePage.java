package com.garvolio.oops.plaza.pojo;

import java.util.List;

/**
 * One post of a plaza node page: post id and its group, title, text, praise and reply counts (as
 * the server sends them, as strings), time, pictures, source and the node's name.
 */
public class SquareNodePage {
    public int id;
    public int gid;
    public String name;
    public String content;
    public String approval;
    public String reply;
    public String time;
    public List<String> pics;
    public String from;
    public String node_name;
}
