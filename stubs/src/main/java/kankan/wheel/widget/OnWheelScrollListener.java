// Stand-in for the android-wheel library's OnWheelScrollListener (kankan.wheel.widget, not on
// Maven Central): told when the user starts moving a WheelView and when it has settled.
package kankan.wheel.widget;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
