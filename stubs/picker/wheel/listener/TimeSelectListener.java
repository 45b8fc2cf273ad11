// Stand-in for the time-wheel picker library's listener (package picker.wheel, served by no registry): the date the wheel shows after each change.
package picker.wheel.listener;

public interface TimeSelectListener {
    void onTimeSelectChanged(String date);
}
