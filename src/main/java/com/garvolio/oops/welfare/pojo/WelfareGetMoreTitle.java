/*
 * Payload of a "more" row: the node type and the display name of its section. The constructor
 * takes the type first.
 */
package com.garvolio.oops.welfare.pojo;

public class WelfareGetMoreTitle {
    public String titleName;
    public String type;

    public WelfareGetMoreTitle(String type,String titleName){
        this.titleName = titleName;
        this.type = type;
    }
}
