/*
 * Shows a child screen whose title is the "view_id" string extra from the launching intent.
 */
package se.dravedex.hammarby;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

public class NZChildActivity extends Activity implements NZChildFramework {
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = this.getIntent();
        String targetView = intent.getStringExtra("view_id");
        setContentView(R.layout.child_main);
        TextView textView = (TextView)findViewById(R.id.child_title);
        textView.setText(targetView);
    }

	/**
	 * Nothing is redrawn on refresh, because the title is set once in onCreate.
	 */
	@Override
	public void refreshView() {
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is left unhandled here, and the superclass handler is not called.
		return false;
	}

}
