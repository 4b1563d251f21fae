package com.raldetia.irubibox.Activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.raldetia.irubibox.R;

/**
 * The people of one cast type (extra Cast_type) page by page, titled by the extra title: the cast
 * search's screen and request with an empty query, which the server answers with everyone of
 * that type. A person opens the cast page (CastsAdapter).
 */
public class activity_casts_list extends activity_search_cast {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        castType = getIntent().getStringExtra("Cast_type");
        listsAll = true;
        ((TextView) findViewById(R.id.TxtTitleToolbar_ActSerachCast)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.LinSearch_ActSerachCast).setVisibility(View.GONE);
        findViewById(R.id.TxtHelp_ActSerachCast).setVisibility(View.GONE);
        fetchPage(this);
    }
}
