// Stand-in for the app store's ReviewInfo: a granted request to show the in-app review.
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
