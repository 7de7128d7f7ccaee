/*
 * Activity base class that adds the shared option menu. On a selection, it asks OptionMenuUtil for
 * an Intent using the current activity's class name and the item id, starts that Intent, and shows
 * a toast if starting fails.
 */
package com.belvenor.rurubu.presentation;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.belvenor.util.OptionMenuUtil;

public class OptionMenuActivity extends Activity {
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	boolean ret = super.onCreateOptionsMenu(menu);
    	OptionMenuUtil.createMenu(menu);
    	return ret;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// For an activity in the app's package, the short class name starts with a dot. For
    	// example, ".TopActivity" becomes "TopActivity" after the first character is dropped.
    	String name = this.getComponentName().getShortClassName();
    	name = name.substring(1, name.length());
    	Intent intent = OptionMenuUtil.selectIntentMenu(this, name, item.getItemId());
		if (intent != null) {
			try {
				this.startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(this, this.getString(R.string.failed_movoActivity), Toast.LENGTH_SHORT).show();
			}
		}
        // The superclass result is returned whether or not an activity was started.
        return super.onOptionsItemSelected(item);
    }

}
