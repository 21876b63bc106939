/*
 * Hosts the import/export list fragment from its layout and sets it up from the launching intent.
 */
package com.telnonia.app.wheel;

import android.content.Intent;
import android.os.Bundle;

import com.telnonia.app.Screen;
import com.telnonia.app.fragments.MMobileBaseFragment;
import com.telnonia.app.wheel.fragment.ImportExportFragment;

import java.util.List;

public class ImportExportActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.import_export);

	ImportExportFragment fragment = (ImportExportFragment) getSupportFragmentManager().findFragmentById(
		R.id.list_fragment);
	Intent intent = getIntent();
	// The "import" extra defaults to true. Import mode needs a data URI and finishes the activity
	// without one; export mode takes its list from the "data" extra.
	fragment.importMode = intent.getBooleanExtra("import", true);
	if (fragment.importMode) {
	    fragment.importUri = intent.getData();
	    if (fragment.importUri == null) {
		finish();
	    }
	    setTitle(R.string.import_title);
	} else {
	    fragment.data = (List) intent.getSerializableExtra("data");
	    setTitle(R.string.export_title);
	}
    }

    @Override
    protected MMobileBaseFragment createEmptyFragment(Screen screen) {
	return null;
    }

}
