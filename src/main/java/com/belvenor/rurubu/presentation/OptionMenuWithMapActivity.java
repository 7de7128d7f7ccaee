/*
 * MapActivity variant of the shared option-menu base. It builds the same menu, resolves the target
 * Intent from the current class name and item id, and starts it, with a toast on failure.
 */
package com.belvenor.rurubu.presentation;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.maps.MapActivity;
import com.belvenor.util.OptionMenuUtil;

public class OptionMenuWithMapActivity extends MapActivity {
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	boolean ret = super.onCreateOptionsMenu(menu);
    	OptionMenuUtil.createMenu(menu);
    	return ret;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	String name = this.getComponentName().getShortClassName();
    	// Removes the leading dot of the package-relative class name before the lookup.
    	name = name.substring(1, name.length());
    	Intent intent = OptionMenuUtil.selectIntentMenu(this, name, item.getItemId());
		if (intent != null) {
			try {
				this.startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(this, this.getString(R.string.failed_movoActivity), Toast.LENGTH_SHORT).show();
			}
		}
        return super.onOptionsItemSelected(item);
    }

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

}
