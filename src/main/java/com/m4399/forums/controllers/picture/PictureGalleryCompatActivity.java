/*
 * Adds no members, so it behaves exactly like PictureGalleryActivity.
 */
package com.m4399.forums.controllers.picture;

public class PictureGalleryCompatActivity extends PictureGalleryActivity {
}
