/*
 * Fixes the RecommendElement payload type to UsualElement.
 */
package com.garvolio.oops.discover.model;

public class UsualRecommendElement extends RecommendElement<UsualElement> {
}
