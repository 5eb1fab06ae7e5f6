/*
 * Adds nothing to CommonGroupRanklist; its group entries still come from data.
 */
package com.garvolio.oops.plaza.pojo;

public class RealtimeHotGroupRanklist extends CommonGroupRanklist {
}
