package com.peldato.ws1n;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.peldato.ws1n.baseactivity.Activity0Base;

/**
 * Open-door alert after arming: a door picture and one row per door still open ("zone
 * accessory"), from the "DOOR_ITEM" string array; the button closes it.
 */
public class DoorWithPictureActivity extends Activity0Base {

    public static final String DOOR_ITEM = "DOOR_ITEM";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_with_picture);
        initTopBar(getString(R.string.door_open_prompt));
        String[] items = getIntent().getStringArrayExtra(DOOR_ITEM);
        if (items == null) items = new String[0];
        ((ListView) findViewById(android.R.id.list)).setAdapter(
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
