/*
 * Fixes the RecommendElement payload type to RaiseElement.
 */
package com.garvolio.oops.discover.model;

public class RaiseRecommendElement extends RecommendElement<RaiseElement> {
}
