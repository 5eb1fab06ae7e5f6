/*
 * Fixes the RecommendElement payload type to Post for interview entries.
 */
package com.garvolio.oops.discover.model;

import com.garvolio.oops.postandnews.pojo.Post;

public class InterviewRecommendElement extends RecommendElement<Post> {
}
