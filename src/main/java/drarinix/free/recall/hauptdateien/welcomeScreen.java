/*
 * Splash screen that shows its layout, then uses a background thread to wait 1100 ms, finish the
 * activity and start MainActivity.
 */
package drarinix.free.recall.hauptdateien;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import drarinix.free.recall.R;

public class welcomeScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_screen);

        new Thread(openMainRunnable).start();
    }

    Runnable openMainRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The wait runs off the main thread so the splash layout can draw; if it is
                // interrupted, only a log line is written and MainActivity is not started.
                Thread.sleep(1100);
                finish();
                startActivity(new Intent(welcomeScreen.this.getApplicationContext(), MainActivity.class));
            } catch (InterruptedException e){
                Log.i(getClass().getName(), "" +e);
            }
        }
    };


}
