// Stand-in for the missing app framework com.app.* (written from its callers in this project).
package com.app.core.app;

/**
 * A capability a controller offers to the views and controllers built on its context. A controller
 * provides a feature by implementing its interface; ManagedContextBase.queryFeature finds it.
 */
public interface Feature {
}
