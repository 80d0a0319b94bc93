// Stand-in for appcompat-v7's AppCompatActivity (served only as an AAR, which Maven can't put on
// a class path): a plain android.app.Activity.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
