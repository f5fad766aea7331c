/*
 * Ties the Unity bridge to the activity's lifecycle: the activity is registered after the
 * framework's own onCreate and released before the framework's onDestroy.
 */
package cn.galrovel.BumpHero;

import android.app.Activity;
import android.os.Bundle;

import com.galrovel.helper.U3dPlugin;

/**
 * The launcher activity: hands itself to the Unity bridge.
 */
public class GameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		U3dPlugin.onCreate(this);
	}

	@Override
	protected void onDestroy() {
		U3dPlugin.onDestroy();
		super.onDestroy();
	}
}
