/*
 * Fixes the RecommendElement payload type to ActivityElement, so find is typed.
 */
package com.garvolio.oops.discover.model;

public class ActivityRecommentElement extends RecommendElement<ActivityElement> {
}
