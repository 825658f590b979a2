// Stand-in for the missing app framework com.app.* (written from its callers in this project).
package com.app.ui.gesture;

/**
 * A view whose content scrolls inside its viewport.
 */
public interface Scrollable {

	enum ScrollState {
		/** Not moving. */
		IDLE,
		/** Moved by a finger. */
		DRAG,
		/** Moving by itself: a fling, settle or smooth scroll. */
		SLIDE
	}

	enum OverScrollMode {
		/** The content may be dragged past its edges and springs back. */
		ALWAYS,
		/** As ALWAYS, but only when the content is larger than the viewport. */
		AUTO,
		/** The content stops at its edges. */
		NEVER
	}

	interface OnScrollListener {
		void onScrollStateChanged(Scrollable scrollable, ScrollState oldState, ScrollState newState);

		void onScroll(Scrollable scrollable, boolean viewportChanged);
	}
}
