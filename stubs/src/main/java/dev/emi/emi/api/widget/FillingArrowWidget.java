// Stand-in for EMI's filling arrow: an arrow that fills over a time.
package dev.emi.emi.api.widget;

public class FillingArrowWidget extends Widget {
    public final int time;

    public FillingArrowWidget(int x, int y, int time) {
        super(x, y);
        this.time = time;
    }

    @Override
    public String toString() {
        return "arrow @" + x + "," + y + " filling over " + time + " ms";
    }
}
