package com.tellalio.android.argus.calories.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.framework.DisposableActivity;

/**
 * A scanned barcode that matched no food: the user can search the foods by hand, create the food
 * (custom food), or give up ("no match", hidden with "removeNoMatch"). A food found or created
 * here is passed back as the result (request code 1011 of the caller).
 */
public class MatchBarCodeActivity extends DisposableActivity {

    private static final int REQUEST_SEARCH = 1013;
    private static final int REQUEST_CREATE = 1014;

    private String barcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_barcode);
        barcode = getIntent().getStringExtra("barcode");
        boolean removeNoMatch = getIntent().getBooleanExtra("removeNoMatch", false);

        TextView message = findViewById(R.id.match_barcode_message);
        message.setText(getString(R.string.barcode_not_found, barcode == null ? "" : barcode));

        Button search = findViewById(R.id.match_barcode_search);
        search.setOnClickListener(v -> {
            Intent intent = new Intent(this, AddFoodActivity.class);
            intent.putExtra("modeReturnFood", true);
            startActivityForResult(intent, REQUEST_SEARCH);
        });

        Button create = findViewById(R.id.match_barcode_create);
        create.setOnClickListener(v -> {
            Intent intent = new Intent(this, AddRecipeItemsActivity.class);
            intent.putExtra("food", true);
            intent.putExtra("barcode", barcode);
            startActivityForResult(intent, REQUEST_CREATE);
        });

        Button noMatch = findViewById(R.id.match_barcode_no_match);
        noMatch.setVisibility(removeNoMatch ? View.GONE : View.VISIBLE);
        noMatch.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // The food chosen or created goes back to the screen that scanned the code.
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
