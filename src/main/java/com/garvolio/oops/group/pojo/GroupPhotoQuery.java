/*
 * Response type that wraps one GroupPhotoPower in a package-private field with no accessor.
 */
package com.garvolio.oops.group.pojo;

import com.garvolio.oops.common.pojo.Resp;

public class GroupPhotoQuery extends Resp{
    GroupPhotoPower group_photo_power;
}
