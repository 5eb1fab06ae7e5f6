/*
 * A typed list, with id and name, holding StarInfo entries under the key data.
 */
package com.garvolio.oops.plaza.pojo;

import java.util.List;

public class StarList extends RanklistType {
    public List<StarInfo> data;
}
