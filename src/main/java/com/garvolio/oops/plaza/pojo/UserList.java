/*
 * A typed list, with id and name, holding UserInfo entries under the key data.
 */
package com.garvolio.oops.plaza.pojo;

import java.util.List;

public class UserList extends RanklistType {
    public List<UserInfo> data;
}
