// Stand-in for the slideDateTimePicker library's SlideDateTimeListener (the library is not on
// Maven Central). Told the date and time the user set, or that the picker was cancelled.
package com.github.jjobes.slidedatetimepicker;

import java.util.Date;

public abstract class SlideDateTimeListener {
    public abstract void onDateTimeSet(Date date);

    public void onDateTimeCancel() {
    }
}
