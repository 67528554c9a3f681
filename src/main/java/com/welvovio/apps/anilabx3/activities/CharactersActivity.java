/*
 * Shows a list of roles handed in through a static field before launch, narrows it as the user
 * types and opens a character's dialog on tap. onCreate reads the static list once, when it builds
 * the adapter, so setCharacters must run before the activity starts. One progress dialog is built
 * up front and passed to every CharacterDialog.show call.
 */
package com.welvovio.apps.anilabx3.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welvovio.api.shikimori.model.anime.role.Role;
import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.adapters.CharacterAdapter;
import com.welvovio.apps.anilabx3.dialogs.CharacterDialog;

import java.util.ArrayList;
import java.util.List;

import defpackage.BaseActivity;
import defpackage.CharacterSource;
import defpackage.DialogBuilder;

/**
 * A title's characters, all of them (setCharacters, before the start), filtered by the name typed in "search"; a
 * character opens its dialog. The title comes in the extra "anime_title".
 */
public class CharactersActivity extends BaseActivity {

    /**
     * Static, so it outlives any one activity: the last list set stays here and is what the next
     * onCreate reads.
     */
    private static List<Role> characters = new ArrayList<>();

    /**
     * Stores the caller's list object itself, not a copy; a call after onCreate has already run
     * does not change the open screen.
     */
    public static void setCharacters(List<Role> roles) {
        characters = roles;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_characters);
        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle(getIntent().getStringExtra("anime_title"));
        CharacterAdapter adapter = new CharacterAdapter(this, characters);
        ListView list = findViewById(R.id.list);
        list.setAdapter(adapter);
        MaterialDialog progressDialog = DialogBuilder.create(this)
                .title(R.string.server_message_title)
                .content(R.string.please_wait)
                .progress(true, 0)
                .build();
        // The same progress dialog is reused for every tap; the Shikimori source and the tapped
        // role's character id choose what the dialog loads.
        list.setOnItemClickListener((parent, view, position, id) -> CharacterDialog.show(this, progressDialog,
                CharacterSource.SHIKIMORI, adapter.getItem(position).getCharacter().getId()));
        ((EditText) findViewById(R.id.search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Passes the whole current text on each change, not just the part that changed.
                adapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
