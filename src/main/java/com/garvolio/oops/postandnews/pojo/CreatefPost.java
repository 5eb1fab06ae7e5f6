/*
 * Response type wrapping a single Gen object in its public field.
 */
package com.garvolio.oops.postandnews.pojo;

import com.garvolio.oops.common.pojo.Resp;

public class CreatefPost extends Resp {

    public Gen gen ;

}
