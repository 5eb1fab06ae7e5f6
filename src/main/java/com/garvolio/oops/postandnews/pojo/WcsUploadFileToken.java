/*
 * Carries a token and a name parsed from a response for a file upload.
 */
package com.garvolio.oops.postandnews.pojo;

import com.garvolio.oops.common.pojo.Resp;

public class WcsUploadFileToken extends Resp {

    public String token;
    public String name;
}
