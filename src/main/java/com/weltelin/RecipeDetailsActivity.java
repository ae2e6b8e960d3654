/*
 * Displays one recipe with two tabs. Each tab press recolours both tab labels and replaces the
 * fragment in recipePart with a new IngredientsFragment that carries that tab's HTML. The
 * ingredients tab is shown first.
 */
package com.weltelin;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.weltelin.fragments.IngredientsFragment;

/**
 * One recipe: its name, and its ingredients or its procedure (the two tabs), each shown by
 * IngredientsFragment, whose argument "ingredients" carries the HTML.
 */
public class RecipeDetailsActivity extends FragmentActivity {

    TextView recipeName, ingredients_tab, procedure_tab;
    Typeface fontDropdownContent;
    String stringIngredients, stringProcedure, stringRecipeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_details);

        fontDropdownContent = Typeface.createFromAsset(getAssets(), "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");

        stringIngredients = getIntent().getStringExtra("stringIngredients");
        stringProcedure = getIntent().getStringExtra("stringProcedure");
        stringRecipeName = getIntent().getStringExtra("stringRecipeName");

        initializeObjects();
    }

    public void initializeObjects() {
        recipeName = (TextView) findViewById(R.id.recipeName);
        ingredients_tab = (TextView) findViewById(R.id.ingredients_tab);
        procedure_tab = (TextView) findViewById(R.id.procedure_tab);

        recipeName.setTypeface(fontDropdownContent);
        ingredients_tab.setTypeface(fontDropdownContent);
        procedure_tab.setTypeface(fontDropdownContent);
        // The name extra must be present, because it is lowercased without a null check.
        recipeName.setText(stringRecipeName.toLowerCase());

        // Selects the ingredients tab at start by running the same path as a tap.
        ingredientsClicked(ingredients_tab);
    }

    public void ingredientsClicked(View view) {
        showPart(stringIngredients, ingredients_tab, procedure_tab);
    }

    public void procedureClicked(View view) {
        showPart(stringProcedure, procedure_tab, ingredients_tab);
    }

    /**
     * The selected tab turns green and the other turns grey. Both parts go through the same
     * fragment class and the same "ingredients" key, including the procedure.
     */
    private void showPart(String html, TextView selected, TextView other) {
        selected.setTextColor(Color.parseColor("#006324"));
        other.setTextColor(Color.parseColor("#999999"));

        Bundle args = new Bundle();
        args.putString("ingredients", html);
        IngredientsFragment part = new IngredientsFragment();
        part.setArguments(args);
        // The previous part is replaced, and the transaction is not added to the back stack, so
        // Back leaves the screen rather than returning to the other tab.
        getSupportFragmentManager().beginTransaction().replace(R.id.recipePart, part).commit();
    }

    public void closeClicked(View view) {
        finish();
    }
}
