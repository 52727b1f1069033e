/*
 * Stand-in for the net.rdrei dirchooser's DirectoryChooserActivity: the served version answers
 * with result code 1 and demands a config extra, while the app waits for code 2. A plain folder
 * chooser: it lists the folders of external storage, a tap opens one, and the button chooses the
 * folder shown, finishing with code 2 and its path in the "selected_dir" extra.
 */
package net.rdrei.android.dirchooser;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

public class DirectoryChooserActivity extends ListActivity {
    public static final int RESULT_CODE_DIR_SELECTED = 2;
    public static final String RESULT_SELECTED_DIR = "selected_dir";

    private File folder;
    private File[] folders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button choose = new Button(this);
        choose.setText(android.R.string.ok);
        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CODE_DIR_SELECTED, new Intent().putExtra(RESULT_SELECTED_DIR, folder.getPath()));
                finish();
            }
        });
        layout.addView(choose);
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        layout.addView(list);
        setContentView(layout);
        showFolder(Environment.getExternalStorageDirectory());
    }

    private void showFolder(File folder) {
        this.folder = folder;
        folders = folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        if (folders == null) {
            folders = new File[0];
        }
        Arrays.sort(folders);
        String[] names = new String[folders.length];
        for (int i = 0; i < folders.length; i++) {
            names[i] = folders[i].getName();
        }
        setTitle(folder.getPath());
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        showFolder(folders[position]);
    }
}
