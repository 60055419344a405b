// Stand-in for the card view base class of a library that no registry here serves: a plain
// FrameLayout with the constructor that layout inflation calls.
package b.c.a;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class a_2 extends FrameLayout {
    public a_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
