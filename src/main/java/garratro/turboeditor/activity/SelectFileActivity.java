/*
 * Hosts the file picker fragment and tells it whether to pick a folder or a file, based on the
 * "action" extra of the starting intent; the title follows the same choice.
 */
package garratro.turboeditor.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import garratro.turboeditor.R;
import garratro.turboeditor.fragment.SelectFileFragment;

/**
 * Activity hosting the fragment for selecting a local file or folder.
 */
public class SelectFileActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_select_file);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);

        // The intent must carry extras. Only SelectFolder turns on folder mode; any other value,
        // including a missing one, opens a file.
        boolean wantAFolder = (Actions) getIntent().getExtras().getSerializable("action") == Actions.SelectFolder;
        getSupportActionBar().setTitle(wantAFolder ? R.string.seleziona : R.string.open_a_file);

        ((SelectFileFragment) getFragmentManager().findFragmentById(R.id.fragment_upload)).setWantAFolder(wantAFolder);
    }

    /**
     * Values sent as the "action" extra, for example by CreateAccountActivity's two picker
     * buttons.
     */
    public enum Actions {SelectFile, SelectFolder}

}
