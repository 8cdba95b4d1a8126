package unnamed;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

import quanerio.fastbatterycharger.R;

/**
 * Base of the screens that bring their own Toolbar: it shows the screen's title and a back arrow.
 */
public class ToolbarActivity extends Activity {

    private Toolbar toolbar;

    /**
     * Must run before any TitleBar is used, since setTitleShown reads this toolbar.
     */
    protected void setupToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
        toolbar.setTitle(getTitle());
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
    }

    /**
     * A new TitleBar per call; all of them share this activity's toolbar.
     */
    protected TitleBar getTitleBar() {
        return new TitleBar();
    }

    /**
     * The toolbar's own title, which a screen hides when it shows a title view of its own.
     */
    public class TitleBar {

        public void setTitleShown(boolean shown) {
            toolbar.setTitle(shown ? getTitle() : null);
        }
    }
}
