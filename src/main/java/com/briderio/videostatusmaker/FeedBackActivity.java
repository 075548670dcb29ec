package com.briderio.videostatusmaker;

/**
 * The feedback screen opened from the dashboard drawer: the same screen as SuggestActivity, whose
 * text goes to the "suggestion" node of the database.
 */
public class FeedBackActivity extends SuggestActivity {
}
