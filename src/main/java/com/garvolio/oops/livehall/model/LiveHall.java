/*
 * Response body carrying two lists, current lives and past records, on top of whatever Resp holds.
 */
package com.garvolio.oops.livehall.model;

import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

public class LiveHall extends Resp{

    public List<Live> lives;

    public List<Record> records;
}
