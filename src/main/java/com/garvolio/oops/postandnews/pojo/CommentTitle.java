/*
 * Plain holder pairing a comment count with a SequenceType, not extending Resp.
 */
package com.garvolio.oops.postandnews.pojo;

public class CommentTitle {
    public int commentSize;
    public SequenceType sequenceType;
}
