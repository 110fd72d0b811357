package base;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

// The app's activities' base: an AppCompatActivity with a small helper over its support action bar
public class AppBaseActivity extends AppCompatActivity {

    public ActionBarHelper getActionBarHelper() {
        return new ActionBarHelper(getSupportActionBar());
    }

    // Does nothing when the activity has no action bar
    public static class ActionBarHelper {
        private final ActionBar actionBar;

        public ActionBarHelper(ActionBar actionBar) {
            this.actionBar = actionBar;
        }

        public void setHomeUpEnabled(boolean enabled) {
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(enabled);
            }
        }

        public void setShowHomeEnabled(boolean enabled) {
            if (actionBar != null) {
                actionBar.setDisplayShowHomeEnabled(enabled);
            }
        }

        public void hide() {
            if (actionBar != null) {
                actionBar.hide();
            }
        }
    }
}
