/*
 * ListActivity variant of the shared option-menu base. It builds the same menu and picks the
 * target Intent from the current class name and item id. It starts the target as single-top and
 * shows a toast if starting fails.
 */
package com.belvenor.rurubu.presentation;

import android.app.ListActivity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.belvenor.util.OptionMenuUtil;

public class OptionMenuWithListActivity extends ListActivity {
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	boolean ret = super.onCreateOptionsMenu(menu);
    	OptionMenuUtil.createMenu(menu);
    	return ret;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	String nowActivityName = this.getComponentName().getShortClassName();
	    // Drops the leading dot of the package-relative name, so ".SpotListActivity" becomes
	    // "SpotListActivity".
	    nowActivityName = nowActivityName.substring(1, nowActivityName.length());
    	Intent intent = OptionMenuUtil.selectIntentMenu(this, nowActivityName, item.getItemId());
		if (intent != null) {
			try {
				// setFlags replaces any flags the util set. SINGLE_TOP reuses the target if it is
				// already on top of the stack instead of creating a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				this.startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(this, this.getString(R.string.failed_movoActivity), Toast.LENGTH_SHORT).show();
			}
		}
        return super.onOptionsItemSelected(item);
    }

}
