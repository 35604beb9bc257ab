/*
 * Mirrors what the user types in an EditText into a ShowTextView as a live preview: after each
 * edit the view's charSequence is replaced with the current text and the view is invalidated so it
 * redraws.
 */
package com.callerel.videoeditor.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.callerel.videoeditor.R;

import mobi.alriro.animtext.ShowTextView;
import mobi.alriro.lib.activity.FragmentActivityTemplate;

public class TextActivity extends FragmentActivityTemplate{
    private EditText editText;
    private ShowTextView showTextView;
    private InputMethodManager imm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        editText = (EditText) findViewById(R.id.edit_text);
        showTextView = (ShowTextView) findViewById(R.id.show_text_view);

        imm = (InputMethodManager) editText.getContext().getSystemService(INPUT_METHOD_SERVICE);




        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Assigns the Editable itself rather than a String copy, and invalidate() asks the
                // view to redraw from it.
                showTextView.charSequence =s;
                showTextView.invalidate();

                Log.i("MyData"," char Sequence " );

            }
        });
    }

}
