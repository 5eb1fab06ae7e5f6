/*
 * Response type wrapping a single Gengen object in its public field.
 */
package com.garvolio.oops.postandnews.pojo;

import com.garvolio.oops.common.pojo.Resp;

public class CreateffPost extends Resp {

    public Gengen gengen ;

}
