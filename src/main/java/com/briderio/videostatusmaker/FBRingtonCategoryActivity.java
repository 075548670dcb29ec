package com.briderio.videostatusmaker;

/**
 * The songs of one "audio/" category, opened by RingToneActivity with the "TAG" and "TITLE"
 * extras: the same screen as GGLRingtonCategoryActivity.
 */
public class FBRingtonCategoryActivity extends GGLRingtonCategoryActivity {
}
