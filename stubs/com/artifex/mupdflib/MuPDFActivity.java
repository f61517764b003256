// Stand-in for the MuPDF viewer (com.artifex.mupdflib), a PDF renderer that can't be had here: plain.
// It renders nothing and shows the name of the file it was asked to open.
package com.artifex.mupdflib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MuPDFActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        name.setText(getIntent().getData() == null ? "" : getIntent().getData().getLastPathSegment());
        setContentView(name);
    }
}
