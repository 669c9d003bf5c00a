package com.meltevel.adroitauto.activities;

/**
 * The home help tab's demo video (MainFragment): the YouTube id comes as "id".
 */
public class PlayerActivity extends VideoActivity {

    @Override
    protected String videoExtra() {
        return getIntent().getStringExtra("id");
    }
}
