// Stand-in for Appboy's FeedbackFinishedListener (not served; called as com.appboy.ui.b_2): told
// when the feedback form is sent or cancelled. The app's listener (an empty anonymous class)
// overrides nothing, so the call does nothing unless a listener overrides it.
package com.appboy.ui;

public interface b_2 {
    default void onFeedbackFinished() {
    }
}
