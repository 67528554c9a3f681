package defpackage;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's base screen: an AppCompatActivity whose support action bar the fragments use.
 */
public class BaseActivity extends AppCompatActivity {
}
