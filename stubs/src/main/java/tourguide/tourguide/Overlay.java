// Stand-in for the TourGuide library, which can't be had here: the layer laid over the screen during a guide.
package tourguide.tourguide;

import android.graphics.Color;
import android.view.View;

public class Overlay {
    int mBackgroundColor = Color.parseColor("#55000000");
    View.OnClickListener mOnClickListener;

    public Overlay() {
    }

    public Overlay setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
        return this;
    }

    public Overlay setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
        return this;
    }
}
