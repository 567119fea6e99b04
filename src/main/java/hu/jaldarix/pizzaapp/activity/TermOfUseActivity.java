/*
 * Shows the terms-of-use text, read in full from a raw resource when the screen is created, and a
 * back button that finishes the activity.
 */
package hu.jaldarix.pizzaapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import hu.jaldarix.rossita.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TermOfUseActivity extends Activity implements View.OnClickListener {

    private Button backButton;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //Set the layout for the term of use screen
        setContentView(R.layout.activtiy_term_of_use);

        final TextView termOfUseText = (TextView) findViewById(R.id.termOfUseTextView);
        termOfUseText.setText(readTxt());

        this.backButton = (Button) findViewById(R.id.termofuseBackButton);
        this.backButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(final View v) {
        if (v.getId() == R.id.termofuseBackButton) {
            finish();
        }
    }

    /**
     * Copies the resource one byte at a time into memory, and toString() decodes it with the
     * platform's default charset. On an IOException the trace is printed and whatever bytes were
     * read so far are returned.
     */
    private String readTxt() {
        InputStream inputStream = getResources().openRawResource(R.raw.termofuse);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int i;
        try {
            i = inputStream.read();
            while (i != -1) {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return byteArrayOutputStream.toString();
    }
}
