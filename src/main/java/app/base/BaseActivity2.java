package app.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens without the navigation drawer.
 */
public class BaseActivity2 extends AppCompatActivity {
}
