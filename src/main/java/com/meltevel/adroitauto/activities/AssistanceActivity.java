package com.meltevel.adroitauto.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.chat_support_bot.ChatSupportActivity;
import com.meltevel.adroitauto.utils.LocaleManager;

/**
 * Home's "Need help" screen: the ways to get help, FAQ, tutorials, helpline and the support chat.
 */
public class AssistanceActivity extends BaseActivity {

    @Override
    protected int getLayoutResourceId() {
        LocaleManager.setLocale(this);
        return R.layout.activity_assistance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        header.setText(getString(R.string.need_any_help));
        open(R.id.assist_faq, FaqActivity.class);
        open(R.id.assist_tutorials, TutorialsActivity.class);
        open(R.id.assist_helpline, HelpLineActivity.class);
        open(R.id.assist_chat, ChatSupportActivity.class);
    }

    void open(int id, final Class<?> screen) {
        findViewById(id).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                startActivity(new Intent(AssistanceActivity.this, screen));
            }
        });
    }
}
