/*
 * Adds no members, so it behaves exactly like ChoosePictureActivity.
 */
package com.m4399.forums.controllers.picture;

public class ChoosePictureCompatActivity extends ChoosePictureActivity {
}
