package com.weltelin;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * The mailing list's terms & conditions (extra "type" "terms") or its privacy policy ("privacy"),
 * opened from the sign-up dialog's links.
 */
public class TermsActivity extends Activity {

    TextView header, termsText;
    Typeface fontDropdownContent;
    String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);

        fontDropdownContent = Typeface.createFromAsset(getAssets(), "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");
        type = getIntent().getStringExtra("type");

        initializeObjects();
    }

    public void initializeObjects() {
        header = (TextView) findViewById(R.id.header);
        termsText = (TextView) findViewById(R.id.termsText);

        header.setTypeface(fontDropdownContent);
        if ("privacy".equals(type)) {
            header.setText("privacy policy");
            termsText.setText("we keep the name and email address you give us only to send you our mailing list. "
                    + "we do not share them with anyone else. write to us to have them removed.");
        } else {
            header.setText("terms & conditions");
            termsText.setText("by joining our mailing list you agree to receive news, offers and stock updates "
                    + "from the store by email. you may leave the list at any time.");
        }
    }

    public void closeClicked(View view) {
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_top_to_bottom);
    }
}
