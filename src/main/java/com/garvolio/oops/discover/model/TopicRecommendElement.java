/*
 * Fixes the RecommendElement payload type to TopicElement.
 */
package com.garvolio.oops.discover.model;

public class TopicRecommendElement extends RecommendElement<TopicElement> {
}
