// Stand-in for the missing app framework com.app.* (written from its callers in this project).
package com.app.core.app;

/**
 * A context that belongs to the controller tree: a ManagedActivity or a controller's ManagedContext.
 */
public interface ManagedContextBase {

	/**
	 * The nearest provider of the feature, from the controller that owns this context up through
	 * the contexts its constructor received to the activity; null if none provides it.
	 */
	<T extends Feature> T queryFeature(Class<T> featureClass);
}
