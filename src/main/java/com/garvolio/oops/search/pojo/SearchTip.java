/*
 * Response of keyword tips: the tips list on top of Resp, returned as it is by getTips.
 */
package com.garvolio.oops.search.pojo;

import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

/**
 * Typing tips for a keyword.
 */
public class SearchTip extends Resp {

    public List<String> tips;

    public List<String> getTips() {
        return tips;
    }
}
