/*
 * Splits the shared news text into separate rows and shows them through NewsAdapter with the
 * newsticker_list_item layout.
 */
package com.daldevel;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.daldevel.adapter.NewsAdapter;

import java.util.ArrayList;

/**
 * The news in full, one item per row: BaseActivity.newsText as the news requests leave it, the
 * items joined with "..". Back returns to the News tab of HomePage.
 */
public class NewsTickerActivity extends BaseActivity {

    ListView newsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newsticker);
        setupToolbar();
        showTitle(getResources().getString(R.string.news));

        ArrayList<String> items = new ArrayList<>();
        // split takes a regular expression, so the dots are escaped; an unescaped "." would match
        // every character. For "A..B.. .." the pieces are "A", "B" and " ", because split drops
        // the trailing empty piece.
        for (String news : newsText.split("\\.\\.")) {
            // Blank pieces such as " " are skipped, so only "A" and "B" become rows; an empty
            // newsText gives an empty list.
            if (!news.trim().isEmpty()) {
                items.add(news.trim());
            }
        }
        newsList = (ListView) findViewById(R.id.news_list);
        newsList.setAdapter(new NewsAdapter(this, R.layout.newsticker_list_item, items));
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(NewsTickerActivity.this, HomePage.class);
        i.putExtra("backpage", "News");
        startActivity(i);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }
}
