// Stand-in for the TourGuide library, which can't be had here: text and look of a guide's tooltip.
package tourguide.tourguide;

import android.graphics.Color;
import android.view.Gravity;

public class ToolTip {
    String mTitle;
    String mDescription;
    int mBackgroundColor = Color.DKGRAY;
    int mGravity = Gravity.BOTTOM;

    public ToolTip() {
    }

    public ToolTip setTitle(String title) {
        mTitle = title;
        return this;
    }

    public ToolTip setDescription(String description) {
        mDescription = description;
        return this;
    }

    public ToolTip setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
        return this;
    }

    public ToolTip setGravity(int gravity) {
        mGravity = gravity;
        return this;
    }
}
